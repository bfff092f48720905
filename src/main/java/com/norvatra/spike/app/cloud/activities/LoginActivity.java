/*
 * Login and sign-up screen that acts as the view for LoginPresenter: the presenter receives user
 * actions and calls back into the LoginUI methods to switch between login and join forms, show
 * progress and report results. The form chosen on start follows the intent's PARAM_FORM_MODE_LOGIN
 * flag, which defaults to login. Sign-up also needs a connected Bluetooth device, whose MAC
 * address and serial number are read here and sent along with the credentials; without them the
 * Bluetooth scan is launched instead. A successful login sets RESULT_OK for whoever started this
 * activity for a result.
 */
package com.norvatra.spike.app.cloud.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norvatra.spike.app.IkeDeviceManagerProvider;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.cloud.fragments.SpikeDialogFragment;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class LoginActivity extends AbstractActivity implements LoginUI {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Intent extra key; when it is missing, isLoginModeRequested treats it as true and the login
     * form is used.
     */
    public static final String PARAM_FORM_MODE_LOGIN = "formModeLogin";

    /**
     * Filled by captureDeviceIdentifiers on each sign-up press; null when no Bluetooth service
     * client exists.
     */
    private String deviceMacAddress;
    private String deviceSerialNumber;

    /**
     * Assigned by ButterKnife.bind in onCreate, so these fields are null before then and cannot be
     * private for the binder to reach them.
     */
    @Bind(R.id.tvErrorMessage)
    TextView mErrorMessage;
    @Bind(R.id.etEmailLogin)
    EditText mEditUserEmail;
    @Bind(R.id.etPassword)
    EditText mEditPassword;
    @Bind(R.id.btnLogin)
    Button mainButton;
    @Bind(R.id.terms_and_conditions_tv)
    TextView termsAndConditionsTv;
    @Bind(R.id.dont_have_an_account_tv)
    TextView joinOrLoginTv;
    @Bind(R.id.privacy_policy_tv)
    TextView privacyPolicyTv;
    @Bind(R.id.terms_of_use_tv)
    TextView termsOfUseTv;

    private SpikeDialogFragment spikeDialogFragment;
    private FragmentManager fragmentManager = getFragmentManager();

    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_login);

        // Must follow setContentView, since the views are looked up in the layout just set.
        ButterKnife.bind(this);

        presenter = new LoginPresenter(SpikeApplication.getEventBus());
        presenter.onCreate(this, savedInstanceState, isLoginModeRequested());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void initialize() {
        initActionBar();
        initCustomFonts();
        joinOrLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onJoinOrLoginButtonPressed();
            }
        });
    }

    @Override
    public void showProgress(int resourceId) {
        // Each call replaces the reference with a new fragment; the message text also serves as
        // the fragment tag.
        spikeDialogFragment = new SpikeDialogFragment();
        spikeDialogFragment.show(fragmentManager, getString(resourceId));
        spikeDialogFragment.setTextOnTextView(getString(resourceId));
    }

    @Override
    public void stopProgress() {
        // The null check covers stopProgress being called before any progress was shown.
        if (spikeDialogFragment != null) {
            spikeDialogFragment.dismiss();
        }
    }

    @Override
    public void showNetworkDialog() {
        Cloud.showNetworkDialog(this);
    }

    @Override
    public void showErrorMessage(int errorMessage) {
        mErrorMessage.setText(errorMessage);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorMessage() {
        mErrorMessage.setVisibility(View.GONE);
    }

    @Override
    public void showLoginSuccessful() {
        // RESULT_OK reaches a caller that used startActivityForResult, such as the upload screen;
        // this method does not finish the activity.
        setResult(RESULT_OK);
        Toast.makeText(getApplicationContext(), getString(R.string.logged_in), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoginError() {
        Toast.makeText(getApplicationContext(), getString(R.string.cloud_error_unknown_host), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSignUpErrorMessage(int errorMessage) {
        Toast errorToast = Toast.makeText(this, getString(errorMessage), Toast.LENGTH_LONG);
        errorToast.show();
    }

    @Override
    public void showAuthenticationError() {
        // Besides showing the message, this dismisses any progress dialog so the user can try
        // again.
        mErrorMessage.setText(getResources().getString(R.string.please_enter_a_valid_username_and_password));
        mErrorMessage.setVisibility(View.VISIBLE);
        if (spikeDialogFragment != null) {
            spikeDialogFragment.dismiss();
        }
    }

    @Override
    public void showLogin() {
        // Login form: the legal links are hidden, the bottom text offers joining, and the main
        // button submits a login.
        termsAndConditionsTv.setVisibility(View.GONE);
        termsOfUseTv.setVisibility(View.GONE);
        privacyPolicyTv.setVisibility(View.GONE);
        joinOrLoginTv.setText(formatJoinOrLoginStr(R.string.dont_have_an_account_, R.string.join));
        mainButton.setText(getString(R.string.login));
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginButtonPressed();
            }
        });
    }

    @Override
    public void showJoin() {
        // Join form: the legal links are shown and the main button submits a sign-up.
        termsAndConditionsTv.setVisibility(View.VISIBLE);
        termsOfUseTv.setVisibility(View.VISIBLE);
        privacyPolicyTv.setVisibility(View.VISIBLE);
        joinOrLoginTv.setText(formatJoinOrLoginStr(R.string.already_a_member, R.string.login));
        mainButton.setText(getString(R.string.cloud_signup_button_label));
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignupButtonPressed();
            }
        });
    }

    @Override
    public void showBluetoothScanIfDeviceNotConnected() {
        // Opens the Bluetooth scan only when the service client is missing or not connected.
        if(!deviceIsConnected()) {
            IntentHelper.launchBluetoothScanActivityForCloudJoin(this);
        }
    }

    private void initActionBar() {
        // The title is re-set with the custom typeface span only when SpikeApplication.isSMP() is
        // true and an action bar exists.
        if (SpikeApplication.isSMP() && getActionBar() != null) {
            SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
            getActionBar().setTitle(s);
        }
    }

    private void initCustomFonts() {
        if (SpikeApplication.isSMP() && getActionBar() != null) {
            SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
            getActionBar().setTitle(s);
        }
    }

    public void OnClickPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pricacy_policy_conditions_url))));
    }

    public void OnClickTermsOfUse() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_conditions_url))));
    }

    public void onLoginButtonPressed() {
        // The email is trimmed and lowercased with Locale.ROOT so the result does not depend on
        // the device language, such as Turkish dotted and dotless i; the password is only trimmed
        // because its case matters.
        String email = mEditUserEmail.getText().toString().trim().toLowerCase(Locale.ROOT);
        String password = mEditPassword.getText().toString().trim();
        presenter.onLoginButtonPressed(email, password);
    }

    public void onSignupButtonPressed() {
        String email = mEditUserEmail.getText().toString().trim().toLowerCase(Locale.ROOT);
        String password = mEditPassword.getText().toString().trim();

        // Identifiers are read again on each press, so a device connected after the screen opened
        // is picked up.
        captureDeviceIdentifiers();

        // Both identifiers must be non-empty and the client still connected; otherwise the user is
        // sent to the Bluetooth scan to connect a device before joining.
        if (ensureDeviceIdentifiersCaptured() && deviceIsConnected()) {
            presenter.onSignupButtonPressed(email, password, deviceSerialNumber, deviceMacAddress);
            Log.d(TAG, "Captured information for cloud user sign up: \n" +
                    "Email: " + email + "\n" +
                    "Device Serial number: " + deviceSerialNumber + "\n" +
                    "Device MAC address: " + deviceMacAddress);
        } else {
            Log.e(TAG, "Unable to complete cloud user join due to failure to capture device identifiers.");
            IntentHelper.launchBluetoothScanActivityForCloudJoin(this);
        }
    }

    /**
     * getDeviceMacAddress returns null when there is no service client, as deviceIsConnected
     * also checks for null.
     */
    private void captureDeviceIdentifiers() {
        deviceMacAddress = getDeviceMacAddress();
        deviceSerialNumber = getDeviceSerialNumber();
    }

    /**
     * Returns false when the application has no service client yet, as well as when the client is
     * not connected.
     */
    private boolean deviceIsConnected() {
        SpikeBluetoothServiceClient spikeBluetoothServiceClient = ((SpikeApplication) this.getApplication()).getSpikeBluetoothServiceClient();
        return spikeBluetoothServiceClient != null && spikeBluetoothServiceClient.isConnected();
    }

    private boolean ensureDeviceIdentifiersCaptured() {
        // An empty string is rejected the same way as null.
        if (deviceMacAddress == null || deviceMacAddress.isEmpty()) {
            Log.e(TAG, "Device MAC address was not captured. Cannot proceed with user sign up.");
            return false;
        }

        if (deviceSerialNumber == null || deviceSerialNumber.isEmpty()) {
            Log.e(TAG, "Device serial number was not captured. Cannot proceed with user sign up.");
            return false;
        }

        return true;
    }

    private String getDeviceSerialNumber() {
        // The cast requires the application object to implement IkeDeviceManagerProvider and
        // throws ClassCastException otherwise.
        return ((IkeDeviceManagerProvider) getApplication()).getIkeDeviceManager().getDeviceSerialNumber();
    }

    private String getDeviceMacAddress() {
        SpikeBluetoothServiceClient spikeBluetoothServiceClient = ((SpikeApplication) getApplication()).getSpikeBluetoothServiceClient();
        return spikeBluetoothServiceClient != null ? spikeBluetoothServiceClient.getDeviceAddress() : null;
    }

    public SpannableString formatJoinOrLoginStr(int normalText, int boldText) {

        ///create a spannable string
        SpannableString joinOrLoginText = new SpannableString(getString(normalText) + " " + getString(boldText));

        // The bold span starts just past the normal text and its separating space and ends at the
        // end of the string. Example: a 10-character normal text and a 4-character bold text give
        // a span from 11 to 15 over a 15-character string.
        joinOrLoginText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), (getString(normalText) + " ").length(),
                (getString(normalText) + " " + getString(boldText)).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return joinOrLoginText;
    }

    private boolean isLoginModeRequested() {
        return getIntent().getBooleanExtra(PARAM_FORM_MODE_LOGIN, true);
    }
}
