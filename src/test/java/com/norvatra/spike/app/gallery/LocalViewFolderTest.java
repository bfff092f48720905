/*
 * Drives a single local folder's screen, opened with that folder's descriptor found by name in
 * storage. Tests cover tapping a capture to open the display pager, the menu actions that make the
 * folder current or delete it with its captures, and the selection action mode that moves or
 * deletes the selected captures. Moves go through the folder picker: the test takes the started
 * picker intent and feeds its result back, once across a pause and resume and once across a full
 * recreation of the screen. Results are checked in storage, in the grid's item count and in
 * toasts, after waiting for work that finishes after the action.
 */
package com.norvatra.spike.app.gallery;

import static com.norvatra.spike.app.TestCaptures.store;
import static com.norvatra.spike.app.TestCaptures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.GridView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.gallery.folders.SelectFolderActivity;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** One local folder: its capture grid, its menu and the actions on the selected captures. */
@RunWith(RobolectricTestRunner.class)
public class LocalViewFolderTest {

    /**
     * The storage shared with the activities, used both to seed folders and captures and to check
     * the outcome.
     */
    private final LocalStorage mStorage = SpikeApplication.getSpikeStorage();

    @Test
    public void tappedCaptureOpensTheDisplayPagerOnIt() throws Exception {
        store("Roof");
        store("Roof");
        LocalViewFolderActivity activity = open("Roof");
        GridView grid = grid(activity);
        // The grid's adapter fills after setup, so the test waits until both captures are in it.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Read before the tap so the expected path is the one at the tapped position.
        SpikeCaptureDescriptor tapped = (SpikeCaptureDescriptor) grid.getAdapter().getItem(1);

        grid.performItemClick(null, 1, 0);

        Intent display = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvatra.spike.app.gallery.GalleryDisplayActivity", display.getComponent().getClassName());
        // The display opens on the tapped capture's path and gets the whole folder, both captures,
        // to page through.
        assertEquals(tapped.getCapturePath(), display.getStringExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_PATH"));
        assertEquals(2, display.getParcelableArrayListExtra("com.norvatra.EXTRA_SPIKE_CAPTURES_LIST").size());
    }

    @Test
    public void setCurrentMakesTheFolderTheOneNewCapturesGoTo() throws Exception {
        mStorage.createFolder("Roof");
        LocalViewFolderActivity activity = open("Roof");

        shadowOf(activity).clickMenuItem(R.id.action_set_folder_current);

        String done = RuntimeEnvironment.getApplication().getString(R.string.folder_set_current_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast shows, storage's current folder must be this one.
        assertEquals("Roof", mStorage.getCurrentFolder().getName());
    }

    @Test
    public void deleteFolderRemovesItWithItsCapturesAndClosesTheScreen() throws Exception {
        store("Roof");
        LocalViewFolderActivity activity = open("Roof");
        GridView grid = grid(activity);
        waitFor(() -> grid.getAdapter().getCount() == 1);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The folder delete is confirmed through its dialog before anything is removed.
        confirm();

        waitFor(activity::isFinishing);
        // Both the folder and its only capture are gone, not only the folder entry.
        assertFalse(names(mStorage.allFolders()).contains("Roof"));
        assertTrue(mStorage.allCaptures().isEmpty());
    }

    @Test
    public void selectedCapturesMoveToThePickedFolder() throws Exception {
        SpikeCaptureDescriptor first = store("Roof");
        store("Roof");
        FolderDescriptor garage = mStorage.createFolder("Garage");
        // The controller is kept so the activity can be paused and resumed around the picker's
        // result.
        ActivityController<LocalViewFolderActivity> controller = controller("Roof");
        LocalViewFolderActivity activity = controller.get();
        GridView grid = grid(activity);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // "Select" checks the first capture and opens the selection's action mode.
        shadowOf(activity).clickMenuItem(R.id.action_select_images);
        // Move starts the folder picker and waits for its result, so no capture moves yet.
        clickActionModeItem(grid, R.id.action_move);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFolderActivity.class.getName(), pick.getComponent().getClassName());
        // Pausing first puts the activity in the state it is in while the picker is in front when
        // the result arrives.
        controller.pause();
        // The picker's answer is Garage, delivered as an OK result to the request that started it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", garage));
        controller.resume();

        // The move completes after the result, so the test waits for Garage to hold one capture.
        waitFor(() -> mStorage.allCaptures(garage).size() == 1);
        // The moved capture is the first one stored, the one the select action checked.
        assertEquals(first.getUuid(), mStorage.allCaptures(garage).get(0).getUuid());
        // Back on the folder its grid is asked for again and keeps the other capture.
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void selectedCapturesStillMoveWhenTheScreenTurnsWhileThePickerIsOpen() throws Exception {
        SpikeCaptureDescriptor first = store("Roof");
        store("Roof");
        FolderDescriptor garage = mStorage.createFolder("Garage");
        ActivityController<LocalViewFolderActivity> controller = controller("Roof");
        GridView grid = grid(controller.get());
        waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(controller.get()).clickMenuItem(R.id.action_select_images);
        clickActionModeItem(grid, R.id.action_move);
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();

        // Recreation destroys and rebuilds the activity as a rotation does, so the pending move
        // must survive into the new instance.
        controller.recreate();
        // The result goes to the rebuilt activity from controller.get(), not the one that started
        // the picker.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", garage));

        waitFor(() -> mStorage.allCaptures(garage).size() == 1);
        assertEquals(first.getUuid(), mStorage.allCaptures(garage).get(0).getUuid());
        // The expected toast fills the resource's format with the count "1", an empty second
        // argument and the target folder's name.
        String moved = String.format(RuntimeEnvironment.getApplication().getString(
                R.string.move_captures_to_folder_confirmation_message), "1", "", "Garage");
        waitFor(() -> moved.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectedCapturesAreDeletedAfterConfirming() throws Exception {
        store("Roof");
        SpikeCaptureDescriptor kept = store("Roof");
        LocalViewFolderActivity activity = open("Roof");
        GridView grid = grid(activity);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Position 0 is the capture the select action checks, so its uuid is the one expected to
        // be deleted.
        String deletedUuid = ((SpikeCaptureDescriptor) grid.getAdapter().getItem(0)).getUuid();

        shadowOf(activity).clickMenuItem(R.id.action_select_images);
        clickActionModeItem(grid, R.id.action_delete);
        confirm();

        // After the confirmed delete the grid is loaded again and shows one capture.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        List<SpikeCaptureDescriptor> left = mStorage.allCaptures();
        assertEquals(1, left.size());
        // The capture left in storage is not the deleted one.
        assertFalse(left.get(0).getUuid().equals(deletedUuid));
    }

    private LocalViewFolderActivity open(String folderName) throws Exception {
        return controller(folderName).get();
    }

    /**
     * The last stored folder with this name is used; with no match the intent carries a null
     * descriptor.
     */
    private ActivityController<LocalViewFolderActivity> controller(String folderName) throws Exception {
        FolderDescriptor folder = null;
        for (FolderDescriptor descriptor : mStorage.allFolders()) {
            if (descriptor.getName().equals(folderName)) {
                folder = descriptor;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalViewFolderActivity.class)
                .putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", folder);
        // Returns the controller after setup, so callers can both read the activity and move it
        // through its lifecycle.
        return Robolectric.buildActivity(LocalViewFolderActivity.class, intent).setup();
    }

    private static GridView grid(Activity activity) {
        // The capture grid inside the folder screen.
        return activity.findViewById(R.id.galleryGrid);
    }

    private static void confirm() {
        // The most recent dialog, taken to be the confirmation the last action opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The grid's selection action mode, as a tap on one of its items would reach it. */
    private static void clickActionModeItem(GridView grid, int itemId) {
        // GridView keeps the selection's action mode and its callback in private AbsListView
        // fields, read here by reflection.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(grid, "mMultiChoiceModeCallback");
        // findItem returns null if the mode's menu has no item with this id.
        MenuItem item = mode.getMenu().findItem(itemId);
        // Calling the callback directly does what a tap on that action mode item would do.
        callback.onActionItemClicked(mode, item);
    }

    /**
     * Folder names in the order storage returns them.
     */
    private static List<String> names(List<FolderDescriptor> folders) {
        List<String> names = new ArrayList<>();
        for (FolderDescriptor folder : folders) {
            names.add(folder.getName());
        }
        return names;
    }
}
