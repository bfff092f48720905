package com.norvatra.spike.app.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.materials.activities.CalculatorActivity;
import com.norvatra.spike.app.materials.activities.CustomMaterialDataEntryActivity;
import com.norvatra.spike.app.materials.models.CustomCoverageMaterial;
import com.norvatra.spike.app.materials.models.CustomSpacedMaterial;
import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.materials.models.MaterialDataStorage;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikePhotoMeasureMeasurement;
import com.norvatra.spike.app.utils.UnitHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * The calculator on a known capture: a 10 by 7 main area (70 m²) with a 14 m² cut-out, and the
 * materials of the bundled materials.json for the United States, the device's country, which the
 * app's start loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialsCalculatorTest {

    private Context mContext;
    private MaterialDataStorage mStorage;
    private ActivityController<CalculatorActivity> mCalculator;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mStorage = MaterialDataStorageProvider.getInstance();
        // ButterKnife's debounced clicks are enabled again by a post to the main looper; one
        // left pending when an earlier test ended would swallow every click here.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void coverageMaterialsGiveTheQuantityForTheCapture() throws Exception {
        CalculatorActivity calculator = startCalculator();

        assertEquals("2 gallons", chooseMaterial(calculator, material("Paint", "Interior wall paint")));
        assertEquals("23.5 sheets", chooseMaterial(calculator, material("Cladding", "Plywood sheet")));
        // 70 / 40 = 1.75 to 70 / 30 = 2.33
        assertEquals("1.8 to 2.3 gallons", chooseMaterial(calculator, material("Paint", "Exterior wall paint")));
    }

    @Test
    public void switchingCutoutsChangesTheAreaAndTheQuantity() throws Exception {
        CalculatorActivity calculator = startCalculator();
        chooseMaterial(calculator, material("Paint", "Interior wall paint"));
        TextView total = calculator.findViewById(R.id.total_calculated_area);
        assertEquals(UnitHelper.getAreaForDisplay(70), total.getText().toString());

        click(calculator.findViewById(R.id.cutout_switch));

        assertEquals(UnitHelper.getAreaForDisplay(56), total.getText().toString());
        assertEquals("1.6 gallons", text(calculator, R.id.textview_result));
    }

    @Test
    public void customSpacedMaterialCountsRowsAcrossTheWidth() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("pref_key_measurement_unit", "Meters").commit();
        CalculatorActivity calculator = startCalculator();
        Intent entry = new Intent(mContext, CustomMaterialDataEntryActivity.class)
                .putExtra("com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL", material(mContext.getString(R.string.material_calc_custom),
                        mContext.getString(R.string.material_spacing)));
        CustomMaterialDataEntryActivity form = Robolectric.buildActivity(CustomMaterialDataEntryActivity.class, entry).setup().get();

        ((TextView) form.findViewById(R.id.spacingEntryEditText)).setText("3");
        click(form.findViewById(R.id.okBtn));

        assertTrue(form.isFinishing());
        Material spaced = (Material) shadowOf(form).getResultIntent().getSerializableExtra("com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL");
        assertTrue(spaced instanceof CustomSpacedMaterial);
        // width 10 / spacing 3, rounded up
        assertEquals("4 " + mContext.getString(R.string.material_calc_units), chooseMaterial(calculator, spaced));
        assertEquals(UnitHelper.getLengthForDisplay(10), text(calculator, R.id.total_calculated_area_2));
    }

    @Test
    public void customMaterialWithAnEmptyFieldShowsItsMessage() {
        Material coverage = material(mContext.getString(R.string.material_calc_custom), mContext.getString(R.string.material_calc_area_coverage));
        assertTrue(coverage instanceof CustomCoverageMaterial);
        Intent entry = new Intent(mContext, CustomMaterialDataEntryActivity.class)
                .putExtra("com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL", coverage);
        CustomMaterialDataEntryActivity form = Robolectric.buildActivity(CustomMaterialDataEntryActivity.class, entry).setup().get();

        click(form.findViewById(R.id.okBtn));

        assertEquals(mContext.getString(R.string.material_custom_material_input_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theStartLoadsTheMaterialsForTheDeviceCountry() {
        // Only a load copies the bundled file into the cache directory, fresh for each test.
        assertTrue(new File(mContext.getCacheDir(), "materials.json").exists());
        assertEquals("US", mStorage.getCurrentRegionCode());
        assertTrue(mStorage.getMaterialCategories().containsKey(mContext.getString(R.string.material_calc_custom)));
    }

    @Test
    public void regionChangeReloadsTheMaterials() {
        mStorage.load("NZ");

        assertEquals("NZ", mStorage.getCurrentRegionCode());
        assertTrue(mStorage.getMaterialCategories().containsKey("Plasterboard"));
        assertFalse(mStorage.getMaterialCategories().containsKey("Cladding"));
        assertEquals("[US, NZ]", java.util.Arrays.toString(mStorage.getRegionCodes()));
    }

    @Test
    public void localeChangeReloadsTheStoredRegion() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mContext.getString(R.string.pref_key_material_calc_region), "NZ").commit();

        mContext.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("NZ", mStorage.getCurrentRegionCode());
        assertNotEquals(null, mStorage.getMaterialCategories().get("Plasterboard"));
    }

    private Material material(String category, String longName) {
        List<Material> materials = mStorage.getMaterialCategories().get(category);
        for (Material material : materials) {
            if (material.getLongName().equals(longName)) {
                return material;
            }
        }
        throw new AssertionError("no " + longName + " in " + category);
    }

    private CalculatorActivity startCalculator() throws Exception {
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        capture.addMeasurement(measurement(SpikeMeasurementType.MAIN, 70, 10, 7));
        capture.addMeasurement(measurement(SpikeMeasurementType.CUTOUT, 14, 2, 7));
        capture.save(mContext.getFilesDir());
        Intent intent = new Intent(mContext, CalculatorActivity.class).putExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR",
                new SpikeCaptureDescriptor(capture.getCaptureUUID(), capture.getCaptureFolderPath()));
        mCalculator = Robolectric.buildActivity(CalculatorActivity.class, intent);
        return mCalculator.setup().get();
    }

    /**
     * Picks the material the way the selection screen hands it back, the calculator paused
     * beneath it meanwhile, and returns the result.
     */
    private String chooseMaterial(CalculatorActivity calculator, Material material) {
        click(calculator.findViewById(R.id.select_a_material_button));
        Intent selection = shadowOf(calculator).getNextStartedActivityForResult().intent;
        mCalculator.pause();
        shadowOf(calculator).receiveResult(selection, Activity.RESULT_OK, new Intent().putExtra("com.norvatra.EXTRA_MATERIAL", material));
        mCalculator.resume();
        return text(calculator, R.id.textview_result);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A quadrilateral of the given width and height with the given area. */
    private static SpikePhotoMeasureMeasurement measurement(SpikeMeasurementType type, double area, double width, double height) throws Exception {
        JSONObject json = new JSONObject()
                .put("svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"/>")
                .put("area", area)
                .put("circumference", 2 * (width + height))
                .put("dimensions", new JSONArray().put(width).put(height).put(width).put(height));
        return new SpikePhotoMeasureMeasurement(type, json);
    }
}
