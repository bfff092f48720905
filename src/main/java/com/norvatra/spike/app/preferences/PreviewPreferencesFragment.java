/*
 * Settings fragment for preview mode that only loads the preview preferences XML, without any of
 * the public screen's listeners.
 */
package com.norvatra.spike.app.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.norvatra.spike.app.R;

public class PreviewPreferencesFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preview_preferences);
    }
}
