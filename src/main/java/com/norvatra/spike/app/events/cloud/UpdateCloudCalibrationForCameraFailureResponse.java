/*
 * Failure event for camera calibration, wrapping the exception from the calibration update.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class UpdateCloudCalibrationForCameraFailureResponse extends
		AbstractFailureBusResponse {

	public UpdateCloudCalibrationForCameraFailureResponse(Exception exception) {
		super(exception);
	}

}
