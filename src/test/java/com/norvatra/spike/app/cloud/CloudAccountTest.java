/*
 * Runs account flows against the Parse server: signing up from the login form while a laser is
 * connected, signing up with an email that is already taken, the login form's reaction to login
 * outcomes, a session ended on the server, and recording the locale. Each test gets a fresh
 * account from newEmail or signUpAndLogIn, so usernames never collide between tests. Requests run
 * synchronously through CloudTestSupport.run, and most checks then read the ParseUser those
 * requests leave as the current user. Where a form must react to a response, the main looper is
 * idled before anything is asserted.
 */
package com.norvatra.spike.app.cloud;

import static com.norvatra.spike.app.TestCaptures.waitFor;
import static com.norvatra.spike.app.cloud.CloudTestSupport.PASSWORD;
import static com.norvatra.spike.app.cloud.CloudTestSupport.newEmail;
import static com.norvatra.spike.app.cloud.CloudTestSupport.run;
import static com.norvatra.spike.app.cloud.CloudTestSupport.signUpAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.activities.LoginActivity;
import com.norvatra.spike.app.events.cloud.CloudLocaleUpdateRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginFailureResponse;
import com.norvatra.spike.app.events.cloud.CloudLoginRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginSuccessResponse;
import com.norvatra.spike.app.events.cloud.CloudSignupFailureResponse;
import com.norvatra.spike.app.events.cloud.CloudSignupRequest;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersFailureResponse;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersRequest;
import com.parse.ParseException;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;

/** Accounts on the Parse stand-in: joining with the laser, the login form, log-out, the locale. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    /**
     * The same address goes to the StandInLaserDevice and to connectDevice, and the test later
     * expects it stored on the user as macAddress.
     */
    private static final String LASER_ADDRESS = "00:11:22:33:44:55";

    @Test
    public void joiningFromTheFormRecordsTheConnectedLaserAndLogsIn() throws Exception {
        SpikeApplication app = (SpikeApplication) RuntimeEnvironment.getApplication();
        // The adapter is enabled and the looper idled briefly before the laser is powered on, so
        // that connectDevice has a working adapter to use.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        new StandInLaserDevice(app, StandInLaserDevice.Model.POPEYE, LASER_ADDRESS, "Laser").powerOn();
        app.getSpikeBluetoothServiceClient().connectDevice(LASER_ADDRESS);
        // idleFor advances Robolectric's main-looper clock by two seconds instead of sleeping,
        // which gives the connection time to complete before the form is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        String email = newEmail();
        // Passing false for PARAM_FORM_MODE_LOGIN opens the form for joining;
        // CloudIntroActivityTest shows the login path passing true.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra(LoginActivity.PARAM_FORM_MODE_LOGIN, false)).setup().get();
        ((EditText) form.findViewById(R.id.etEmailLogin)).setText(email);
        ((EditText) form.findViewById(R.id.etPassword)).setText(PASSWORD);

        // The disconnect is in finally, so a failed click or a timeout in waitFor still releases
        // the laser connection.
        try {
            form.findViewById(R.id.btnLogin).performClick();
            // The form finishes only after its signup and login are done, so waiting for
            // isFinishing waits for the whole join.
            waitFor(form::isFinishing);
        } finally {
            app.getSpikeBluetoothServiceClient().disconnectDevice();
        }

        // The serial number and MAC address are not typed into the form; they come from the
        // connected laser. A POPEYE StandInLaserDevice with no info set reports SN0001, which
        // LaserConnectionTest also expects.
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getUsername());
        assertEquals("SN0001", user.getString("serialNumber"));
        assertEquals(LASER_ADDRESS, user.getString("macAddress"));
    }

    @Test
    public void joiningWithATakenEmailSaysSo() {
        // The first signup registers the email, so the second CloudSignupRequest with the same
        // email must fail.
        String email = signUpAndLogIn();

        Exception failure = run(new CloudSignupRequest(email, PASSWORD, "SPK-0043", "00:11:22:33:44:56"),
                CloudSignupFailureResponse.class).getException();

        // The cast relies on the failure response carrying a ParseException. ParseErrorMessage
        // turns its code and message into USERNAME_TAKEN.
        ParseException parseFailure = (ParseException) failure;
        assertEquals(ParseErrorMessage.USERNAME_TAKEN,
                ParseErrorMessage.getErrorForCodeOrMessage(parseFailure.getCode(), parseFailure.getMessage()));
    }

    @Test
    public void theLoginFormReturnsOkToTheCloudJobThatOpenedIt() {
        String email = signUpAndLogIn();
        // The form is built with no extras and is never clicked. It has to react to the
        // CloudLoginSuccessResponse that run posts on the app's bus.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();

        run(new CloudLoginRequest(email, PASSWORD), CloudLoginSuccessResponse.class);
        // idle runs the pending main-looper work so that the form has handled the response before
        // the asserts check its result code.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aWrongPasswordShowsItsMessageOnTheLoginForm() {
        String email = signUpAndLogIn();
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The login is attempted with the password "wrong" to make it fail.
        run(new CloudLoginRequest(email, "wrong"), CloudLoginFailureResponse.class);
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = form.findViewById(R.id.tvErrorMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(form.getString(R.string.please_enter_a_valid_username_and_password), message.getText().toString());
        // A failed login leaves the form open with tvErrorMessage visible; a successful one
        // finishes the form with RESULT_OK.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aSessionEndedOnTheServerLogsTheUserOut() throws Exception {
        signUpAndLogIn();
        // Ending the session directly on the server, outside the SDK, leaves the client holding a
        // token the server no longer accepts.
        endSessionOnTheServer(ParseUser.getCurrentUser().getSessionToken());

        // The folder listing fails because its session is gone. The current user may be cleared
        // after run returns, which is why waitFor is used.
        run(new ListCloudFoldersRequest(), ListCloudFoldersFailureResponse.class);

        waitFor(() -> ParseUser.getCurrentUser() == null);
    }

    @Test
    public void theLocaleInUseIsRecordedForTheUser() throws Exception {
        signUpAndLogIn();

        // A null expected type makes run return without looking for a response. The result is read
        // back from the server instead.
        run(new CloudLocaleUpdateRequest(new Locale("en", "NZ")), null);

        // fetch reloads the user from the server, so this checks the stored value rather than a
        // local copy. Locale en, NZ is expected as the tag en-NZ.
        assertEquals("en-NZ", ParseUser.getCurrentUser().fetch().getString("locale"));
    }

    /**
     * Calls the Parse REST logout endpoint with the app's id, client key and the given session
     * token. The URL is built by appending "logout" to parse_server_url, so that resource must end
     * with a slash.
     */
    private static void endSessionOnTheServer(String sessionToken) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpURLConnection logout = (HttpURLConnection) new URL(
                context.getString(R.string.parse_server_url) + "logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_application_id));
        logout.setRequestProperty("X-Parse-Client-Key", context.getString(R.string.parse_client_key));
        logout.setRequestProperty("X-Parse-Session-Token", sessionToken);
        // getResponseCode sends the request and waits for the answer; 200 shows the server
        // accepted the logout.
        assertEquals(200, logout.getResponseCode());
    }
}
