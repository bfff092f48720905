/*
 * Exercises the local folders through their screens: the gallery's first tab lists stored folders
 * and opens a tapped one, the picker starts the folder editor and returns the folder tapped, and
 * the editor creates or renames a folder or refuses a name already in use. Each test writes
 * folders through the shared storage and then drives the activities with Robolectric, checking
 * started intents, activity results, toasts and what storage holds afterwards. The folder list
 * fills after the screen is set up, so tests wait on its adapter before reading it.
 */
package com.norvatra.spike.app.gallery;

import static com.norvatra.spike.app.TestCaptures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.gallery.folders.EditFolderActivity;
import com.norvatra.spike.app.gallery.folders.FoldersListView;
import com.norvatra.spike.app.gallery.folders.SelectFolderActivity;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The local folders: listed in the gallery and the picker, created and renamed. */
@RunWith(RobolectricTestRunner.class)
public class LocalFoldersTest {

    /**
     * The storage the activities themselves read and write, so folders made here appear on their
     * screens.
     */
    private final LocalStorage mStorage = SpikeApplication.getSpikeStorage();

    @Test
    public void localTabListsTheStoredFoldersAndOpensATappedOne() throws Exception {
        // Two folders, so the list must hold both and the tap must pick the right one.
        mStorage.createFolder("Roof");
        mStorage.createFolder("Garage");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages; position 0 is the first tab.
        FoldersListView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView().findViewById(R.id.folders_list);

        // The adapter is read only once it holds exactly the two stored folders.
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> names = names(list);
        // Only membership is asserted, since the test does not fix the order the list shows.
        assertTrue(names.contains("Roof") && names.contains("Garage"));

        // The tapped position is found by name, so the test holds whatever the list's order is.
        list.performItemClick(null, names.indexOf("Garage"), 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalViewFolderActivity.class.getName(), next.getComponent().getClassName());
        // The opened folder comes back under the descriptor extra key written out as a string.
        FolderDescriptor opened = next.getParcelableExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
        assertEquals("Garage", opened.getName());
    }

    @Test
    public void pickerCreatesAFolderAndReturnsTheTappedOne() throws Exception {
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        // The create-folder menu item opens the editor with no folder descriptor, which puts it in
        // new-folder mode.
        shadowOf(picker).clickMenuItem(R.id.action_create_folder);
        Intent create = shadowOf(picker).getNextStartedActivity();
        assertFalse(create.hasExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR"));

        // The editor is built from the intent the picker started, as the system would launch it.
        EditFolderActivity editor = Robolectric.buildActivity(EditFolderActivity.class, create).setup().get();
        // With no descriptor the title is the new-folder one.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_edit_folder_new_title), editor.getTitle().toString());
        ((EditText) editor.findViewById(R.id.folder_name)).setText("Shed");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving finishes the editor, so storage is checked only after that.
        waitFor(editor::isFinishing);
        assertTrue(names(mStorage.allFolders()).contains("Shed"));

        // Back on the picker, the list is asked for again and shows the new folder.
        picker = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        // The recreated picker's own list, queried again for the folder created above.
        FoldersListView list = picker.findViewById(R.id.folders_list);
        waitFor(() -> names(list).contains("Shed"));
        list.performItemClick(null, names(list).indexOf("Shed"), 0);

        // A tap in the picker sets RESULT_OK and hands back the tapped folder's descriptor in the
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        FolderDescriptor picked = shadowOf(picker).getResultIntent().getParcelableExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
        assertEquals("Shed", picked.getName());
    }

    @Test
    public void renameChangesTheStoredNameAndHandsBackTheFolder() throws Exception {
        FolderDescriptor folder = mStorage.createFolder("Roof");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFolderActivity.class)
                .putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", folder);
        EditFolderActivity editor = Robolectric.buildActivity(EditFolderActivity.class, intent).setup().get();
        EditText name = editor.findViewById(R.id.folder_name);
        assertEquals("Roof", name.getText().toString());

        name.setText("Roof north");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitFor(editor::isFinishing);

        // On rename the editor also returns the folder, now carrying the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        FolderDescriptor renamed = shadowOf(editor).getResultIntent().getParcelableExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
        assertEquals("Roof north", renamed.getName());
        // Exactly one folder remains, so the rename changed the stored folder and did not add a
        // second one.
        assertEquals(List.of("Roof north"), names(mStorage.allFolders()));
    }

    @Test
    public void aTakenNameIsRefusedAndTheEditorStaysOpen() throws Exception {
        mStorage.createFolder("Roof");
        // No descriptor, so this is a new folder whose name "Roof" is already taken.
        EditFolderActivity editor = Robolectric.buildActivity(EditFolderActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.folder_name)).setText("Roof");
        shadowOf(editor).clickMenuItem(R.id.action_save);

        // The refusal is shown as a toast, which may come later, so the test waits for one to
        // appear.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_folder_operation_name_exists),
                ShadowToast.getTextOfLatestToast());
        // A refused save must leave the editor open for another name.
        assertFalse(editor.isFinishing());
        // Still only the one "Roof" folder: the taken name made no duplicate.
        assertEquals(List.of("Roof"), names(mStorage.allFolders()));
    }

    /**
     * Names in the list's adapter order; count and items are read from the adapter on each pass,
     * so it reflects the list as it is now.
     */
    private static List<String> names(FoldersListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FolderDescriptor) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Same names, taken from a list of descriptors such as storage returns.
     */
    private static List<String> names(List<FolderDescriptor> folders) {
        List<String> names = new ArrayList<>();
        for (FolderDescriptor folder : folders) {
            names.add(folder.getName());
        }
        return names;
    }
}
