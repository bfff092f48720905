/*
 * Collects the steps of one capture, each an image descriptor with its instrument data, plus
 * point-to-point measurement builders and device-wide camera settings, then turns them into a
 * SpikeCapture. Callers add steps and measurements while capturing and may undo the latest step;
 * build() then converts each step into a SpikeStep whose camera data is computed at that moment
 * from the image's decoded size and the current settings. Settings must therefore be set before
 * build(), and measurement i is linked to steps i and i+1, so a capture with n measurements needs
 * at least n+1 steps.
 */
package com.norvatra.spike.app.models;

import com.norvatra.spike.app.models.factories.SpikeCameraDataFactory;
import com.norvatra.spike.app.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Assemble and build SpikeCapture objects
 */
public class SpikeCaptureBuilder {

	private static final String TAG = SpikeCaptureBuilder.class.getSimpleName();

	/**
	 * Device-wide settings shared by every step; each stays null until its setter runs and is read
	 * only at build time.
	 */
	private String deviceId;
	private DeviceCalibration deviceCalibration;
	private ViewAngles cameraViewAngles;
	private Dimension uncalibratedImageSize;
	private CameraOffset cameraOffset;
	/**
	 * There is no single camera calibration here.
	 * Camera data is built for each step during the build process,
	 * because it depends on the image size / resolution,
	 * which may vary for images in a given capture.
	 */

	private SpikeCaptureType captureType;

	/**
	 * Pairs one step's image with the instrument data read when that image was taken; both are
	 * kept as given.
	 */
	private static class CaptureStepData {
		public final SpikeImageDescriptor captureImage;
		public final SpikeData spikeData;

		public CaptureStepData(final SpikeImageDescriptor stepImage, final SpikeData spikeData) {
			this.captureImage = stepImage;
			this.spikeData = spikeData;
		}
	}

	List<CaptureStepData> capturedStepData = new ArrayList<CaptureStepData>();
	/**
	 * Kept in step order: entry i measures from step i to step i+1 when the capture is built.
	 */
	List<SpikePointToPointMeasurementBuilder> p2pMeasurements = new ArrayList<SpikePointToPointMeasurementBuilder>();

	public SpikeCaptureBuilder addStep(SpikeImageDescriptor descriptor, SpikeData spikeData) {
		capturedStepData.add(new CaptureStepData(descriptor, spikeData));
		return this;
	}

	public SpikeCaptureBuilder addMeasurement(SpikePointToPointMeasurementBuilder p2pBuilder) {
		p2pMeasurements.add(p2pBuilder);
		return this;
	}

	public SpikeCaptureBuilder setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public SpikeCaptureBuilder setDeviceCalibration(DeviceCalibration deviceCalibration) {
		this.deviceCalibration = deviceCalibration;
		return this;
	}

	public SpikeCaptureBuilder setCameraViewAngles(double horizontal, double vertical) {
		this.cameraViewAngles = new ViewAngles(horizontal, vertical);
		return this;
	}

    public SpikeCaptureBuilder setCameraOffset(int cameraXOffset, int cameraYOffset) {
        this.cameraOffset = new CameraOffset(cameraXOffset, cameraYOffset);
        return this;
    }

    public SpikeCaptureBuilder setUncalibratedImageSize(int width, int height) {
        this.uncalibratedImageSize = new Dimension(width, height);
        return this;
    }

    public SpikeCaptureBuilder setCaptureType(SpikeCaptureType type) {
		this.captureType = type;
		return this;
	}

	public ViewAngles getCameraViewAngles() {
		return cameraViewAngles;
	}

	public int stepsCaptured() {
		return capturedStepData.size();
	}

	public int measurementsCaptured() {
		return p2pMeasurements.size();
	}

	/**
	 * Returns null rather than failing when no step has been added yet.
	 */
	public SpikeData getLastStepData() {
		if (capturedStepData.size() == 0)
			return null;

		return capturedStepData.get(capturedStepData.size() - 1).spikeData;
	}

