/*
 * Runs a bound Android service that owns one SpikeBluetoothServiceClient and registers it while
 * anything is bound. Binding or rebinding registers the client and cancels any pending unregister,
 * while unbinding schedules an unregister three minutes later on mHandler. onDestroy unregisters
 * the client if it is still registered, then unbinds it. mRegistered tracks whether the client is
 * registered so register and unregister are not repeated.
 */
package com.norvatra.spike.app.connection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;

public class SpikeConnectionService extends Service {
    private static final String TAG = SpikeConnectionService.class.getSimpleName();

    /**
     * 60 * 3 * 1000 = 180000 ms, so the client is unregistered three minutes after the last
     * unbind.
     */
    private final static int UNREGISTER_TIME_MS = 60 * 3 * 1000;

    private static final String CHANNEL_ID = "channelId";
    /**
     * Static and incremented on each start command, so each startForeground call in the process
     * uses a new id.
     */
    private static int mNotificationId = 1;

    private Handler mHandler;

    private IEventBus mEventBus;
    private IBinder mBinder;
    private SpikeBluetoothServiceClient mBluetoothServiceClient;

    private boolean mRegistered;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Uses the looper of the thread running onCreate, which is the main thread, so the
        // unregister timeout runs there.
        mHandler = new Handler();
        mBinder = new SpikeConnectionBinder();
        // Get EventBus
        mEventBus = SpikeApplication.getEventBus();

        mBluetoothServiceClient = new SpikeBluetoothServiceClient(this, mEventBus);
        mRegistered = false;

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel: ");

        // Notification channels exist only from Android O, which is also the only case in which
        // onStartCommand posts a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.product_name);
            String description = getString(R.string.product_name);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Starting");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_logo)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setAutoCancel(true);

            // Runs the service in the foreground, with its notification on the channel created in
            // onCreate.
            startForeground(mNotificationId++, builder.build());
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Stopping");
        if (mRegistered) {
            mBluetoothServiceClient.unregister();
            mRegistered = false;
        }
        mBluetoothServiceClient.unbind();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Binding");
        // Removes every pending task on mHandler, which cancels an unregister scheduled by an
        // earlier unbind.
        mHandler.removeCallbacksAndMessages(null);

        mBluetoothServiceClient.register();
        mRegistered = true;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "Rebinding");

        mHandler.removeCallbacksAndMessages(null);

        // Skips registering again when the timeout has not yet fired and the client is still
        // registered.
        if (!mRegistered) {
            mBluetoothServiceClient.register();
            mRegistered = true;
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Unbinding");

        startUnregisterTimeout();

        // Returning true makes the system call onRebind, rather than onBind, for later binds.
        return true;
    }


    /**
     * Starts a timeout after which the Spike client is unregistered.
     */
    private void startUnregisterTimeout() {
        Log.d(TAG, "Unregistering Spike in " + UNREGISTER_TIME_MS / 1000 + " s");

        /*
        If rebind() occurs before the timer, callbacks and messages are removed.
         */
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothServiceClient.unregister();
                // Cleared so that onRebind registers again and onDestroy skips a second
                // unregister.
                mRegistered = false;

                Log.d(TAG, "Unregistered");

            }
        }, UNREGISTER_TIME_MS);
    }

    private SpikeBluetoothServiceClient getSpikeBluetoothServiceClient() {
        return mBluetoothServiceClient;
    }

    /**
     * onBind returns this to bound callers so they can reach the client instance.
     */
    public class SpikeConnectionBinder extends Binder {

        public SpikeBluetoothServiceClient getSpikeBluetoothServiceClient() {
            return SpikeConnectionService.this.getSpikeBluetoothServiceClient();
        }
    }

}
