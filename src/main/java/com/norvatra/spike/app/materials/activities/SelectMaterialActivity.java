/*
 * Lets the user pick a material for a capture and returns it to the calling activity as a result
 * extra. onCreate binds the list view, registers this activity as its selection listener, and
 * loads the capture from the file path passed in the intent extras. A listed material is returned
 * at once. A custom material first goes through a separate input activity, whose answer comes back
 * through onActivityResult and is returned under the same key. The custom spaced material is
 * refused with an information dialog when the capture's area is not a quadrilateral.
 */
package com.norvatra.spike.app.materials.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.materials.models.CustomMaterial;
import com.norvatra.spike.app.materials.models.CustomSpacedMaterial;
import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.io.File;

public class SelectMaterialActivity extends AbstractActivity implements MaterialsListView.Callbacks
{
	private static final String TAG = "SelectMaterialActivity";

    /**
     * Filled in by ButterKnife.bind in onCreate from the materials_list view; it is
     * package-visible so the binder can assign it.
     */
    MaterialsListView materialsListView;

    /**
     * Stays null when the intent carries no extras; onMaterialSelected reads it for the
     * quadrilateral check.
     */
    private SpikeCapture capture;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_material);
		// Must follow setContentView so the list view exists, and must precede initMaterialsList,
		// which uses materialsListView.
		ButterKnife.bind(this);

		initMaterialsList();

		setupActionBar();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String captureFilePath = extras.getString("com.norvatra.EXTRA_SPIKE_CAPTURE_PATH");
			capture = new SpikeCapture(new File(captureFilePath));
		}
	}

    public void initMaterialsList() {
        materialsListView.setCallbackListener(this);
    }
	
	private void setupActionBar()
	{
		if (getActionBar() != null)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);

			//If we have the smp build variant then use the custom font for the action bar
			if (SpikeApplication.isSMP())
			{
				String typefaceName = getString(R.string.action_bar_typeface);
				// The title is rewrapped as a SpannableString that carries the typeface named by
				// the action_bar_typeface string resource.
				SpannableString spannable = TypefaceHelper.getInstance().getTypefaceSpan(typefaceName, getTitle());
				getActionBar().setTitle(spannable);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		getMenuInflater().inflate(R.menu.menu_select_material, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
	    	// The action bar's up arrow is routed to onBackPressed rather than to parent
	    	// navigation.
	    	onBackPressed();
	    	return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Handles when material is selected from the materials list view.
     * @param material the selected material
     */
	@Override
	public void onMaterialSelected(Material material)
	{
		// Custom materials are created with zero sizes, so they go to an input screen instead of
		// being returned directly.
		if (material instanceof CustomMaterial) {

			//If the material is the 'custom quad' then display a dialog if the capture is missing or not quad
			if ((material instanceof CustomSpacedMaterial) && (capture == null || !capture.isAreaQuadrilateral())) {
				buildQuadInfoDialog().show();
			}
			//Else we can continue to 'custom material input screen'
			else {
				// The input activity's answer arrives later through onActivityResult, and this
				// activity stays open meanwhile.
				IntentHelper.launchCustomMaterialSelectionActivity(this, material);
            }
        }
        else {
            // finish() follows at once, so the caller receives the chosen material as this
            // activity's result.
            setResult(RESULT_OK, new Intent().putExtra("com.norvatra.EXTRA_MATERIAL", material));
            finish();
        }
    }

    /**
     * Passes custom material data back to the calling activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a returned custom material is handled; any other result leaves this activity
        // open on the list so the user can choose again.
        if (requestCode == IntentHelper.REQUEST_CUSTOM_MATERIAL && resultCode == RESULT_OK)
        {
        	// The extra is cast to CustomMaterial and forwarded under the same result key as a
        	// listed material, so the caller receives both kinds the same way.
        	CustomMaterial customMaterial = (CustomMaterial)
                data.getSerializableExtra("com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL");
            setResult(RESULT_OK, new Intent().putExtra("com.norvatra.EXTRA_MATERIAL", customMaterial));
            finish();
        }
	}

    /**
     * Builds a dialog explaining that the custom spaced material requires the capture
     * to be a quadrilateral.
     *
     * @return the dialog
     */
    public AlertDialog buildQuadInfoDialog() {
        // Returned without being shown; onMaterialSelected calls show(), and the OK button only
        // dismisses, leaving the user on the list.
        return new AlertDialog.Builder(this)
            .setTitle(R.string.material_not_quadrilateral_dialog_title)
            .setMessage(R.string.material_not_quadrilateral_dialog_message)
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
    }
}
