/*
 * Checks two paths in the About screen. The licensing menu item starts WebViewActivity, whose web
 * view must load the licence URL resource. Tapping the About image opens a code dialog, and its
 * positive button decides whether the unsupported-device override is stored. enterCode drives that
 * dialog; the second test calls it twice on one activity, so the failed try must leave the screen
 * open for the next.
 */
package com.norvatra.spike.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** About: the licence page in the in-app web view, and the unsupported-device code. */
@RunWith(RobolectricTestRunner.class)
public class AboutDeviceActivityTest {

    @Test
    public void theLicenceMenuOpensTheWebViewOnTheLicencePage() {
        AboutDeviceActivity about = Robolectric.buildActivity(AboutDeviceActivity.class).setup().get();

        // The shadow records the intent the menu handler starts instead of launching it, so the
        // next line can read it.
        shadowOf(about).clickMenuItem(R.id.action_show_licensing_webview);

        Intent started = shadowOf(about).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Takes the web view as the first child of the content frame, which holds only while the
        // activity sets the web view directly as its content.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.license_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theCodeDialogRefusesAnEmptyCodeAndAcceptsTheRightOne() {
        AboutDeviceActivity about = Robolectric.buildActivity(AboutDeviceActivity.class).setup().get();

        // An empty code must give the failure toast, leave the override off and keep the activity
        // open for another attempt.
        enterCode(about, "");
        assertEquals(about.getString(R.string.toast_unsupported_device_override_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesHelper.unsupportedDeviceOverrideEnabled(about));
        assertFalse(about.isFinishing());

        // The accepted code turns the stored override on and closes the About screen.
        enterCode(about, "spike18");
        assertEquals(about.getString(R.string.toast_unsupported_device_override_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesHelper.unsupportedDeviceOverrideEnabled(about));
        assertTrue(about.isFinishing());
    }

    private static void enterCode(AboutDeviceActivity about, String code) {
        about.findViewById(R.id.aboutImage).performClick();
        // Each image click shows a new dialog; getLatestAlertDialog returns the one just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alert_unsupported_device_code_input)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted, so the toast and the preference are set before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
