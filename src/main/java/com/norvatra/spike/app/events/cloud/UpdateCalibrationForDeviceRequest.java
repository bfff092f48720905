/*
 * Finds a calibration for the given device identifier, stores it locally and reports it as two
 * sticky bus events, one for the camera and one for the gyro. The cloud is asked first, and a
 * ParseException there is ignored. The bundled raw resource is parsed only when the cloud gives
 * nothing and LocalStorage holds no calibration. A calibration found this way replaces the local
 * one; otherwise whatever is stored locally, possibly null, becomes the result.
 */
package com.norvatra.spike.app.events.cloud;

import android.content.Context;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.database.DeviceCalibrationParser;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseException;

public class UpdateCalibrationForDeviceRequest extends AbstractBusRequest<DeviceCalibration>{

	private Context context;
	private DeviceCalibrationParser deviceCalibrationParser;
	
	private final String deviceIdentifier;

	public UpdateCalibrationForDeviceRequest(Context context, String deviceIdentifier) {
		this.context = context;
		this.deviceIdentifier = deviceIdentifier;
		this.deviceCalibrationParser = new DeviceCalibrationParser();
	}
	
	@Override
	protected DeviceCalibration executeOrThrow(IEventBus eventBus,
			LocalStorage localStorage, RemoteStorage remoteStorage)
			throws Exception {
		
		// Stays null if the cloud call throws or returns nothing, which opens the fallback paths
		// below.
		DeviceCalibration calibrationForDevice = null;
		// try to load calibration from the cloud;
		try {
			calibrationForDevice = remoteStorage.calibrationForDevice(deviceIdentifier);
		} catch (ParseException e) {}

		// fall back to the bundled calibration data when nothing is stored locally
		try {
			// An existing local calibration takes precedence over the bundled file. Any exception
			// from opening or parsing the file is caught, so the method still falls through to
			// local storage.
			if (calibrationForDevice == null && localStorage.getCalibrationForDevice() == null){
				calibrationForDevice = deviceCalibrationParser.getCalibrationForDevice(context.getResources().openRawResource(R.raw.device_camera_calibrations), deviceIdentifier);
			}
		} catch (Exception e) {}

		if (calibrationForDevice != null){
			localStorage.setDeviceCalibration(calibrationForDevice);
			return calibrationForDevice;
		} else {
			return localStorage.getCalibrationForDevice();
		}
	}

	/**
	 * Both factory methods return null; this request reports its outcome through afterSuccess and
	 * afterFailure instead.
	 */
	@Override
	protected AbstractSuccessBusResponse createSuccessResponse(
			DeviceCalibration resultData) {
		return null;
	}

	@Override
	protected AbstractFailureBusResponse createFailureResponse(
			Exception exception) {
		return null;
	}

	@Override
	protected void afterSuccess(IEventBus eventBus,
			DeviceCalibration resultData) {
		// Camera calibration counts as available whenever a result exists. Gyro support also needs
		// isGyroSupported, and checking for null first keeps a null result from reaching that
		// call.
		postResponse(eventBus, new UpdateCloudCalibrationForCameraSuccessResponse(resultData, resultData!=null));
		postResponse(eventBus, new UpdateCloudCalibrationForGyroSuccessResponse(resultData, resultData!=null && resultData.isGyroSupported()));
	}

	@Override
	protected void afterFailure(IEventBus eventBus, Exception exception) {
		postResponse(eventBus, new UpdateCloudCalibrationForCameraFailureResponse(exception));
		postResponse(eventBus, new UpdateCloudCalibrationForGyroFailureResponse(exception));
	}
	
	/**
	 * Every response of this request goes through postSticky.
	 */
	@Override
	protected void postResponse(IEventBus eventBus, Object object) {
		eventBus.postSticky(object);
	}

}
