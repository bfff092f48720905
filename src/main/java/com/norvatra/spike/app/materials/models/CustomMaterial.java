/*
 * Marks user-supplied materials: the selection activity routes instances to an input screen, and
 * Serializable lets them travel as intent extras.
 */
package com.norvatra.spike.app.materials.models;

import java.io.Serializable;

/**
 * Common interface for custom materials, which are materials entered by users rather than
 * loaded from the base material data.
 *
 */
public interface CustomMaterial extends Serializable {
    public String getCategory();
    public String getLongName();
    public String getShortName();
    public String getUnitDescription();
}
