/*
 * Exercises capture sync between local storage and the Parse server: listing uploaded captures by
 * folder, how the upload screen handles captures already in the cloud, overwriting after a local
 * move, download, and delete. Before each test, storage is mounted and a fresh account logged in,
 * so each test sees only its own uploads. Captures are made with TestCaptures.store or
 * uploadedCapture. Cloud state is checked synchronously with CloudCapturesExistRequest through
 * CloudTestSupport.run, while the upload, download and delete screens are built with Robolectric
 * and waited on until they finish.
 */
package com.norvatra.spike.app.cloud;

import static com.norvatra.spike.app.TestCaptures.store;
import static com.norvatra.spike.app.TestCaptures.waitFor;
import static com.norvatra.spike.app.cloud.CloudTestSupport.run;
import static com.norvatra.spike.app.cloud.CloudTestSupport.signUpAndLogIn;
import static com.norvatra.spike.app.cloud.CloudTestSupport.storage;
import static com.norvatra.spike.app.cloud.CloudTestSupport.uploadedCapture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Pair;
import android.widget.GridView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.cloud.activities.CloudDeleteActivity;
import com.norvatra.spike.app.cloud.activities.CloudDownloadActivity;
import com.norvatra.spike.app.cloud.activities.CloudUploadActivity;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.events.cloud.CloudCapturesExistRequest;
import com.norvatra.spike.app.events.cloud.CloudCapturesExistSuccessResponse;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersRequest;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersSuccessResponse;
import com.norvatra.spike.app.events.cloud.OverwriteCloudCapturesRequest;
import com.norvatra.spike.app.events.cloud.OverwriteCloudCapturesSuccessResponse;
import com.norvatra.spike.app.gallery.CloudViewFolderActivity;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Captures between the device and the Parse stand-in: upload, overwrite, browse, download, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudCapturesTest {

    @Before
    public void logInWithStorageMounted() {
        // Storage is mounted before any capture is stored, since TestCaptures.store and
        // uploadedCapture write captures into it.
        TestCaptures.mountStorage();
        // Each test logs in with a brand-new account, so uploads from earlier tests never appear
        // in its folder listing or existence checks.
        signUpAndLogIn();
    }

    @Test
    public void uploadedCapturesAreListedInTheirCloudFolderWithThumbnails() throws Exception {
        // Two captures in the same folder: the listing should show exactly one folder, and its
        // grid two items.
        uploadedCapture("Roof");
        uploadedCapture("Roof");

        List<FolderDescriptor> folders = run(new ListCloudFoldersRequest(),
                ListCloudFoldersSuccessResponse.class).getFolderDescriptors();
        // The folder descriptor is passed under the extra key that CloudViewFolderActivity is
        // expected to read, so the string has to match exactly.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudViewFolderActivity.class)
                .putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", folders.get(0));
        GridView grid = Robolectric.buildActivity(CloudViewFolderActivity.class, open).setup().get()
                .findViewById(R.id.galleryGrid);

        assertEquals(1, folders.size());
        assertEquals("Roof", folders.get(0).getName());
        // Thumbnails arrive after the grid is filled. The wait therefore needs an adapter, a count
        // of 2, and an image on the second item before it passes.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2
                && ((CloudListRowItem) grid.getAdapter().getItem(1)).getImage() != null);
    }

    @Test
    public void uploadSkipsTheCapturesAlreadyInTheCloudWhenAskedTo() throws Exception {
        // One capture is already uploaded and one exists only locally. Both are selected for
        // upload.
        List<SpikeCaptureDescriptor> selected = Arrays.asList(uploadedCapture("Roof"), store("Roof"));
        Intent upload = new Intent(RuntimeEnvironment.getApplication(), CloudUploadActivity.class)
                .putParcelableArrayListExtra("com.norvatra.EXTRA_SPIKE_CAPTURES_LIST", new ArrayList<>(selected));
        CloudUploadActivity screen = Robolectric.buildActivity(CloudUploadActivity.class, upload).setup().get();
        // The upload screen asks about the captures already in the cloud with a dialog. Its
        // neutral button skips them, so only the local capture is pushed: the toast reports 1, and
        // afterwards both captures exist in the cloud.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(screen::isFinishing);

        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.push_to_cloud_complete), 1),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, run(new CloudCapturesExistRequest(selected), CloudCapturesExistSuccessResponse.class)
                .getExistingCaptureEntities().size());
    }

    @Test
    public void overwritingACaptureMovedLocallyMovesItInTheCloud() throws Exception {
        SpikeCaptureDescriptor uploaded = uploadedCapture("Roof");
        // Moving the uploaded capture into a new local folder, Deck, makes it differ from its
        // cloud copy only in its folder.
        storage().moveToFolder(storage().createFolder("Deck"), Collections.singletonList(uploaded));
        // The capture is read again from storage to get the descriptor with its new folder; get(0)
        // works because it is the only capture stored.
        SpikeCaptureDescriptor moved = storage().allCaptures().get(0);

        CloudCapturesExistSuccessResponse exists = run(new CloudCapturesExistRequest(
                Collections.singletonList(moved)), CloudCapturesExistSuccessResponse.class);
        // Each local capture is paired with the cloud entity found for it, so the overwrite knows
        // which record to update.
        run(new OverwriteCloudCapturesRequest(Collections.singletonList(
                new Pair<>(moved, exists.getExistingCaptureEntities().get(0))), true, 3),
                OverwriteCloudCapturesSuccessResponse.class);

        // getFolderConflict is expected to be true because the cloud record still names Roof while
        // the local capture is in Deck.
        assertTrue(exists.getFolderConflict());
        SpikeCaptureEntity inCloud = run(new CloudCapturesExistRequest(Collections.singletonList(moved)),
                CloudCapturesExistSuccessResponse.class).getExistingCaptureEntities().get(0);
        assertEquals("Deck", inCloud.getFolderName());
    }

    @Test
    public void downloadRestoresACaptureIntoItsFolderOnTheDevice() throws Exception {
        SpikeCaptureDescriptor uploaded = uploadedCapture("Roof");
        // The download and delete screens work on the entities in Cloud.SpikeCaptureEntityList, so
        // the field is set before each screen opens.
        Cloud.SpikeCaptureEntityList = inCloud(uploaded);
        // Deleting the local copy first means any capture found afterwards was restored by the
        // download.
        storage().deleteCapture(uploaded);

        runScreen(CloudDownloadActivity.class);
        // Waits until the restored capture has a thumbnail path, not just a database entry.
        waitFor(() -> storage().allCaptures().get(0).getThumbnailPath() != null);

        SpikeCaptureDescriptor downloaded = storage().allCaptures().get(0);
        assertEquals(uploaded.getUuid(), downloaded.getUuid());
        assertEquals("Roof", downloaded.getFolderName());
        // The aligned image of step 0 has to exist as a file on the device.
        assertTrue(new File(storage().getCapture(downloaded).getStep(0).getAlignedImage().getImagePath()).isFile());
    }

    @Test
    public void deletedCapturesAreGoneFromTheCloud() throws Exception {
        SpikeCaptureDescriptor uploaded = uploadedCapture("Roof");
        Cloud.SpikeCaptureEntityList = inCloud(uploaded);

        runScreen(CloudDeleteActivity.class);

        // inCloud asks the server again; an empty list shows the delete reached the cloud.
        assertTrue(inCloud(uploaded).isEmpty());
    }

    /**
     * Asks the server which of the given captures exist and copies the matching entities into a
     * new ArrayList, which is the form assigned to Cloud.SpikeCaptureEntityList.
     */
    private static ArrayList<SpikeCaptureEntity> inCloud(SpikeCaptureDescriptor capture) {
        return new ArrayList<>(run(new CloudCapturesExistRequest(Collections.singletonList(capture)),
                CloudCapturesExistSuccessResponse.class).getExistingCaptureEntities());
    }

    /** Opens a cloud job screen and waits until it has finished its job. */
    private static void runScreen(Class<? extends Activity> screen) throws Exception {
        // setup takes the screen through create, start and resume, so its job begins without any
        // further calls.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(activity::isFinishing);
    }
}
