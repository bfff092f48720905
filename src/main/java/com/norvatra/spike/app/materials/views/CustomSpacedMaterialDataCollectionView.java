/*
 * Collects one spacing length for a spaced material. init inflates the layout, binds the spacing
 * field and sets a hint using the plain, unsquared unit name. OK runs isValidInput. On success,
 * with a listener set, it builds a CustomSpacedMaterial from the template's category and names
 * plus the spacing converted to meters, and passes it to the listener.
 */
package com.norvatra.spike.app.materials.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.materials.activities.CustomMaterialDataEntryCallbacks;
import com.norvatra.spike.app.materials.models.CustomSpacedMaterial;
import com.norvatra.spike.app.utils.UnitHelper;

public class CustomSpacedMaterialDataCollectionView extends CustomMaterialDataCollectionView {
    private static final String TAG = CustomSpacedMaterialDataCollectionView.class.getSimpleName();

    @Bind(R.id.spacingEntryEditText) EditText spacingEntryEditText;

    public CustomSpacedMaterialDataCollectionView(Context context, CustomSpacedMaterial customMaterial, CustomMaterialDataEntryCallbacks callbackListener) {
        super(context, customMaterial, callbackListener);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.view_custom_spaced_material_data_entry, this);
        ButterKnife.bind(this);

        // Unlike the area views, this hint has no "square" word; it reads like "spacing (<unit>)".
        spacingEntryEditText.setHint(getString(R.string.material_spacing).toLowerCase() + " (" + UnitHelper.getMeasurementUnitNameLowerCase() + ")");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.okBtn)
    public void onBtnOKPressed(View v) {
        if (mCallbackListener != null && isValidInput()) {
            CustomSpacedMaterial customSpacedMaterial =  new CustomSpacedMaterial(
                    customMaterial.getCategory(),
                    customMaterial.getShortName(),
                    customMaterial.getLongName(),
                    customMaterial.getUnitDescription(),
                    UnitHelper.convertFromDefaultToMeters(getDouble(spacingEntryEditText)));

            mCallbackListener.onCustomMaterialCreated(customSpacedMaterial);
        }
    }

    @Override
    protected boolean isValidInput() {
        boolean isValidInput = true;

        // -1 keeps a parse failure below the threshold, so it fails validation.
        double spacingValue = -1;

        try {
            spacingValue = getDouble(spacingEntryEditText);
        }
        catch (NumberFormatException e) {

        }

        // Any value at or below zero, as well as blank or non-numeric text, empties the field
        // before the toast.
        if (spacingValue <= 0) {
            spacingEntryEditText.getText().clear();
            isValidInput = false;
        }

        if (!isValidInput) {
            CharSequence message = getString(R.string.material_custom_material_input_invalid);
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            // The toast is centered and then raised 40 pixels.
            toast.setGravity(Gravity.CENTER, 0, -40);
            toast.show();
        }

        return isValidInput;
    }
}
