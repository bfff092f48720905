/*
 * Collects a single area value for a coverage material. init inflates the layout and binds the
 * area field, giving it a hint that names the user's square unit. Pressing OK runs isValidInput.
 * When that passes and a listener exists, it builds a new CustomCoverageMaterial from the
 * template's category and names plus the area converted to square meters, and hands it to the
 * listener.
 */
package com.norvatra.spike.app.materials.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.materials.activities.CustomMaterialDataEntryCallbacks;
import com.norvatra.spike.app.materials.models.CustomCoverageMaterial;
import com.norvatra.spike.app.utils.UnitHelper;

public class CustomCoverageMaterialDataCollectionView extends CustomMaterialDataCollectionView {
    private static final String TAG = CustomCoverageMaterialDataCollectionView.class.getSimpleName();

    @Bind(R.id.areaEditText) EditText areaEntryEditText;

    public CustomCoverageMaterialDataCollectionView(Context context, CustomCoverageMaterial customMaterial, CustomMaterialDataEntryCallbacks callbackListener) {
        super(context, customMaterial, callbackListener);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.view_custom_coverage_material_data_entry, this);
        // Binding must follow inflate, because the area field and the OK button exist only once
        // the layout is attached to this view.
        ButterKnife.bind(this);

        // The hint reads like "area (square <unit>)" and is built from string resources and the
        // current unit name.
        String hint = getString(R.string.area).toLowerCase() + " (" + getString(R.string.square) + " " + UnitHelper.getMeasurementUnitNameLowerCase() + ")";
        Log.d(TAG, hint);
        areaEntryEditText.setHint(hint);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.okBtn)
    public void onBtnOKPressed(View v) {
        // isValidInput runs only when a listener exists, so without one nothing is cleared and no
        // toast is shown.
        if (mCallbackListener != null && isValidInput()) {
            CustomCoverageMaterial customCoverageMaterial =  new CustomCoverageMaterial(
                    customMaterial.getCategory(),
                    customMaterial.getShortName(),
                    customMaterial.getLongName(),
                    customMaterial.getUnitDescription(),
                    UnitHelper.convertFromDefaultToSquareMeters(getDouble(areaEntryEditText)));

            mCallbackListener.onCustomMaterialCreated(customCoverageMaterial);
        }
    }

    @Override
    protected boolean isValidInput() {
        boolean isValidInput = true;

        // The -1 sentinel survives a parse failure, so empty or non-numeric text counts as invalid
        // below.
        double areaValue = -1;

        try {
            areaValue = getDouble(areaEntryEditText);
        }
        catch (NumberFormatException e) {

        }

        // Zero, negative values and unparseable text all clear the field; for example, "0" or
        // "abc" leaves an empty box followed by the toast.
        if (areaValue <= 0) {
            areaEntryEditText.getText().clear();
            isValidInput = false;
        }

        if (!isValidInput) {
            CharSequence message = getString(R.string.material_custom_material_input_invalid);
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, -40);
            toast.show();
        }

        return isValidInput;
    }
}
