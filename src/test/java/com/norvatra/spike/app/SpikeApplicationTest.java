package com.norvatra.spike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvatra.spike.app.models.DeviceCalibration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program start: one bus, the opened capture database, the bound laser connection's client. */
@RunWith(RobolectricTestRunner.class)
public class SpikeApplicationTest {

    public static class Subscriber {
        String received;

        public void onEvent(String event) {
            received = event;
        }
    }

    @Test
    public void startWiresTheBusTheStorageAndTheLaserClient() throws Exception {
        SpikeApplication app = (SpikeApplication) RuntimeEnvironment.getApplication();
        Subscriber subscriber = new Subscriber();
        SpikeApplication.getEventBus().register(subscriber);
        SpikeApplication.getEventBus().post("hello");
        assertEquals("hello", subscriber.received);

        SpikeApplication.getSpikeStorage().setDeviceCalibration(new DeviceCalibration("m", "M", 60.0, 45.0, true));
        assertEquals(60.0, SpikeApplication.getSpikeStorage().getCalibrationForDevice().getHorizontalViewAngle(), 0.0);

        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.getSpikeBluetoothServiceClient());
        assertSame(app.getSpikeBluetoothServiceClient(), app.getIkeDeviceManager());
    }
}
