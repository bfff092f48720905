/*
 * Shows the app version and the connected device's hardware, firmware, software and serial
 * details, and offers a hidden override for unsupported devices. onCreate registers on the event
 * bus and sets up the views. Each onResume posts a device info read request, and the matching
 * change event later fills in the info text. Tapping the about image opens a masked code dialog,
 * but only while the override is off. A code that matches the reference saves the override and
 * closes the screen. Up and back both go to the parent activity.
 */
package com.norvatra.spike.app.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.DeviceInfo;
import com.norvatra.spike.app.connection.events.SpikeDeviceInfoChangeEvent;
import com.norvatra.spike.app.connection.events.SpikeDeviceInfoReadRequest;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class AboutDeviceActivity extends AbstractActivity {

    public static final String TAG = "AboutDeviceActivity";

    /**
     * Kept so the anonymous dialog listener can pass the activity to PreferencesHelper, since
     * inside the listener this means the listener itself.
     */
    private Context mContext;
    /**
     * Text typed into the override dialog, captured when the positive button is pressed and then
     * checked by inputCodeMatchesReference.
     */
    private String mInputCode;
    private String mReferenceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //unsupported device code
        mReferenceCode = "SPIKE18";

        mContext = this;
        setContentView(R.layout.activity_about_device);
        // Registering here lets onEventMainThread receive device info events. onDestroy
        // unregisters, so the two calls must stay paired across the lifecycle.
        SpikeApplication.getEventBus().register(this);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run after setContentView, because it looks up the about image in the inflated
        // layout.
        setUpSpikeImageForUnsupportedDeviceAlert();
        initAppVersionText();
        initCustomFonts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting on every resume refreshes the details whenever the user returns to the screen.
        // The reply arrives later as a SpikeDeviceInfoChangeEvent.
        requestDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpikeApplication.getEventBus().unregister(this);
    }

    public void initCustomFonts() {
        // The custom title font is applied only on SMP builds that have an action bar; otherwise
        // the default title is kept.
        if (getActionBar() == null || !SpikeApplication.isSMP()) {
            return;
        }

        SpannableString spannedText = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
        getActionBar().setTitle(spannedText);
    }

    private void setUpSpikeImageForUnsupportedDeviceAlert() {
        //don't set up dialog if override already enabled
        if (!PreferencesHelper.unsupportedDeviceOverrideEnabled(this)) {
            // Once the override is stored the image is left unclickable, so the dialog cannot be
            // reached again.
            ImageView aboutImage = (ImageView) findViewById(R.id.aboutImage);
            aboutImage.setClickable(true);
            aboutImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEnableUnsupportedDeviceAlert();
                }
            });
        }
    }

    private void initAppVersionText() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup failed, the version view keeps whatever the layout defines.
        if (pInfo == null) {
            return;
        }

        // Example: versionName 2.4 and versionCode 57 give 2.4(57).
        String versionText = pInfo.versionName + "(" + pInfo.versionCode + ")";
        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        versionTextView.setText(versionText);
    }

    private void showEnableUnsupportedDeviceAlert() {
        View alertView = inflateUnsupportedDeviceAlertLayout();
        final EditText codeEditText = (EditText) alertView.findViewById(R.id.alert_unsupported_device_code_input);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.alert_unsupported_device_support_title));
        // The password variation masks the typed code on screen.
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alertDialogBuilder.setView(alertView);
        alertDialogBuilder.setPositiveButton(getString(R.string.alert_unsupported_device_support_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //get input code
                mInputCode = codeEditText.getText().toString();
                //compare input code with reference
                if (inputCodeMatchesReference()) {
                    //start app and enable ability to use unsupported device
                    PreferencesHelper.setUnsupportedDeviceOverrideEnabled(mContext);
                    showOverrideToastSuccess();
                    finish();
                } else {
                    //display toast unsuccessful, with try again
                    showOverrideToastFailure();

                }
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.alert_unsupported_device_support_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                // Cancelling only closes the dialog; nothing is stored and the image stays
                // clickable for another try.
                d.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    private View inflateUnsupportedDeviceAlertLayout() {
        LayoutInflater li = getLayoutInflater();
        return li.inflate(R.layout.alert_unsupported_device_override, null);
    }

    private boolean inputCodeMatchesReference() {
        // The comparison ignores case, so the reference typed in lower case also matches.
        // mInputCode is set from the field's text just before this call.
        return mInputCode.equalsIgnoreCase(mReferenceCode);
    }

    private void showOverrideToastSuccess() {
        Toast.makeText(this, getString(R.string.toast_unsupported_device_override_success), Toast.LENGTH_LONG).show();
    }

    private void showOverrideToastFailure() {
        Toast.makeText(this, getString(R.string.toast_unsupported_device_override_failure), Toast.LENGTH_LONG).show();
    }

    private void requestDeviceInfo() {
        SpikeApplication.getEventBus().post(new SpikeDeviceInfoReadRequest());
    }

    /**
     * Receives the bus reply to requestDeviceInfo and displays it; the registration in onCreate is
     * what routes the event here.
     */
    public void onEventMainThread(SpikeDeviceInfoChangeEvent event) {
        DeviceInfo deviceInfo = event.getDeviceInfo();
        updateDeviceInfo(deviceInfo);
    }

    private void updateDeviceInfo(DeviceInfo deviceInfo) {
        TextView deviceInfoTextView = (TextView) findViewById(R.id.deviceInfoTextView);
        // Every line after the first starts with a space, because each separator is a newline
        // followed by a space.
        deviceInfoTextView.setText(String.format("Hardware Version: %s\n " +
                        "Firmware Version: %s\n " +
                        "Software Version: %s\n " +
                        "Serial number: %s",
                deviceInfo.getHardwareVersion(),
                deviceInfo.getFirmwareVersion(),
                deviceInfo.getSoftwareVersion(),
                deviceInfo.getSerialNumber()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_about_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_licensing_webview:
                // Opens the licence page, whose address comes from a string resource, in the
                // in-app web view.
                IntentHelper.launchInternalWebView(this, getString(R.string.license_url));
                return true;

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up and goes to the parent activity instead of just closing this one.
        NavUtils.navigateUpFromSameTask(this);
    }
}
