/*
 * Callback through which a data collection view hands back the finished custom material.
 */
package com.norvatra.spike.app.materials.activities;

import com.norvatra.spike.app.materials.models.CustomMaterial;

public interface CustomMaterialDataEntryCallbacks
{
    public void onCustomMaterialCreated(CustomMaterial material);
}
