package com.norvatra.spikebluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.norvatra.spikebluetooth.client.SimpleSpikeBluetoothServiceListener;
import com.norvatra.spikebluetooth.client.SpikeBluetoothServiceClient;
import com.norvatra.spikebluetooth.devices.SpikeDevice;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The BLE library against the stand-in laser: the Spike V1 protocol, which the app's tests do not reach. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpikeBluetoothServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Filled by the distance listener, which runs while the looper is idled.
     */
    private final List<Double> mDistances = new ArrayList<>();
    private SpikeDevice mDevice;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void spikeV1GivesItsSerialAndStartsItsLaserThroughTheCommandHandshake() {
        shadowOf(((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        StandInLaserDevice laser = new StandInLaserDevice(mContext, StandInLaserDevice.Model.SPIKE,
                "00:11:22:33:44:55", "Laser");
        // The serial set here is what getSerialNumber must report after the connection.
        laser.setDeviceInfo("BL0042", "1.0", "A", "1.0");
        laser.powerOn();
        SpikeBluetoothServiceClient client = new SpikeBluetoothServiceClient(mContext);
        // Registered before connectDevice, so the connection callback has a listener to reach.
        client.registerListener(new SimpleSpikeBluetoothServiceListener() {
            @Override
            public void onDeviceConnected(SpikeDevice spikeDevice) {
                mDevice = spikeDevice;
                mDevice.register(new SpikeDevice.DistanceListener() {
                    @Override
                    public void onSpikeDistanceChanged(double distance, long signal, int status) {
                        mDistances.add(distance);
                    }
                });
            }
        });
        // Lets work posted while the client was created run before connecting.
        idle(100);
        client.connectDevice(laser.getAddress());
        idle(2000);
        // Still null after 2000 ms simulated means onDeviceConnected never ran.
        assertNotNull(mDevice);
        assertEquals("BL0042", mDevice.getSerialNumber());
        // Aimed before startLaser, so the first distances reported carry 12.345.
        laser.aimAt(12.345);
        idle(1500);

        mDevice.startLaser();
        idle(1500);
        assertTrue(laser.isLaserOn());
        // The last reported distance must equal the aimed one; if none was reported, get(-1)
        // throws.
        assertEquals(12.345, mDistances.get(mDistances.size() - 1), 1e-9);
    }
}
