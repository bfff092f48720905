/*
 * Hosts the settings screen. Intent extras decide whether it shows the preview or the public
 * preference fragment, whether Up shows a close icon, and whether the options menu appears. The
 * chosen fragment is rebuilt on create and on every resume. The public fragment also calls
 * refreshFragment after logout, so the account items reflect the new state.
 */
package com.norvatra.spike.app.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class PreferencesActivity extends AbstractActivity {

    public static final String PARAM_MODE_MODAL = "mode_modal";
    public static final String PARAM_PREVIEW_ALLOWED = "preview-allowed";
    public static final String PARAM_PREFS_MODE = "prefs-mode";
    public static final String PREFS_MODE_PREVIEW = "preview";
    public static final String PREFS_MODE_PUBLIC = "public";
    private boolean modal;
    private boolean displayPreviewOption;
    private String preferencesMode;

    private static final String PREFERENCES_FRAGMENT_TAG = "preferences-fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();
        // Missing extras become an empty bundle so that every flag falls back to its default.
        if (null == params) {
            params = new Bundle();
        }
        modal = params.getBoolean(PARAM_MODE_MODAL, false);
        displayPreviewOption = params.getBoolean(PARAM_PREVIEW_ALLOWED, false);
        // Any mode other than preview, including unknown strings, selects the public fragment in
        // refreshFragment.
        preferencesMode = params.getString(PARAM_PREFS_MODE, PREFS_MODE_PUBLIC);
        initActionBar();
        refreshFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh fragment on each resume reruns its onCreate, so changes made elsewhere, such as
        // logging in, are shown. On first launch this means a second replace right after onCreate.
        refreshFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_settings, menu);
        // Returning false hides the inflated menu, so it appears only when the preview option was
        // allowed.
        return displayPreviewOption;
    }

    public void initActionBar() {
        if (SpikeApplication.isSMP() && getActionBar() != null) {
            SpannableString span = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
            getActionBar().setTitle(span);
        }

        if (modal) {
            getActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    @SuppressLint("NewApi")
    public void refreshFragment() {
        PreferenceFragment fragment;
        switch (preferencesMode) {
            case PREFS_MODE_PREVIEW:
                fragment = new PreviewPreferencesFragment();
                break;
            default:
                fragment = new PreferencesFragment();
                break;
        }

        // Replacing under a fixed tag keeps at most one preferences fragment in the content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, PREFERENCES_FRAGMENT_TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_preview_settings:
                startActivity(new Intent(this, PreferencesActivity.class)
                        .putExtra(PARAM_PREFS_MODE, PREFS_MODE_PREVIEW));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
