/*
 * Lets the user create a new folder or rename an existing one, depending on whether the launching
 * intent carries a FolderDescriptor. Tapping save posts a create or rename request on the
 * application event bus. The screen stays open until the matching success or failure response
 * arrives. The activity only receives those responses between onResume and onPause, since it
 * registers and unregisters there. A successful rename hands the updated descriptor back to the
 * caller, and any success closes the screen.
 */
package com.norvatra.spike.app.gallery.folders;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.folders.RenameFolderFailureResponse;
import com.norvatra.spike.app.events.folders.RenameFolderRequest;
import com.norvatra.spike.app.events.folders.RenameFolderSuccessResponse;
import com.norvatra.spike.app.events.folders.SaveNewFolderFailureResponse;
import com.norvatra.spike.app.events.folders.SaveNewFolderRequest;
import com.norvatra.spike.app.events.folders.SaveNewFolderSuccessResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class EditFolderActivity extends AbstractActivity {

    /**
     * Folder being renamed, read from the launching intent; null means this screen creates a new
     * folder, and that choice drives the title, the prefilled name and which request
     * createOrSaveFolder posts.
     */
    private FolderDescriptor folderDescriptor;

    // Bound by EditFolderActivity$$ViewBinder
    EditText etFolderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Properties
        if (getIntent().getExtras() != null) {
            // If extras exist but hold no descriptor under this key, the field stays null and the
            // screen acts as a create screen.
            folderDescriptor = getIntent().getExtras().getParcelable("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
        }

        // Inflate and Initialize UI
        setContentView(R.layout.activity_edit_folder);
        // Must follow setContentView so the binder can find R.id.folder_name in the inflated
        // layout; initUI below relies on etFolderName being set here.
        ButterKnife.bind(this);
        setTitle(getString(folderDescriptor == null ? R.string.activity_edit_folder_new_title : R.string.activity_edit_folder_edit_title));
        // Runs after setTitle because, on SMP builds, it rebuilds the action bar title from
        // getTitle() with the custom typeface.
        initActionBar();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a save or rename response posted while the screen is
        // paused does not reach these handlers.
        SpikeApplication.getEventBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SpikeApplication.getEventBus().unregister(this);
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

    public void initUI() {
        if (folderDescriptor != null) {
            // Folder existing, set in edit text
            etFolderName.setText(folderDescriptor.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_edit_folder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                createOrSaveFolder();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Helpers / Actions

    /**
     * Create or Save the Folder, depending on if the Folder already exists
     */
    private void createOrSaveFolder() {
        // Both branches post a request and return at once; the screen closes only when a matching
        // success response arrives on the bus.
        String newName = etFolderName.getText().toString();
        if (folderDescriptor == null) {
            // Local folder does not exist, create a new requests
            SpikeApplication.getEventBus().post(new SaveNewFolderRequest(newName));
        } else {
            // Local folder exists, post an edit request
            SpikeApplication.getEventBus().post(new RenameFolderRequest(folderDescriptor, newName));

        }
    }

    /**
     * Finishes without calling setResult, so only the rename path hands data back to the caller.
     */
    public void onEventMainThread(SaveNewFolderSuccessResponse event) {
        Toast.makeText(this, getString(R.string.folder_saved_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onEventMainThread(SaveNewFolderFailureResponse event) {
        // Shows the text whose resource id the exception carries and leaves the screen open, so
        // the name can be edited and saved again.
        Toast.makeText(this, getString(event.getException().getErrorMessageId()), Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(RenameFolderSuccessResponse event) {
        Toast.makeText(this, getString(R.string.folder_rename_success), Toast.LENGTH_SHORT).show();
        // Returns the descriptor from the response under the same extra key used to launch this
        // screen, so the caller receives the renamed folder.
        Intent resultData = new Intent().putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", event.getFolderDescriptor());
        setResult(RESULT_OK, resultData);
        finish();
    }

    public void onEventMainThread(RenameFolderFailureResponse event) {
        Toast.makeText(this, getString(event.getException().getErrorMessageId()), Toast.LENGTH_SHORT).show();
    }
}
