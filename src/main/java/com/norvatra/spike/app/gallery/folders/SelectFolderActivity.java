/*
 * Lets the user pick a folder and hands it back to the caller as a result. On every resume it
 * registers on the event bus and asks for all folders. A success response fills the list, while a
 * failure shows a message and finishes with RESULT_CANCELED. Tapping a row returns the descriptor
 * with RESULT_OK, and the add action opens the folder editor.
 */
package com.norvatra.spike.app.gallery.folders;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.folders.ListAllFoldersFailureResponse;
import com.norvatra.spike.app.events.folders.ListAllFoldersRequest;
import com.norvatra.spike.app.events.folders.ListAllFoldersSuccessResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class SelectFolderActivity extends AbstractActivity implements FoldersListView.Callbacks {

    // Bound by SelectFolderActivity$$ViewBinder
    FoldersListView foldersListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate and Initalize UI
        setContentView(R.layout.activity_folder_selection);
        ButterKnife.bind(this);
        initFoldersList();
        initActionBar();
    }

    public void initFoldersList() {
        // Configure FoldersListView
        foldersListView.setCallbackListener(this);
        // Rows here only pick a folder, so the chevron is hidden; image counts stay visible.
        foldersListView.setFolderRowChevronVisibility(false);
    }

    public void initActionBar() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
            if (SpikeApplication.isSMP()) {
                SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
                getActionBar().setTitle(s);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering comes before the request so this activity is already subscribed when the
        // response is posted. Because this runs on every resume, returning from the folder editor
        // reloads the list and shows any folder created there.
        SpikeApplication.getEventBus().register(this);
        SpikeApplication.getEventBus().post(new ListAllFoldersRequest());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SpikeApplication.getEventBus().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_select_folder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_create_folder:
                onAddFolderPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Actions

    /**
     * Called when the Folder List is loaded and ready to be displayed
     */
    public void onEventMainThread(ListAllFoldersSuccessResponse event) {
        // Replaces the whole list, sorted by FoldersListView's default comparator, so repeated
        // loads never duplicate rows.
        foldersListView.setFolders(event.getFolderDescriptors());
    }

    public void onEventMainThread(ListAllFoldersFailureResponse event) {
        Toast.makeText(this, getString(R.string.local_list_folders_request_failure), Toast.LENGTH_SHORT).show();
        // The caller receives no data and no folder on this path.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onAddFolderPressed() {
        // No result is handled from this launch; the list is refreshed by the request in onResume
        // when this screen returns.
        IntentHelper.launchEditFolderActivity(this, null);
    }

    // Callbacks

    @Override
    public void onFolderSelected(FolderDescriptor folderDescriptor) {
        // Sends back the tapped descriptor under the same extra key EditFolderActivity reads and
        // returns.
        Intent resultData = new Intent().putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", folderDescriptor);
        setResult(RESULT_OK, resultData);
        finish();
    }
}
