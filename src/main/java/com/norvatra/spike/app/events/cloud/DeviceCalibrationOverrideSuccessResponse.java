/*
 * Success response carrying the DeviceCalibration produced by a calibration override request, read
 * back through getCalibration.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.DeviceCalibration;

public class DeviceCalibrationOverrideSuccessResponse implements AbstractSuccessBusResponse {
    private DeviceCalibration calibration;

    public DeviceCalibrationOverrideSuccessResponse(DeviceCalibration deviceCalibration) {
        this.calibration = deviceCalibration;
    }

    public DeviceCalibration getCalibration() {
        return calibration;
    }
}
