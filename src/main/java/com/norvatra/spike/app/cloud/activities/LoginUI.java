/*
 * Callbacks LoginPresenter uses to drive the login and sign-up screen; the int arguments it passes
 * are string resource ids such as R.string.signing_up.
 */
package com.norvatra.spike.app.cloud.activities;

public interface LoginUI {

    void initialize();

	void showLogin();

	void showJoin();

	void showErrorMessage(int message);

	void hideErrorMessage();

	void showLoginError();

	void showSignUpErrorMessage(int messageResId);

	void showProgress(int message);

	void stopProgress();

	void showLoginSuccessful();

	void finish();

	void showNetworkDialog();

	void showAuthenticationError();

	void showBluetoothScanIfDeviceNotConnected();
}
