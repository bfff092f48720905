/*
 * Base for the custom-material input views. It keeps the template material and the listener that
 * receives the finished material, then calls the subclass's init from the constructor. Subclasses
 * supply the layout, validation and OK handling, and use the two helpers to read strings and
 * numbers.
 */
package com.norvatra.spike.app.materials.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatra.spike.app.materials.activities.CustomMaterialDataEntryCallbacks;
import com.norvatra.spike.app.materials.models.CustomMaterial;

public abstract class CustomMaterialDataCollectionView extends RelativeLayout {

    protected CustomMaterialDataEntryCallbacks  mCallbackListener;
    protected CustomMaterial customMaterial = null;

    public CustomMaterialDataCollectionView(Context context, CustomMaterial customMaterial, CustomMaterialDataEntryCallbacks callbackListener) {
        super(context, null);
        this.customMaterial = customMaterial;
        mCallbackListener = callbackListener;
        // init runs inside this constructor, before any subclass constructor body, so subclasses
        // must do their setup in init itself.
        init();
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    protected static double getDouble(TextView textView) {
        // Throws NumberFormatException on empty or non-numeric text; the subclasses catch it
        // during validation.
        return Double.valueOf(textView.getText().toString());
    }

    abstract protected void init();
    abstract protected boolean isValidInput();
}
