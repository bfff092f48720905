/*
 * Success event for gyro calibration, holding the calibration found (possibly null) and whether
 * the gyro is supported.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.DeviceCalibration;

public class UpdateCloudCalibrationForGyroSuccessResponse implements
		AbstractSuccessBusResponse {
	private DeviceCalibration deviceCalibration;
	/**
	 * True only when a calibration exists and it reports gyro support.
	 */
	private boolean gyroSupported;
	public UpdateCloudCalibrationForGyroSuccessResponse (DeviceCalibration deviceCalibration, boolean gyroSupported){
		this.deviceCalibration = deviceCalibration;
		this.gyroSupported = gyroSupported;
	}
	
	public DeviceCalibration getDeviceCalibration(){
		return this.deviceCalibration;
	}
	
	public boolean isGyroSupported(){
		return this.gyroSupported;
	}

}
