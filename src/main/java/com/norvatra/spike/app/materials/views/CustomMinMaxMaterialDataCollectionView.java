/*
 * Collects a minimum and a maximum area for a coverage material. After init inflates the layout
 * and binds both fields with square-unit hints, an OK press validates the pair. On success, with a
 * listener present, it builds a CustomMinMaxCoverageMaterial carrying the template's category and
 * names and both values converted to square meters, and passes it to the listener. A failed
 * validation clears the bad fields, moves focus and shows a toast.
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
import com.norvatra.spike.app.materials.models.CustomMinMaxCoverageMaterial;
import com.norvatra.spike.app.utils.UnitHelper;

public class CustomMinMaxMaterialDataCollectionView extends CustomMaterialDataCollectionView {
    private static final String TAG = CustomMinMaxMaterialDataCollectionView.class.getSimpleName();

    @Bind(R.id.minEntryEditText)
    EditText minEntryEditText;
    @Bind(R.id.maxEntryEditText)
    EditText maxEntryEditText;

    public CustomMinMaxMaterialDataCollectionView(Context context, CustomMinMaxCoverageMaterial customMinMaxCoverageMaterial, CustomMaterialDataEntryCallbacks callbackListener) {
        super(context, customMinMaxCoverageMaterial, callbackListener);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.view_custom_min_max_material_data_entry, this);
        ButterKnife.bind(this);

        minEntryEditText.setHint(getString(R.string.min).toLowerCase() + " (" + getString(R.string.square) + " " + UnitHelper.getMeasurementUnitNameLowerCase() + ")");
        maxEntryEditText.setHint(getString(R.string.max).toLowerCase() + " (" + getString(R.string.square) + " " + UnitHelper.getMeasurementUnitNameLowerCase() + ")");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.okBtn)
    public void onBtnOKPressed(View v) {
        if (mCallbackListener != null && isValidInput()) {
            // This local shadows the inherited field, so this.customMaterial is needed to read the
            // template.
            CustomMinMaxCoverageMaterial customMaterial = new CustomMinMaxCoverageMaterial(
                    this.customMaterial.getCategory(),
                    this.customMaterial.getShortName(),
                    this.customMaterial.getLongName(),
                    this.customMaterial.getUnitDescription(),
                    UnitHelper.convertFromDefaultToSquareMeters(getDouble(minEntryEditText)),
                    UnitHelper.convertFromDefaultToSquareMeters(getDouble(maxEntryEditText)));
            mCallbackListener.onCustomMaterialCreated(customMaterial);
        }
    }

    protected boolean isValidInput() {
        double minVal = -1, maxVal = -1;

        // Parsing stops at the first failure, which leaves any value not yet read at -1.
        try {
            minVal = getDouble(minEntryEditText);
            maxVal = getDouble(maxEntryEditText);
        }
        catch (NumberFormatException e) {
        }

        // Each value must be positive, and min must be less than or equal to max.
        boolean isValidInput = (minVal > 0 && maxVal > 0 && minVal <= maxVal);

        // A reversed range such as min 10 and max 5 fails validation but clears nothing and moves
        // no focus; only the toast appears.
        if (!isValidInput) {
            // Min takes focus first when it is bad; max takes focus only when min is fine. For
            // example, min "5" with max "" clears max and focuses it, while min "" with max ""
            // clears both and focuses min.
            if (minVal <= 0) {
                minEntryEditText.getText().clear();
                minEntryEditText.requestFocus();
            }
            if (maxVal <= 0) {
                maxEntryEditText.getText().clear();
                if (minVal > 0) {
                    maxEntryEditText.requestFocus();
                }
            }

            CharSequence message = getString(R.string.material_custom_material_inputs_invalid);
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            // The toast is centered and then raised 40 pixels.
            toast.setGravity(Gravity.CENTER, 0, -40);
            toast.show();
        }

        return isValidInput;
    }
}
