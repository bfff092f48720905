/*
 * Tests the settings screen through its PreferenceFragment, found by tag after the main looper has
 * run pending fragment transactions. The unit test changes a ListPreference and reads UnitHelper's
 * output. The logout test signs a user up through ParseUser, fires the logout listener and waits
 * for the current user to clear, then rebuilds the fragment. The preview test opens a second
 * PreferencesActivity from the menu's intent and sets a value through its preference.
 */
package com.norvatra.spike.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.utils.UnitHelper;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The settings screen: the measurement unit, logging out of the cloud stand-in, the preview settings. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Idles first because fragment transactions commit later, so findFragmentByTag can return null
     * right after setup(). It is called again after refreshFragment to get the new fragment.
     */
    private static PreferenceFragment fragment(PreferencesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("preferences-fragment");
    }

    @Test
    public void choosingAUnitChangesHowADistanceIsShown() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListPreference unit = (ListPreference) fragment(activity).findPreference("pref_key_measurement_unit");
        // Before the change, 1 m shows as feet: 3.28 ft is 3 feet and 0.28 × 12 ≈ 3.4 inches,
        // rounded to 3. Spaces are stripped so only digits and unit marks are compared.
        assertEquals("3'3\"", UnitHelper.getLengthForDisplay(1.0).replace(" ", ""));

        // setValue stores the choice; UnitHelper then shows metres with two decimals.
        unit.setValue("Meters");

        assertEquals("1.00m", UnitHelper.getLengthForDisplay(1.0).replace(" ", ""));
        // The summary follows the chosen entry, so it must read the metres label.
        assertEquals(activity.getString(R.string.measurement_unit_meters), unit.getSummary().toString());
    }

    @Test
    public void logOutClearsTheUserAndOffersLogInAgain() throws Exception {
        ParseUser user = new ParseUser();
        // The random part gives each run a fresh username for signUp.
        String email = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret-42");
        user.signUp();
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference logout = fragment(activity).findPreference(activity.getString(R.string.pref_key_logout));
        // While logged in, the logout entry carries the user's email as its summary and the login
        // entry is absent.
        assertEquals(email, logout.getSummary().toString());
        assertNull(fragment(activity).findPreference(activity.getString(R.string.pref_key_login)));

        // Calls the listener directly, so no preference view has to exist.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);

        // Logout may not be done when the listener returns, so the test polls until there is no
        // current user before refreshing.
        TestCaptures.waitFor(() -> ParseUser.getCurrentUser() == null);
        // Rebuilds the preference list; the old fragment would still show the logout entry.
        activity.refreshFragment();
        assertNotNull(fragment(activity).findPreference(activity.getString(R.string.pref_key_login)));
        assertNull(fragment(activity).findPreference(activity.getString(R.string.pref_key_logout)));
    }

    @Test
    public void thePreviewMenuOpensThePreviewSettings() {
        // The menu item is clicked only on an activity started with PARAM_PREVIEW_ALLOWED set.
        Intent allowed = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra(PreferencesActivity.PARAM_PREVIEW_ALLOWED, true);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, allowed).setup().get();

        shadowOf(settings).clickMenuItem(R.id.action_preview_settings);

        Intent started = shadowOf(settings).getNextStartedActivity();
        // The menu's intent opens a second PreferencesActivity showing the preview settings.
        PreferencesActivity preview = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
        EditTextPreference skip = (EditTextPreference) fragment(preview)
                .findPreference(preview.getString(R.string.pref_key_preview_kahu_skip_dist));
        // The text "250" is stored, and laserSkipDistance reads it back as the int 250.
        skip.setText("250");
        assertEquals(250, PreferencesHelper.laserSkipDistance(preview));
    }
}
