/*
 * Checks data pulled from the Parse server into local state: the camera calibration for a device
 * model, the subscription status of a new account, and the list of material regions. Each test
 * runs one request through CloudTestSupport.run and then reads what that request stored in
 * LocalStorage or in MaterialDataStorageProvider. Only the subscription test logs in first,
 * because only that request concerns a user.
 */
package com.norvatra.spike.app.cloud;

import static com.norvatra.spike.app.cloud.CloudTestSupport.run;
import static com.norvatra.spike.app.cloud.CloudTestSupport.signUpAndLogIn;
import static com.norvatra.spike.app.cloud.CloudTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatra.spike.app.events.cloud.UpdateCalibrationForDeviceRequest;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForCameraSuccessResponse;
import com.norvatra.spike.app.events.cloud.UpdateMaterialDataRequest;
import com.norvatra.spike.app.events.cloud.UpdateSubscriptionRequest;
import com.norvatra.spike.app.events.cloud.UpdateSubscriptionSuccessResponse;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;
import com.norvatra.spike.app.models.DeviceCalibration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Data the app takes from the Parse stand-in: device calibrations, subscription, materials. */
@RunWith(RobolectricTestRunner.class)
public class CloudDataTest {

    @Test
    public void calibrationSyncStoresTheCloudCalibrationOfTheDevice() throws Exception {
        // Pixel 8 is the model looked up. The display name and view angles asserted below are the
        // calibration the server holds for it.
        UpdateCloudCalibrationForCameraSuccessResponse response = run(new UpdateCalibrationForDeviceRequest(
                RuntimeEnvironment.getApplication(), "Pixel 8"), UpdateCloudCalibrationForCameraSuccessResponse.class);

        DeviceCalibration stored = storage().getCalibrationForDevice();
        assertTrue(response.isCalibrationAvailable());
        assertEquals("Google Pixel 8", stored.getDisplayName());
        // The tight 1e-9 tolerance expects the angles to arrive unchanged, not recomputed.
        assertEquals(68.1, stored.getHorizontalViewAngle(), 1e-9);
        assertEquals(53.0, stored.getVerticalViewAngle(), 1e-9);
    }

    @Test
    public void subscriptionUpdateRecordsThatNoSubscriptionIsActive() {
        signUpAndLogIn();

        // A freshly signed-up account has no subscription, so the update records the trial as
        // expired.
        run(new UpdateSubscriptionRequest(), UpdateSubscriptionSuccessResponse.class);

        assertTrue(storage().getSubscription().isTrialExpired());
    }

    @Test
    public void materialUpdateReplacesTheMaterialRegions() {
        // No response is checked here. The effect is read from the MaterialDataStorageProvider
        // singleton, with the region names in the server's order.
        run(new UpdateMaterialDataRequest(), null);

        assertEquals(Arrays.asList("New Zealand", "Australia"),
                Arrays.asList(MaterialDataStorageProvider.getInstance().getRegionNames()));
    }
}
