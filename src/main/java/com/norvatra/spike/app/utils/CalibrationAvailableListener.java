package com.norvatra.spike.app.utils;

/**
 * Callback interfaces for things to listen for when a image calibration file has been retrieved/created
 */
public interface CalibrationAvailableListener {

	/**
	 * Receives the calibration as a string once it has been retrieved or created.
	 */
	public void onNewCalibrationAvailable(final String calibration);
}
