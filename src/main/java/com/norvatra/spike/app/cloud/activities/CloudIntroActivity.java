/*
 * Intro screen that offers two routes into the cloud, logging in or joining, and closes itself
 * before either one. Joining goes straight to the login screen with the flag false when a
 * Bluetooth device is connected, and otherwise to a Bluetooth scan for joining the cloud. The
 * action bar title gets the custom typeface on creation.
 */
package com.norvatra.spike.app.cloud.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class CloudIntroActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_intro);

		initCustomFonts();
	}

  public void initCustomFonts() {
    if ((getActionBar() != null) && SpikeApplication.isSMP()) {
      SpannableString customFont =
          TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
      getActionBar().setTitle(customFont);
    }
  }

	/**
	 * Passes true to launchLogin, whereas the join path passes false.
	 */
	public void gotologin(View view) {
		finish();
		IntentHelper.launchLogin(this, true);
	}
	
	public void gotojoin(View view) {
        finish();
		if (deviceIsConnected()) {
			IntentHelper.launchLogin(this, false);
		} else {
			IntentHelper.launchBluetoothScanActivityForCloudJoin(this);
		}
	}
	
    private boolean deviceIsConnected() {
        SpikeApplication spikeApplication = (SpikeApplication) getApplication();
        SpikeBluetoothServiceClient spikeBluetoothServiceClient = spikeApplication.getSpikeBluetoothServiceClient();
        // A missing service client counts as not connected, which sends join to the Bluetooth
        // scan.
        return (spikeBluetoothServiceClient != null && spikeBluetoothServiceClient.isConnected());
    }
}
