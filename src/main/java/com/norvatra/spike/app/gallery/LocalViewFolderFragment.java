/*
 * Shows the captures of one folder in a grid and lets the user act on the folder (delete, rename,
 * make current) and on selected captures (delete, upload, move, build a 3D model). Work is done by
 * posting request events on the application event bus and handling the matching success and
 * failure responses in the onEventMainThread methods. Those responses reach the fragment only
 * between onResume, where it registers and asks for the folder's captures, and onPause, where it
 * unregisters. The folder comes from the arguments set by newInstance and is replaced after a
 * rename, while the capture list is replaced on every list response. Multi-select actions arrive
 * through the action-mode listener callbacks, and the host activity must implement ExportListener
 * to receive a finished 3D model.
 */
package com.norvatra.spike.app.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.building3d.Building3DModelFailureResponse;
import com.norvatra.spike.app.events.building3d.Building3DModelRequest;
import com.norvatra.spike.app.events.building3d.Building3DModelSuccessResponse;
import com.norvatra.spike.app.events.captures.DeleteCapturesFailureResponse;
import com.norvatra.spike.app.events.captures.DeleteCapturesRequest;
import com.norvatra.spike.app.events.captures.DeleteCapturesSuccessResponse;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderFailureResponse;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderRequest;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderSuccessResponse;
import com.norvatra.spike.app.events.folders.DeleteFolderFailureResponse;
import com.norvatra.spike.app.events.folders.DeleteFolderRequest;
import com.norvatra.spike.app.events.folders.DeleteFolderSuccessResponse;
import com.norvatra.spike.app.events.folders.MoveToFolderFailureResponse;
import com.norvatra.spike.app.events.folders.MoveToFolderRequest;
import com.norvatra.spike.app.events.folders.MoveToFolderSuccessResponse;
import com.norvatra.spike.app.events.folders.SetCurrentFolderFailureResponse;
import com.norvatra.spike.app.events.folders.SetCurrentFolderRequest;
import com.norvatra.spike.app.events.folders.SetCurrentFolderSuccessResponse;
import com.norvatra.spike.app.export.ExportListener;
import com.norvatra.spike.app.gallery.folders.EditFolderActivity;
import com.norvatra.spike.app.gallery.folders.SelectFolderActivity;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalViewFolderFragment extends Fragment implements LocalCapturesGridAdapter.Callbacks,
        LocalActionModeGalleryListener.Callbacks, DialogInterface.OnCancelListener {

    /**
     * Bundle key under which newInstance stores the folder and onCreate reads it back.
     */
    private static final String KEY_FOLDER_DESCRIPTOR = "com.norvatra.FolderDescriptor";
    private static final String KEY_SELECTED_CAPTURES = "com.norvatra.SelectedCaptures";

    private static String TAG = LocalViewFolderFragment.class.getName();
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a rename result
     * from a folder-selection result.
     */
    private static final int REQUEST_RENAME_FOLDER = 1;
    private static final int REQUEST_CODE_SELECT_FOLDER = 2;

    /**
     * Package-visible so the binder in this package can assign it during ButterKnife.bind in
     * onCreateView; it is null until then.
     */
    GridView mGridView;

    private LocalCapturesGridAdapter mGalleryGridAdapter;
    private LocalActionModeGalleryListener actionMode;
    /**
     * Captures currently shown; it starts as an empty list in onCreate and is replaced by each
     * list response, so the options menu and the gallery launch always see the latest list.
     */
    private List<SpikeCaptureDescriptor> mSpikeCaptures;
    private FolderDescriptor mFolderDescriptor;

    private ProgressDialog mProgressDialog;
    /**
     * Set when the user cancels the 3D progress dialog so that a model which still finishes is not
     * exported; it is reset at the start of each new build.
     */
    private boolean mDiscard3DBuildingModel = false;

    /**
     * Captures chosen for a move, held while the folder picker is open, kept in the saved state,
     * and cleared once the move succeeds or fails.
     */
    private List<SpikeCaptureDescriptor> mSelectedCaptures;

    /**
     * Use this factory to create the fragment, because onCreate reads the folder from the
     * arguments and would throw on a null Bundle.
     */
    public static final LocalViewFolderFragment newInstance(FolderDescriptor folderDescriptor) {
        LocalViewFolderFragment fragment = new LocalViewFolderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FOLDER_DESCRIPTOR, folderDescriptor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty list gives onPrepareOptionsMenu and the adapter something to work with before
        // the first list response arrives.
        mSpikeCaptures = new ArrayList<>();

        mFolderDescriptor = getArguments().getParcelable(KEY_FOLDER_DESCRIPTOR);
        // A move whose folder picker was open when this fragment was recreated still has its captures.
        if (savedInstanceState != null) {
            mSelectedCaptures = savedInstanceState.getParcelableArrayList(KEY_SELECTED_CAPTURES);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedCaptures != null) {
            outState.putParcelableArrayList(KEY_SELECTED_CAPTURES, new ArrayList<>(mSelectedCaptures));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_page, container, false);

        ButterKnife.bind(this, view);

        // The adapter starts with this same list object; later lists are handed to it through
        // setCaptures.
        mGalleryGridAdapter = new LocalCapturesGridAdapter(getActivity(), mSpikeCaptures);
        mGalleryGridAdapter.setCallbackListener(this);
        mGridView.setOnItemClickListener(mGalleryGridAdapter);
        mGridView.setAdapter(mGalleryGridAdapter);

        // Modal multiple choice makes checking an item start the contextual action mode handled by
        // LocalActionModeGalleryListener.
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        actionMode = new LocalActionModeGalleryListener(getActivity(), mGridView);
        actionMode.setCallbackListener(this);
        mGridView.setMultiChoiceModeListener(actionMode);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before posting lets the list response reach this fragment; the list is
        // requested on every resume so changes made in other screens show up.
        SpikeApplication.getEventBus().register(this);
        SpikeApplication.getEventBus().post(new ListCapturesInFolderRequest(mFolderDescriptor));
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, responses are no longer delivered to this fragment, and any open selection
        // mode is closed.
        SpikeApplication.getEventBus().unregister(this);
        actionMode.finishMode();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_activity_captures_gallery_local, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Selecting images needs at least one capture; the list response calls
        // invalidateOptionsMenu so this check runs again.
        menu.findItem(R.id.action_select_images).setEnabled(mSpikeCaptures.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                onDeleteFolderSelected(mFolderDescriptor);
                return true;
            case R.id.action_rename:
                onRenameFolderSelected(mFolderDescriptor);
                return true;
            case R.id.action_set_folder_current:
                onSetCurrentFolderSelected(mFolderDescriptor);
                return true;
            case R.id.action_select_images:
                onSelectImagesSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // finish the action mode once the fragment is no longer visible to the user
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // actionMode is still null if this is called before onCreateView has run.
        if (!isVisibleToUser && actionMode != null) {
            actionMode.finishMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RENAME_FOLDER:
                if (resultCode == Activity.RESULT_OK) {
                    // Keeping the returned descriptor means later delete, rename, set-current and
                    // list requests use the renamed folder.
                    mFolderDescriptor = data.getParcelableExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
                    getActivity().setTitle(mFolderDescriptor.getName());
                }
                break;
            case REQUEST_CODE_SELECT_FOLDER:
                if (resultCode == Activity.RESULT_OK) {
                    FolderDescriptor folderDescriptor = data.getParcelableExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
                    // mSelectedCaptures was stored by onMoveToFolderSelected before the picker
                    // opened.
                    SpikeApplication.getEventBus().post(new MoveToFolderRequest(folderDescriptor, mSelectedCaptures));
                }
                break;
        }
    }

    public void onEventMainThread(MoveToFolderSuccessResponse event) {
        String folderName = event.getFolderDescriptor().getName();
        // For example, one capture gives "1" and an empty suffix, and three give "3" and "s"; both
        // are filled into the format string along with the folder name.
        String numCaptures = "" + mSelectedCaptures.size();
        String captureSuffix = mSelectedCaptures.size() == 1 ? "" : "s";
        String message = String.format(getString(R.string.move_captures_to_folder_confirmation_message), numCaptures, captureSuffix, folderName);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        mSelectedCaptures = null;
        SpikeApplication.getEventBus().post(new ListCapturesInFolderRequest(mFolderDescriptor));
    }

    public void onEventMainThread(MoveToFolderFailureResponse event) {
        Toast.makeText(getActivity(), R.string.move_captures_to_folder_error, Toast.LENGTH_LONG).show();
        mSelectedCaptures = null;
    }

    private void onDeleteFolderSelected(FolderDescriptor folder) {
        buildDeleteFolderConfirmationDialog(folder).show();
    }

    private void onRenameFolderSelected(FolderDescriptor folder) {
        Intent intent = new Intent(getActivity(), EditFolderActivity.class);
        intent.putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", folder);
        startActivityForResult(intent, REQUEST_RENAME_FOLDER);
    }

    private void onSetCurrentFolderSelected(FolderDescriptor folder) {
        SpikeApplication.getEventBus().post(new SetCurrentFolderRequest(folder));
    }

    private void onSelectImagesSelected() {
        if (mSpikeCaptures.size() > 0) {
            // Checking the first item in modal multiple-choice mode starts the action mode with
            // one capture already selected.
            mGridView.setItemChecked(0, true);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer yes or no; only yes posts the delete
     * request.
     */
    public AlertDialog.Builder buildDeleteFolderConfirmationDialog(final FolderDescriptor folder) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(String.format(getString(R.string.confirm_folder_delete_title), folder.getName()))
                .setCancelable(false)
                .setMessage(R.string.confirm_folder_delete_dialog_message)
                .setPositiveButton(R.string.shared_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SpikeApplication.getEventBus().post(new DeleteFolderRequest(folder));
                    }
                })
                .setNegativeButton(R.string.shared_no, null);
    }

    public void onEventMainThread(DeleteFolderSuccessResponse responseEvent) {
        Toast.makeText(getActivity(), getString(R.string.folder_delete_success), Toast.LENGTH_SHORT).show();
        // The folder no longer exists, so the host activity is closed.
        getActivity().finish();
    }

    public void onEventMainThread(DeleteFolderFailureResponse responseEvent) {
        Toast.makeText(getActivity(), "Error deleting folder!", Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(ListCapturesInFolderSuccessResponse event) {
        // The list is replaced rather than copied, so the adapter, the menu check and the gallery
        // launch all share this same object.
        mSpikeCaptures = event.getCapturesList();
        mGalleryGridAdapter.setCaptures(mSpikeCaptures);
        // This triggers onPrepareOptionsMenu again, so the select action is enabled only while the
        // folder has captures.
        getActivity().invalidateOptionsMenu();
    }

    public void onEventMainThread(ListCapturesInFolderFailureResponse event) {
        Toast.makeText(getActivity(), getString(R.string.error_loading_capture_details), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCaptureSelected(SpikeCapture spikeCapture) {
        // Opens the gallery display for the tapped capture's folder path, together with the full
        // current capture list.
        IntentHelper.launchGalleryDisplayActivity(getActivity(), spikeCapture.getCaptureFolderPath(),
                mSpikeCaptures);
    }

    @Override
    public void onDeleteSelected(final List<SpikeCaptureDescriptor> captureDescriptors) {
        buildDeleteCapturesConfirmationDialog(captureDescriptors).show();
    }

    @Override
    public void onUploadSelected(final List<SpikeCaptureDescriptor> captureDescriptors) {
        IntentHelper.launchCloudUploadActivity(getActivity(), captureDescriptors);
    }

    @Override
    public void onMoveToFolderSelected(List<SpikeCaptureDescriptor> spikeCaptureDescriptors) {
        // Kept in a field because the picker's result arrives later, in onActivityResult.
        mSelectedCaptures = spikeCaptureDescriptors;
        startActivityForResult(new Intent(getActivity(), SelectFolderActivity.class), REQUEST_CODE_SELECT_FOLDER);
    }

    @Override
    public void on3DModelSelected(final List<SpikeCaptureDescriptor> captureDescriptors) {
        // Clears any cancel from an earlier build so that this build's result is exported.
        mDiscard3DBuildingModel = false;
        // The dialog is indeterminate and cancelable, with this fragment as its cancel listener,
        // so backing out calls onCancel.
        mProgressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.local_view_folder_fragment_creating_3d_building),
                getString(R.string.local_view_folder_fragment_cancel_3d_building), true, true, this);
        SpikeApplication.getEventBus().post(new Building3DModelRequest(getActivity(), captureDescriptors));
    }

    public AlertDialog.Builder buildDeleteCapturesConfirmationDialog(final List<SpikeCaptureDescriptor> captureDescriptors) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_capture_confirmation_title)
                .setMessage(R.string.delete_capture_confirmation_message)
                .setPositiveButton(R.string.shared_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SpikeApplication.getEventBus().post(new DeleteCapturesRequest(captureDescriptors));
                    }
                })
                .setNegativeButton(R.string.shared_no, null);
    }

    public void onEventMainThread(Building3DModelSuccessResponse responseEvent) {
        dismissProgress();
        // If the user cancelled, the finished model is dropped. The cast requires the host
        // activity to implement ExportListener, or it throws ClassCastException.
        if (!mDiscard3DBuildingModel) {
            ((ExportListener) getActivity()).onExportReady(new File(responseEvent.getFileToShare()), "application/zip");
        }
    }

    public void onEventMainThread(Building3DModelFailureResponse responseEvent) {
        dismissProgress();
        Log.e(TAG, responseEvent.getException().getMessage(), responseEvent.getException());
        showAlertDialog(R.string.local_view_folder_fragment_unable_to_create_model, responseEvent.getException().getMessage());
    }

    private void showAlertDialog(int titleId, String message) {

        new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .show();
    }

    /**
     * The null check lets both 3D response handlers call this even when no dialog is showing, and
     * clearing the field makes repeated calls harmless.
     */
    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void onEventMainThread(DeleteCapturesSuccessResponse event) {
        Toast.makeText(getActivity(), R.string.delete_capture_success, Toast.LENGTH_SHORT).show();
        // Refreshes the grid by requesting the folder's captures again.
        SpikeApplication.getEventBus().post(new ListCapturesInFolderRequest(mFolderDescriptor));
    }

    public void onEventMainThread(DeleteCapturesFailureResponse event) {
        Toast.makeText(getActivity(), R.string.delete_capture_error, Toast.LENGTH_LONG).show();
    }


    public void onEventMainThread(SetCurrentFolderSuccessResponse event) {
        Toast.makeText(getActivity(), getString(R.string.folder_set_current_success), Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(SetCurrentFolderFailureResponse event) {
        // The failure carries a string resource id for its message.
        Toast.makeText(getActivity(), getString(event.getException().getErrorMessageId()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // user cancelled 3D building generation
        Log.d(TAG, "3D building generation was cancel");
        // The build itself is not stopped; the flag only makes the success handler skip the
        // export.
        mDiscard3DBuildingModel = true;
    }
}
