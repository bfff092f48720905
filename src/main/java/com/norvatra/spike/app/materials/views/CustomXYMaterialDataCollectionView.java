/*
 * Collects a width and a height for a material sized in two dimensions. init inflates the layout,
 * binds the x and y fields and labels them as width and height in the user's length unit. OK
 * validates both. When they pass and a listener exists, it sends the listener a new
 * CustomXYMaterial built from the template's category and names plus both lengths converted to
 * meters.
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
import com.norvatra.spike.app.materials.models.CustomXYMaterial;
import com.norvatra.spike.app.utils.UnitHelper;

public class CustomXYMaterialDataCollectionView extends CustomMaterialDataCollectionView {
    private static final String TAG = CustomXYMaterialDataCollectionView.class.getSimpleName();

    @Bind(R.id.xEntryEditText) EditText xEntryEditText;
    @Bind(R.id.yEntryEditText) EditText yEntryEditText;

    public CustomXYMaterialDataCollectionView(Context context, CustomXYMaterial customMaterial, CustomMaterialDataEntryCallbacks callbackListener) {
        super(context, customMaterial, callbackListener);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.view_custom_xy_material_data_entry, this);
        ButterKnife.bind(this);

        // x is labeled width and y height, each with the plain unit name, for example "width
        // (<unit>)".
        xEntryEditText.setHint(getString(R.string.width).toLowerCase() + " (" + UnitHelper.getMeasurementUnitNameLowerCase() + ")");
        yEntryEditText.setHint(getString(R.string.height).toLowerCase() + " (" + UnitHelper.getMeasurementUnitNameLowerCase() + ")");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.okBtn)
    public void onBtnOKPressed(View v) {
        if (mCallbackListener != null && isValidInput()) {
            // This local shadows the inherited template field, so the following lines use
            // this.customMaterial.
            CustomXYMaterial customMaterial = new CustomXYMaterial(
                    this.customMaterial.getCategory(),
                    this.customMaterial.getShortName(),
                    this.customMaterial.getLongName(),
                    this.customMaterial.getUnitDescription(),
                    UnitHelper.convertFromDefaultToMeters(getDouble(xEntryEditText)),
                    UnitHelper.convertFromDefaultToMeters(getDouble(yEntryEditText)));
            mCallbackListener.onCustomMaterialCreated(customMaterial);
        }
    }

    protected boolean isValidInput() {
        // -1 stands for a value that was not parsed; a failure on x leaves y unread at -1 as well.
        double xVal = -1, yVal = -1;

        try {
            xVal = getDouble(xEntryEditText);
            yVal = getDouble(yEntryEditText);
        }
        catch (NumberFormatException e) {
        }

        // Only positivity is checked here; unlike the min/max view, there is no ordering rule
        // between x and y.
        boolean isValidInput = (xVal > 0 && yVal > 0);

        if (!isValidInput) {
            // Focus goes to x when x is bad and otherwise to y. For example, x "3" with y "-2"
            // clears y and focuses it, while x "abc" clears both fields and focuses x.
            if (xVal <= 0) {
                xEntryEditText.getText().clear();
                xEntryEditText.requestFocus();
            }
            if (yVal <= 0) {
                yEntryEditText.getText().clear();
                if (xVal > 0) {
                    yEntryEditText.requestFocus();
                }
            }

            CharSequence message = getString(R.string.material_custom_material_inputs_invalid);
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, -40);
            // The toast is centered and then raised 40 pixels, the same as in the other entry
            // views.
            toast.show();
        }

        return isValidInput;
    }
}
