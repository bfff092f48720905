/*
 * Failure event for gyro calibration, wrapping the exception from the calibration update.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class UpdateCloudCalibrationForGyroFailureResponse extends
		AbstractFailureBusResponse {

	public UpdateCloudCalibrationForGyroFailureResponse(Exception exception) {
		super(exception);
	}

}
