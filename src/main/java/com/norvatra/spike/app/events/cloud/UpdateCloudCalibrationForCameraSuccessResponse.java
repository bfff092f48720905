/*
 * Success event for camera calibration, holding the calibration found (possibly null) and whether
 * one exists.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.DeviceCalibration;

public class UpdateCloudCalibrationForCameraSuccessResponse implements
		AbstractSuccessBusResponse {

	private DeviceCalibration deviceCalibration;
	/**
	 * Set by the calibration request to true exactly when the calibration is non-null.
	 */
	private boolean calibrationAvailable;

	public UpdateCloudCalibrationForCameraSuccessResponse (DeviceCalibration deviceCalibration, boolean calibrationAvailable){
		this.deviceCalibration = deviceCalibration;
		this.calibrationAvailable = calibrationAvailable;
	}
	
	public DeviceCalibration getDeviceCalibration(){
		return this.deviceCalibration;
	}
	
	public boolean isCalibrationAvailable(){
		return this.calibrationAvailable;
	}
	

}
