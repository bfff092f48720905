/*
 * Screen where the user fills in the data of one custom material. It takes the material from the
 * launching intent and picks the data collection view that matches its concrete type. That view is
 * shown in the container, with the activity passed in as its callback. When the view reports the
 * finished material, the activity returns it under the same extra key with RESULT_OK and closes.
 */
package com.norvatra.spike.app.materials.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.materials.models.CustomCoverageMaterial;
import com.norvatra.spike.app.materials.models.CustomMaterial;
import com.norvatra.spike.app.materials.models.CustomMinMaxCoverageMaterial;
import com.norvatra.spike.app.materials.models.CustomSpacedMaterial;
import com.norvatra.spike.app.materials.models.CustomXYMaterial;
import com.norvatra.spike.app.materials.views.CustomCoverageMaterialDataCollectionView;
import com.norvatra.spike.app.materials.views.CustomMinMaxMaterialDataCollectionView;
import com.norvatra.spike.app.materials.views.CustomSpacedMaterialDataCollectionView;
import com.norvatra.spike.app.materials.views.CustomXYMaterialDataCollectionView;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class CustomMaterialDataEntryActivity extends AbstractActivity implements CustomMaterialDataEntryCallbacks{
    public static final String TAG = "CustomMaterialDataEntryActivity";
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_material_data_entry);
        container = (ViewGroup)findViewById(R.id.custom_material_data_entry_container);
        Bundle bundle = getIntent().getExtras();
        // Without extras no view is shown, but the action bar is still set up.
        if (bundle != null)
        {
            CustomMaterial material = (CustomMaterial)bundle.getSerializable("com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL");
            showViewFor(material);
        }

        initActionBar();
    }

    public void initActionBar() {
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // The up button is drawn as a close icon instead of the default arrow.
            getActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
            // When isSMP holds, the title gets the action bar typeface, as on the calculator
            // screen.
            if (SpikeApplication.isSMP()) {
                SpannableString sString = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
                getActionBar().setTitle(sString);
            }
        }
    }

    private void showViewFor(CustomMaterial material)
    {
        // The first matching type wins; a material of any other CustomMaterial type, or null,
        // leaves the container as it was.
        if (material instanceof CustomCoverageMaterial) {
            showView(new CustomCoverageMaterialDataCollectionView(this, (CustomCoverageMaterial) material, this));
        }
        else if (material instanceof CustomXYMaterial) {
            showView(new CustomXYMaterialDataCollectionView(this, (CustomXYMaterial) material, this));
        }
        else if (material instanceof CustomSpacedMaterial) {
            showView(new CustomSpacedMaterialDataCollectionView(this, (CustomSpacedMaterial) material, this));
        }
        else if (material instanceof CustomMinMaxCoverageMaterial) {
            showView(new CustomMinMaxMaterialDataCollectionView(this, (CustomMinMaxCoverageMaterial) material, this));
        }
    }

    private void showView(View view)
    {
        // Clearing first keeps exactly one data collection view in the container.
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void onCustomMaterialCreated(CustomMaterial material)
    {
        // The caller reads the material back from the result under the same key it was sent with.
        setResult(RESULT_OK, new Intent().putExtra("com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL", material));
        finish();
    }
}