	/**
	 * Needs at least one step: on an empty list the remove throws IndexOutOfBoundsException. For
	 * point-to-point captures the latest measurement is dropped too, but only while a step
	 * remains, e.g. going from 3 steps to 2 removes one measurement, while going from 1 step to 0
	 * removes none.
	 */
	public void removeLastStep() {
		capturedStepData.remove(capturedStepData.size() - 1);
		if (captureType == SpikeCaptureType.POINT_TO_POINT &&
				stepsCaptured() >= 1) {
			p2pMeasurements.remove(p2pMeasurements.size() - 1);
		}
	}

	public SpikeImageDescriptor getLastStepSpikeImageDescriptor() {
		return capturedStepData.get(capturedStepData.size() - 1).captureImage;
	}

	/**
	 * Needs at least two steps, since it reads the entry before the last.
	 */
	public SpikeImageDescriptor getPreviousStepSpikeImageDescriptor() {
		return capturedStepData.get(capturedStepData.size() - 2).captureImage;
	}

	/**
	 * Needs at least one measurement; the result comes from the newest measurement builder.
	 */
	public PointToPointResult getLastPointToPointResult() {
		return p2pMeasurements.get(p2pMeasurements.size() - 1).getResult();
	}

	/**
	 * Returns a new list in step order, so changes to it do not affect the builder.
	 */
	public List<SpikeImageDescriptor> getStepImages() {
		List<SpikeImageDescriptor> stepImages = new ArrayList<SpikeImageDescriptor>();
		for (CaptureStepData stepData : capturedStepData) {
			stepImages.add(stepData.captureImage);
		}
		return stepImages;
	}

	public SpikeCapture build() {
		SpikeCapture spikeCapture = new SpikeCapture(this.captureType);
		spikeCapture.setDeviceId(deviceId);

		// Steps must be added first, because measurements look up their end points by step index
		// in the capture.
		addStepsToCapture(spikeCapture);
		addPointToPointMeasurementsToCapture(spikeCapture);

		return spikeCapture;
	}

	private void addStepsToCapture(SpikeCapture spikeCapture) {
		for (CaptureStepData stepData : capturedStepData) {
			SpikeImageDescriptor descriptor = stepData.captureImage;
			SpikeData spikeData = stepData.spikeData;

			// Camera data is computed per step because each image file may have its own
			// resolution.
			SpikeCameraData cameraData = buildCalibratedCameraData(deviceCalibration, descriptor);
			// Images added here are always marked ALIGNED and reuse the descriptor's identifier
			// and path.
			SpikeImage image = new SpikeImage(descriptor.getIdentifier(),
                    descriptor.getPath(),
                    ImageType.ALIGNED);

			SpikeStep step = new SpikeStep(spikeData, cameraData, image);
			spikeCapture.addStep(step);
		}
	}

	private void addPointToPointMeasurementsToCapture(SpikeCapture capture) {
		for (int i = 0; i < p2pMeasurements.size(); i++) {
			SpikePointToPointMeasurementBuilder measurementBuilder = p2pMeasurements.get(i);

			// Steps i and i+1 give the origin and end image identifiers of measurement i, e.g.
			// with three steps, measurement 0 spans steps 0 and 1 and measurement 1 spans steps 1
			// and 2.
			SpikeStep originStep = capture.getStep(i);
			SpikeStep endStep = capture.getStep(i + 1);
			capture.addMeasurement(measurementBuilder.build(originStep.getImageIdentifier(), endStep.getImageIdentifier()));
		}
	}

	public SpikeCameraData buildCalibratedCameraData(final DeviceCalibration deviceCalibration,
													 final SpikeImageDescriptor descriptor) {
		// Reads the image file's size on each call, so the file at the descriptor's path must
		// already exist; the other inputs come from the builder's current settings.
		Dimension calibratedImageSize = ImageHelper.decodeBitmapDimensions(descriptor.getPath());
        return SpikeCameraDataFactory.buildCalibratedCameraData(
                deviceCalibration,
                calibratedImageSize,
                uncalibratedImageSize,
                cameraViewAngles,
                cameraOffset);
	}
}
