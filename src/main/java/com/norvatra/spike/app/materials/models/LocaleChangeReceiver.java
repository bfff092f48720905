/*
 * A broadcast receiver that reloads the shared material storage whenever it fires. It uses the
 * region code saved in the app's default shared preferences.
 */
package com.norvatra.spike.app.materials.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvatra.spike.app.R;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final MaterialDataStorage materialStorage = MaterialDataStorageProvider.getInstance();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If no region has been saved, the lookup returns null, and that null is passed to load
        // unchanged.
        materialStorage.load(sharedPreferences.getString(context.getString(R.string.pref_key_material_calc_region), null));
    }
}
