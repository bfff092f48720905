package com.norvatra.spikebluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norvatra.spikebluetooth.client.SimpleSpikeBluetoothServiceListener;
import com.norvatra.spikebluetooth.client.SpikeBluetoothServiceClient;
import com.norvatra.spikebluetooth.devices.SpikeDevice;
import com.norvatra.spikebluetooth.devices.SpikeDeviceType;
import com.norvatra.spikebluetooth.scanning.SpikeScanManager;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The BLE library against the stand-in laser: scan, connect, the two protocols, a link loss. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpikeBluetoothServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    private final List<Double> mDistances = new ArrayList<>();
    private SpikeDevice mDevice;

    @Before
    public void setUp() {
        shadowOf(((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private StandInLaserDevice connect(StandInLaserDevice.Model model) {
        StandInLaserDevice laser = new StandInLaserDevice(mContext, model, "00:11:22:33:44:55", "Laser");
        laser.powerOn();
        SpikeBluetoothServiceClient client = new SpikeBluetoothServiceClient(mContext);
        client.registerListener(new SimpleSpikeBluetoothServiceListener() {
            @Override
            public void onDeviceConnected(SpikeDevice spikeDevice) {
                mEvents.add("connected");
                mDevice = spikeDevice;
                mDevice.register(new SpikeDevice.DistanceListener() {
                    @Override
                    public void onSpikeDistanceChanged(double distance, long signal, int status) {
                        mDistances.add(distance);
                    }
                });
            }

            @Override
            public void onDeviceDisconnected(SpikeDevice spikeDevice) {
                mEvents.add("disconnected");
            }

            @Override
            public void onDeviceErrorUnknown(int errorCode) {
                mEvents.add("error " + errorCode);
            }
        });
        idle(100);
        client.connectDevice(laser.getAddress());
        idle(2000);
        assertNotNull(mDevice);
        return laser;
    }

    @Test
    public void scanFindsTheAdvertisedLaser() {
        StandInLaserDevice laser = new StandInLaserDevice(mContext, StandInLaserDevice.Model.KAHU,
                "00:11:22:33:44:66", "Kahu");
        laser.powerOn();
        final List<BluetoothDevice> found = new ArrayList<>();
        SpikeScanManager.SpikeScanCallback callback = new SpikeScanManager.SpikeScanCallback() {
            @Override
            public void onScanResult(int callbackType, BluetoothDevice device, int rssi) {
                found.add(device);
            }
        };
        SpikeScanManager scanManager = new SpikeScanManager(
                ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());

        scanManager.scanForSpikeDeviceTypes(new SpikeDeviceType[]{SpikeDeviceType.POPEYE}, callback);
        idle(1500);
        assertTrue(found.isEmpty());

        scanManager.scanForSpikeDeviceTypes(new SpikeDeviceType[]{SpikeDeviceType.KAHU}, callback);
        idle(1500);
        assertEquals("00:11:22:33:44:66", found.get(0).getAddress());
    }

    @Test
    public void popeyeStreamsDistancesOnceTheLaserRuns() {
        StandInLaserDevice laser = connect(StandInLaserDevice.Model.POPEYE);
        laser.aimAt(3.21);
        idle(500);
        assertTrue(mDistances.isEmpty());

        mDevice.startLaser();
        idle(500);
        assertTrue(laser.isLaserOn());
        assertEquals(3.21, mDistances.get(mDistances.size() - 1), 1e-9);
    }

    @Test
    public void spikeV1StartsItsLaserThroughTheCommandHandshake() {
        StandInLaserDevice laser = connect(StandInLaserDevice.Model.SPIKE);
        laser.aimAt(12.345);
        idle(1500);

        mDevice.startLaser();
        idle(1500);
        assertTrue(laser.isLaserOn());
        assertEquals(12.345, mDistances.get(mDistances.size() - 1), 1e-9);
    }

    @Test
    public void aLostLinkIsReportedOnceAsADisconnect() {
        StandInLaserDevice laser = connect(StandInLaserDevice.Model.POPEYE);

        laser.powerOff();
        idle(500);

        assertEquals("[connected, disconnected]", mEvents.toString());
    }
}
