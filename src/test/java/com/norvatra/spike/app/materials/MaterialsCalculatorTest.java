/*
 * Drives the materials calculator across its three screens: the calculator, the material list it
 * starts for a result, and the custom-entry form the list starts. The helpers build each screen
 * from the intent its parent started and click through views. They then hand the child's result
 * code and intent back to the parent with receiveResult, and idle the main looper so posted work
 * runs. Other tests use the shared MaterialDataStorage directly: region loading, updates from JSON
 * and the reload on a locale change. startCalculator must run before returnToCalculator, which
 * pauses and resumes the calculator through the controller it stores.
 */
package com.norvatra.spike.app.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.materials.activities.CalculatorActivity;
import com.norvatra.spike.app.materials.activities.CustomMaterialDataEntryActivity;
import com.norvatra.spike.app.materials.activities.SelectMaterialActivity;
import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.materials.models.MaterialDataStorage;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikePhotoMeasureMeasurement;
import com.norvatra.spike.app.utils.UnitHelper;

import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The calculator on a known capture: a 10 by 7 main area (70 m²) with a 14 m² cut-out, and the
 * materials of the bundled materials.json for the United States, the device's country, which the
 * app's start loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialsCalculatorTest {

    private Context mContext;
    /**
     * This is the provider's single instance, the same storage the screens read. Region loads and
     * updates made here therefore change what the list shows.
     */
    private MaterialDataStorage mStorage;
    /**
     * Holds the controller of the calculator built last by startCalculator. returnToCalculator
     * pauses and resumes through it, so it must belong to the calculator that is passed in.
     */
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
    public void materialsFromTheListGiveTheQuantityForTheCapture() throws Exception {
        CalculatorActivity calculator = startCalculator(true);

        // The quantity text comes from the material's coverage in the bundled file, applied to the
        // 70 m² main area because cutouts start switched off.
        assertEquals("2 gallons", chooseMaterial(calculator, "Paint", "Interior wall paint"));
        assertEquals("23.5 sheets", chooseMaterial(calculator, "Cladding", "Plywood sheet"));
        // 70 / 40 = 1.75 to 70 / 30 = 2.33
        assertEquals("1.8 to 2.3 gallons", chooseMaterial(calculator, "Paint", "Exterior wall paint"));
    }

    @Test
    public void switchingCutoutsChangesTheAreaAndTheQuantity() throws Exception {
        CalculatorActivity calculator = startCalculator(true);
        chooseMaterial(calculator, "Paint", "Interior wall paint");
        TextView total = calculator.findViewById(R.id.total_calculated_area);
        // The area is 70, not 56, at first, so the 14 m² cut-out is not subtracted until the
        // switch is turned on.
        assertEquals(UnitHelper.getAreaForDisplay(70), total.getText().toString());

        // Turning the switch on subtracts the cut-out: 70 − 14 = 56.
        click(calculator.findViewById(R.id.cutout_switch));

        assertEquals(UnitHelper.getAreaForDisplay(56), total.getText().toString());
        // The same paint gives 2 gallons for 70 m² and 1.6 for 56 m². Both fit 35 m² per gallon,
        // so the quantity is recomputed from the new area.
        assertEquals("1.6 gallons", text(calculator, R.id.textview_result));
    }

    @Test
    public void customSpacedMaterialCountsRowsAcrossTheWidth() throws Exception {
        // The unit is switched to metres before the calculator starts, so the width of 10 and the
        // spacing of 3 are read in the same unit.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("pref_key_measurement_unit", "Meters").commit();
        CalculatorActivity calculator = startCalculator(true);
        SelectMaterialActivity list = openList(calculator);
        // Spacing is the custom type that counts rows, so it needs the width of a four-sided main
        // area.
        CustomMaterialDataEntryActivity form = openForm(list, mContext.getString(R.string.material_spacing));

        ((TextView) form.findViewById(R.id.spacingEntryEditText)).setText("3");
        click(form.findViewById(R.id.okBtn));
        // getNext takes the form intent that openForm only peeked at. The form's result then goes
        // to the list as the answer to that request.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // width 10 / spacing 3, rounded up
        assertEquals("4 " + mContext.getString(R.string.material_calc_units), returnToCalculator(calculator, list));
        // For a spaced material the second total shows the width, 10, as a length instead of an
        // area.
        assertEquals(UnitHelper.getLengthForDisplay(10), text(calculator, R.id.total_calculated_area_2));
    }

    @Test
    public void customSpacedMaterialIsRefusedForAnAreaThatIsNotQuadrilateral() throws Exception {
        // false gives a three-sided main area (sides 20, 7 and 21), so a width for spacing cannot
        // be taken from it.
        SelectMaterialActivity list = openList(startCalculator(false));

        // Picking spacing here should raise an alert instead of the entry form.
        pick(list, mContext.getString(R.string.material_calc_custom), mContext.getString(R.string.material_spacing));

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(list.isFinishing());
        // Drains every intent the list started; none may be the entry form, whatever order they
        // came in.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().endsWith("CustomMaterialDataEntryActivity"));
        }
    }

    @Test
    public void customMaterialWithAnEmptyFieldShowsItsMessage() throws Exception {
        SelectMaterialActivity list = openList(startCalculator(true));
        CustomMaterialDataEntryActivity form = openForm(list, mContext.getString(R.string.material_calc_area_coverage));

        // OK is pressed with the coverage field left empty.
        click(form.findViewById(R.id.okBtn));

        assertEquals(mContext.getString(R.string.material_custom_material_input_invalid), ShadowToast.getTextOfLatestToast());
        // The form stays open so the user can correct the input.
        assertFalse(form.isFinishing());
    }

    @Test
    public void theStartLoadsTheMaterialsForTheDeviceCountry() {
        // Only a load copies the bundled file into the cache directory, fresh for each test.
        assertTrue(new File(mContext.getCacheDir(), "materials.json").exists());
        assertEquals("US", mStorage.getCurrentRegionCode());
        // Comparing the whole string also fixes the order in which the storage returns the two
        // regions.
        assertEquals("[US, NZ]", java.util.Arrays.toString(mStorage.getRegionCodes()));
    }

    @Test
    public void regionChangeReloadsTheList() throws Exception {
        // Loading NZ before the calculator starts makes the list built afterwards read NZ
        // materials.
        mStorage.load("NZ");

        List<String> categories = categories(openList(startCalculator(true)));
        assertTrue(categories.contains("Plasterboard"));
        assertFalse(categories.contains("Cladding"));
        // The custom category comes after every category from the file, as the last group.
        assertEquals(mContext.getString(R.string.material_calc_custom), categories.get(categories.size() - 1));
    }

    @Test
    public void anUpdateReplacesTheMaterialsOnlyWhenItParses() {
        // This region has no materialLocales, so the update does not parse into materials and the
        // current region stays US.
        mStorage.update(JsonParser.parseString("[{\"value\": \"AU\", \"label\": \"Australia\"}]").getAsJsonArray());
        assertEquals("US", mStorage.getCurrentRegionCode());

        mStorage.update(JsonParser.parseString("[{\"value\": \"AU\", \"label\": \"Australia\", \"materialLocales\": [{\"value\": \"en-AU\", "
                + "\"materials\": [{\"category\": \"Tiles\", \"items\": [{\"type\": \"area_coverage\", \"coverageLabel\": \"1 m²\", "
                + "\"name\": \"Floor tiles\", \"unitName\": \"boxes\", \"area\": 1}]}]}]}]").getAsJsonArray());
        // After a full update and a reload only AU is listed, so the update replaced the whole
        // data set rather than adding to it.
        mStorage.load(null);

        assertEquals("[AU]", java.util.Arrays.toString(mStorage.getRegionCodes()));
        assertTrue(mStorage.getMaterialCategories().containsKey("Tiles"));
    }

    @Test
    public void localeChangeReloadsTheStoredRegion() {
        // The chosen region is stored under the app's preference key before the broadcast.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mContext.getString(R.string.pref_key_material_calc_region), "NZ").commit();

        // The broadcast is only queued on the main looper; idling it runs the receiver that
        // reloads.
        mContext.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("NZ", mStorage.getCurrentRegionCode());
        assertTrue(mStorage.getMaterialCategories().containsKey("Plasterboard"));
    }

    /** Saves the capture, its main area four-sided or not, and opens the calculator on it. */
    private CalculatorActivity startCalculator(boolean quadrilateral) throws Exception {
        // Both shapes have an area of 70. The quadrilateral has sides 10, 7, 10 and 7; the other
        // has only three sides, 20, 7 and 21.
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        capture.addMeasurement(quadrilateral ? measurement(SpikeMeasurementType.MAIN, 70, 10, 7, 10, 7)
                : measurement(SpikeMeasurementType.MAIN, 70, 20, 7, 21));
        // The cut-out is 2 by 7, which gives the 14 m² of the class comment.
        capture.addMeasurement(measurement(SpikeMeasurementType.CUTOUT, 14, 2, 7, 2, 7));
        // The capture is saved to the files directory first, because the calculator receives only
        // a descriptor (UUID and folder path), under a literal extra key.
        capture.save(mContext.getFilesDir());
        Intent intent = new Intent(mContext, CalculatorActivity.class).putExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR",
                new SpikeCaptureDescriptor(capture.getCaptureUUID(), capture.getCaptureFolderPath()));
        mCalculator = Robolectric.buildActivity(CalculatorActivity.class, intent);
        return mCalculator.setup().get();
    }

    private SelectMaterialActivity openList(CalculatorActivity calculator) {
        // Clicking starts the list for a result. peek leaves that intent queued so
        // returnToCalculator can later take it as the request being answered.
        click(calculator.findViewById(R.id.select_a_material_button));
        Intent selection = shadowOf(calculator).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectMaterialActivity.class, selection).setup().get();
    }

    /** Picks a custom material in the list and opens the entry form that the list starts. */
    private CustomMaterialDataEntryActivity openForm(SelectMaterialActivity list, String longName) {
        pick(list, mContext.getString(R.string.material_calc_custom), longName);
        // The form intent is peeked, not taken, so a later getNext on the list can pair the form's
        // result with it.
        Intent entry = shadowOf(list).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CustomMaterialDataEntryActivity.class, entry).setup().get();
    }

    /** Picks the material in the list and hands its answer back to the calculator. */
    private String chooseMaterial(CalculatorActivity calculator, String category, String longName) {
        SelectMaterialActivity list = openList(calculator);
        pick(list, category, longName);
        return returnToCalculator(calculator, list);
    }

    /** The calculator is paused beneath the list meanwhile, as on a device. */
    private String returnToCalculator(CalculatorActivity calculator, SelectMaterialActivity list) {
        // The list must have finished itself after the pick, which shows it has set the result
        // read below.
        assertTrue(list.isFinishing());
        // This consumes the list intent peeked by openList, the request the result answers.
        Intent selection = shadowOf(calculator).getNextStartedActivityForResult().intent;
        mCalculator.pause();
        shadowOf(calculator).receiveResult(selection, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        mCalculator.resume();
        return text(calculator, R.id.textview_result);
    }

    /**
     * Finds the child whose group name equals category and whose long name equals longName, then
     * clicks it. Any other match anywhere in the list is ignored. Throws AssertionError when no
     * pair matches.
     */
    private static void pick(SelectMaterialActivity list, String category, String longName) {
        ExpandableListView view = list.findViewById(R.id.materials_list);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                Material material = (Material) adapter.getChild(group, child);
                if (adapter.getGroup(group).equals(category) && material.getLongName().equals(longName)) {
                    // The group is expanded first, because only expanded children have a flat
                    // position to click.
                    view.expandGroup(group);
                    // The flat position counts group rows and expanded children above. For
                    // example, with only group 1 expanded, its child 0 is at flat position 2
                    // (group 0, group 1, then the child).
                    int position = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    view.performItemClick(null, position, child);
                    // Idling runs the work that the click posts, such as finishing the list with
                    // its result.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no " + longName + " in " + category);
    }

    /**
     * Returns group names in adapter order, which the region test uses to find the custom group at
     * the end.
     */
    private static List<String> categories(SelectMaterialActivity list) {
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.materials_list)).getExpandableListAdapter();
        List<String> categories = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            categories.add((String) adapter.getGroup(group));
        }
        return categories;
    }

    private static void click(View view) {
        view.performClick();
        // Idling after each click runs the posted handlers, including ButterKnife's re-enabling of
        // debounced clicks that setUp guards against.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A photo-measure shape with the given area and side lengths. */
    private static SpikePhotoMeasureMeasurement measurement(SpikeMeasurementType type, double area, double... sides) throws Exception {
        // Each side goes into dimensions, and circumference is their sum. For example, the
        // quadrilateral 10, 7, 10, 7 gives 34 and the cut-out 2, 7, 2, 7 gives 18.
        JSONArray dimensions = new JSONArray();
        double circumference = 0;
        for (double side : sides) {
            dimensions.put(side);
            circumference += side;
        }
        JSONObject json = new JSONObject()
                .put("svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"/>")
                .put("area", area)
                .put("circumference", circumference)
                .put("dimensions", dimensions);
        return new SpikePhotoMeasureMeasurement(type, json);
    }
}
