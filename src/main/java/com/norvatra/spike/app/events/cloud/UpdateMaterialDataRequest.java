/*
 * Refreshes the material calculator data from remote storage at most once every two days. The time
 * of the last refresh is kept in the default shared preferences. When the period has passed, the
 * data fetched by RemoteStorage goes to the MaterialDataStorageProvider singleton and the
 * timestamp is rewritten; otherwise nothing happens. The request yields no result and builds no
 * response objects.
 */
package com.norvatra.spike.app.events.cloud;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class UpdateMaterialDataRequest extends AbstractBusRequest<Void> {

    private static final String TAG = UpdateMaterialDataRequest.class.getSimpleName();

    /**
     * Equals 172,800,000 ms, which fits in an int before widening to long.
     */
    private static final long DATA_UPDATE_PERIOD_MILLIS = 2 * 24 * 60 * 60 * 1000; //2 days

    @Override
    protected Void executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        //check for updates once per 2 days
        Context context = SpikeApplication.getAppContext();
        String lastUpdateTimeKey = context.getString(R.string.pref_key_material_calc_last_update);
        // A missing key reads as 0, so the first run always sees an elapsed time far above the
        // period and refreshes.
        long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(lastUpdateTimeKey, 0);

        long timeSinceLastUpdate = (System.currentTimeMillis() - lastUpdateTime);

        Log.d(TAG, "Time since last materials update: " + timeSinceLastUpdate);

        // A negative value means the stored time lies in the future, for example after the device
        // clock was set back. It also triggers a refresh, so the check cannot stay blocked: a
        // stored time 1,000 ms ahead of now gives -1,000 and refreshes.
        if (timeSinceLastUpdate >= DATA_UPDATE_PERIOD_MILLIS || (timeSinceLastUpdate < 0)) {
            JsonArray materialData = remoteStorage.getMaterialCalculatorData();
            MaterialDataStorageProvider.getInstance().update(materialData);

            // The timestamp is written only after the fetch and the update succeed, so a failure
            // leaves the old value and the next request tries again. commit writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putLong(lastUpdateTimeKey, System.currentTimeMillis()).commit();

            Log.d(TAG, "Materials updated");
        }

        return null;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Void resultData) {
        return null;
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception exception) {
        return null;
    }
}
