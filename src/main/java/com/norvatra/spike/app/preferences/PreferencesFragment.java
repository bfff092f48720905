/*
 * Builds the public settings screen from XML, removes items by build flavor, and wires clicks that
 * open alignment, calibration, about and login screens. It also keeps list summaries and the
 * account section in step with stored state. onCreate runs a fixed order: flavor removal, click
 * listeners, region entries, summary refresh, change listener registration, then the login and
 * logout swap. Later edits to shared preferences come back through onSharedPreferenceChanged,
 * which refreshes the summary of the changed item. Logging out asks PreferencesActivity to replace
 * this fragment, so a new instance reruns the whole setup.
 */
package com.norvatra.spike.app.preferences;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.materials.models.MaterialDataStorage;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.parse.ParseUser;

public class PreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        if (!SpikeApplication.isSMP()) {
            //remove material calculations region selection from consumer flavor
            ListPreference materialCalculationsRegionPreference = (ListPreference) findPreference(getString(R.string.pref_key_material_calc_region));
            // Removing the region item here means updatePreferencesForMaterialCalc finds nothing
            // later and skips region setup on non-SMP builds.
            PreferenceCategory customizationPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_configuration));
            customizationPreferenceCategory.removePreference(materialCalculationsRegionPreference);
        }

        registerOnClickListeners();
        // Region entries must be set before the summary loop below; otherwise the list could not
        // show the label of its saved value.
        updatePreferencesForMaterialCalc();

        // Walks only the top-level items; categories are expanded by the recursion in
        // updateSharedPreferenceSummary.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference  preference = getPreferenceScreen().getPreference(i);
            updateSharedPreferenceSummary(preference);
        }

        // From here on, any stored change calls onSharedPreferenceChanged with the changed key.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateAccountPreferencesForLoggedInState();
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void registerOnClickListeners() {
        Preference alignLaserPreference = findPreference(getString(R.string.pref_key_align_laser));

        if (alignLaserPreference != null) {
            alignLaserPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    IntentHelper.launchLaserAlignmentActivity(getActivity());
                    return true;
                }
            });
        }

        Preference compassCalibrationPreference = findPreference(getString(R.string.pref_key_calibrate_compass));

        if (compassCalibrationPreference != null) {

            // SMP builds remove compass calibration from its category instead of giving it a click
            // action.
            if (SpikeApplication.isSMP()) {
                PreferenceCategory calibrationCategory = (PreferenceCategory) findPreference(
                        getString(R.string.pref_key_category_calibration));
                calibrationCategory.removePreference(compassCalibrationPreference);
            }
            else {
                compassCalibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IntentHelper.launchCompassCalibrationActivity(getActivity());
                        return true;
                    }
                });
            }
        }

        Preference aboutPreference = findPreference(getString(R.string.pref_key_about));

        if (aboutPreference != null) {
            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    IntentHelper.launchAboutYourSpikeActivity(getActivity());
                    return true;
                }
            });
        }

        Preference logoutPreference = findPreference(getString(R.string.pref_key_logout));
        if (logoutPreference != null) {
            logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Logout is started in the background, then the host activity rebuilds this
                    // fragment so a new instance recomputes the account section.
                    ParseUser.logOutInBackground();
                    // The refresh that follows casts the host, so this item works only when the
                    // fragment sits inside PreferencesActivity.
                    Toast.makeText(getActivity(), getResources().getString(R.string.logout_sucessful), Toast.LENGTH_LONG).show();
                    ((PreferencesActivity) getActivity()).refreshFragment();
                    return true;
                }
            });
        }

        Preference loginPreference = findPreference(getString(R.string.pref_key_login));
        if (loginPreference != null) {
            loginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    IntentHelper.launchNotLoggedCloud(getActivity());
                    return true;
                }
            });
        }

        // The privacy item is a nested screen shown in its own dialog. Its click handler restyles
        // that dialog's action bar title on SMP builds, and relies on the dialog already existing
        // when the handler runs.
        final PreferenceScreen privacyScreen = (PreferenceScreen)findPreference(getString(R.string.pref_key_screen_privacy));
        privacyScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dialog dialog = privacyScreen.getDialog();
                ActionBar bar = dialog.getActionBar();
                if (SpikeApplication.isSMP()) {
                    bar.setTitle(TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getString(R.string.pref_category_privacy)));
                }
                return true;
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key may name a preference that is not on this screen; findPreference then returns
        // null and the summary update does nothing.
        Preference connectionPref = findPreference(key);
        updateSharedPreferenceSummary(connectionPref);
    }

    /**
     * A list item shows its selected entry label as its summary, and a category recurses into its
     * children; any other type keeps its summary. Example: a list with entries Metres and Feet
     * whose stored value matches the second shows Feet.
     */
    private void updateSharedPreferenceSummary(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            preference.setSummary(listPref.getEntry());
            return;
        }

        if (preference instanceof PreferenceCategory) {
            PreferenceCategory categoryPref = (PreferenceCategory) preference;

            for (int j = 0; j < categoryPref.getPreferenceCount(); j++) {
                Preference singlePref = categoryPref.getPreference(j);
                updateSharedPreferenceSummary(singlePref);
            }

            return;
        }
    }

    /**
     * Shows exactly one of login or logout in the account category. When logged out, it removes
     * logout and adds login. When logged in, it puts the user's email on logout, adds logout and
     * removes login.
     */
    private void updateAccountPreferencesForLoggedInState() {
        PreferenceCategory accountPreferences = (PreferenceCategory) findPreference(getString(R.string.pref_key_category_logout));
        Preference logoutPreference = findPreference(getString(R.string.pref_key_logout));
        Preference loginPreference = findPreference(getString(R.string.pref_key_login));

        if (!Cloud.loggedIn(getActivity())) {
            if (accountPreferences != null && logoutPreference != null) {
                accountPreferences.removePreference(logoutPreference);
            }
            if (accountPreferences != null && loginPreference != null) {
                accountPreferences.addPreference(loginPreference);
            }
        } else {
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (logoutPreference != null) {
                logoutPreference.setSummary(currentUser.getEmail());
                accountPreferences.addPreference(logoutPreference);
            }
            if (accountPreferences != null && loginPreference != null) {
                accountPreferences.removePreference(loginPreference);
            }
        }
    }

    private void updatePreferencesForMaterialCalc() {
        final MaterialDataStorage materialDataStorage = MaterialDataStorageProvider.getInstance();

        ListPreference materialCalculationsRegionPreference = (ListPreference) findPreference(getString(R.string.pref_key_material_calc_region));

        if (materialCalculationsRegionPreference != null) {
            // Names and codes are parallel arrays, so the nth name labels the nth code.
            materialCalculationsRegionPreference.setEntries(materialDataStorage.getRegionNames());
            materialCalculationsRegionPreference.setEntryValues(materialDataStorage.getRegionCodes());

            // A blank value is seeded with the storage's current region so the list has a
            // selection; a saved choice is left alone.
            if (TextUtils.isEmpty(materialCalculationsRegionPreference.getValue())) {
                materialCalculationsRegionPreference.setValue(materialDataStorage.getCurrentRegionCode());
            }

            materialCalculationsRegionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String currentRegionCode = (String) newValue;
                    materialDataStorage.load(currentRegionCode);
                    return true;
                }
            });
        }
    }
}
