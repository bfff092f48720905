/*
 * Drives the login and sign-up screen: button handlers validate the email and password, show
 * progress on the LoginUI and post cloud login or sign-up requests on the event bus. The
 * onEventMainThread handlers then turn the matching success and failure events into UI updates.
 * onCreate must run first, since it sets the UI reference and registers for events, and onDestroy
 * unregisters. A successful sign-up chains straight into a login with the same credentials, and a
 * successful login posts a locale update, plus a subscription update when isSMP is true, before
 * finishing the UI.
 */
package com.norvatra.spike.app.cloud.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.cloud.ParseErrorMessage;
import com.norvatra.spike.app.events.cloud.CloudConnectionException;
import com.norvatra.spike.app.events.cloud.CloudLocaleUpdateRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginFailureResponse;
import com.norvatra.spike.app.events.cloud.CloudLoginRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginSuccessResponse;
import com.norvatra.spike.app.events.cloud.CloudSignupFailureResponse;
import com.norvatra.spike.app.events.cloud.CloudSignupRequest;
import com.norvatra.spike.app.events.cloud.CloudSignupSuccessResponse;
import com.norvatra.spike.app.events.cloud.UpdateSubscriptionRequest;
import com.parse.ParseException;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Pattern;

public class LoginPresenter {

	private static enum LoginMode {
		JOIN_MODE, LOGIN_MODE
	}

	private final String TAG = LoginPresenter.class.getSimpleName();

	private final IEventBus eventBus;

	/**
	 * Held weakly so the presenter does not keep the screen alive; every handler reads it once and
	 * skips UI work when it has been cleared.
	 */
	WeakReference<LoginUI> ui;

	private LoginMode loginMode;

	public LoginPresenter(IEventBus eventBus) {
		this.eventBus = eventBus;
	}

	public LoginPresenter onCreate(LoginUI ui, Bundle savedInstanceState, boolean loginMode) {
		this.ui = new WeakReference<LoginUI>(ui);
		// A true flag picks the login form, false the join (sign-up) form.
		this.loginMode = loginMode ? LoginMode.LOGIN_MODE : LoginMode.JOIN_MODE;

		ui.initialize();
		updateUIDisplayMode(this.loginMode, ui);
		// Events reach the handlers only from here on, after the UI has been initialized and given
		// its mode.
		eventBus.register(this);
		return this;
	}

	public void onDestroy() {
		eventBus.unregister(this);
	}

	public void onLoginButtonPressed(String username, String password) {
		LoginUI ui = this.ui.get();
		if (ui != null) {
			// Same check as sign-up: the username must match EMAIL_ADDRESS and the password must
			// be non-empty, otherwise nothing is posted.
			if (isUserCredentialsValid(username, password)) {
				ui.showProgress(R.string.authenticating_);
				logUserIn(username, password);
			} else {
				ui.showErrorMessage(R.string.please_enter_a_valid_username_and_password);
			}
		}
	}

	public void onSignupButtonPressed(String username, String password, String deviceSerialNumber, String deviceMacAddress) {
		LoginUI ui = this.ui.get();
		if (ui != null) {
			if (isUserCredentialsValid(username, password)) {
				ui.showProgress(R.string.signing_up);
				signUserUp(username, password, deviceSerialNumber, deviceMacAddress);
			} else {
				ui.showErrorMessage(R.string.please_enter_a_valid_username_and_password);
			}
		}
	}

	public void onJoinOrLoginButtonPressed() {
		loginMode = (loginMode == LoginMode.LOGIN_MODE ? LoginMode.JOIN_MODE : LoginMode.LOGIN_MODE);
		updateUIDisplayMode(loginMode);
	}

	private void updateUIDisplayMode(LoginMode loginMode) {
		LoginUI ui = this.ui.get();
		if (ui != null) {
			updateUIDisplayMode(loginMode, ui);
		}
	}

	private void updateUIDisplayMode(LoginMode loginMode, LoginUI ui) {
		if (loginMode == LoginMode.LOGIN_MODE) {
			ui.showLogin();
		} else {
			// Join mode also asks the UI for a Bluetooth scan when no device is connected, before
			// showing the join form.
			ui.showBluetoothScanIfDeviceNotConnected();
			ui.showJoin();
		}
		// Clears any validation error left over from the previous mode.
		ui.hideErrorMessage();
	}

	private boolean isUserCredentialsValid(String username, String password) {
		return isValidEmail(username) && !TextUtils.isEmpty(password);
	}

	private void logUserIn(String username, String password) {
		eventBus.post(new CloudLoginRequest(username, password));
	}

	public void onEventMainThread(CloudLoginSuccessResponse event) {
		LoginUI ui = this.ui.get();
		// A success event without a user is ignored, so any progress indicator stays as it is.
		if (event.getParseUser() != null && ui != null) {
			ui.showLoginSuccessful();
			eventBus.post(new CloudLocaleUpdateRequest(Locale.getDefault()));
			
			if(SpikeApplication.isSMP()) {
				eventBus.post(new UpdateSubscriptionRequest());
			}

			ui.finish();
		}
	}

	public void onEventMainThread(CloudLoginFailureResponse event) {
		LoginUI ui = this.ui.get();
		Exception exception = event.getException();
		// Logged before the UI check, so failures are recorded even after the screen is gone;
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(exception.getLocalizedMessage()));

		if (ui != null) {
			ui.stopProgress();
			if (exception instanceof CloudConnectionException) {
				ui.showNetworkDialog();
			} else {

				if (exception.getLocalizedMessage() != null && exception.getLocalizedMessage().contains("UnknownHostException")) {
					ui.showLoginError();
				}

				ui.showAuthenticationError();
			}
		}
	}

	private void signUserUp(String username, String password, String deviceSerialNumber, String deviceMacAddress) {
		eventBus.post(new CloudSignupRequest(username, password, deviceSerialNumber, deviceMacAddress));
	}

	public void onEventMainThread(CloudSignupSuccessResponse event) {
		LoginUI ui = this.ui.get();
		if (ui != null) {
			// Swaps the sign-up progress for the authenticating one and logs in with the
			// credentials carried on the success event.
			ui.stopProgress();
			ui.showProgress(R.string.authenticating_);
			logUserIn(event.getUserName(), event.getUserPassword());
		}
	}

	public void onEventMainThread(CloudSignupFailureResponse event) {
		LoginUI ui = this.ui.get();
		Exception exception = event.getException();

		if (exception instanceof CloudConnectionException) {
			if (ui != null) {
				ui.stopProgress();
				ui.showNetworkDialog();
			}
		} else {
			ParseException parseException = (com.parse.ParseException) exception;
			ParseErrorMessage errorMessage = null;
			// ParseErrorMessage picks a message from the Parse error code and message; when it
			// returns null, progress stops but nothing is shown.
			if (parseException != null) {
				Log.e(TAG, "Signup error from Parse " + parseException.getCode() + ": " + parseException.getLocalizedMessage());
				errorMessage = ParseErrorMessage.getErrorForCodeOrMessage(parseException.getCode(), parseException.getMessage());
			}
			if (ui != null) {
				ui.stopProgress();
				if (errorMessage != null) {
					ui.showSignUpErrorMessage(errorMessage.getResId());
				}
			}
		}

	}

	public final static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Whole-string match: 1 to 256 characters of letters, digits and + . _ % - before the @, then
	 * a host label starting with a letter or digit, then one or more labels that each start with a
	 * dot and a letter or digit.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern
		.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

}
