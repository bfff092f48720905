/*
 * Moves points between image coordinates measured from the top-left corner and coordinates centred
 * on the image, and derives a focal length in pixels from the image size and the camera's
 * horizontal view value.
 */
package com.norvatra.spike.app.building3d;

import org.opencv.core.Point;

public class CoordinateConverter2D {
	private double calibrated_image_width_;
	private double calibrated_image_height_;

	private CameraCalibration camera_calibration_;

	public CoordinateConverter2D(double calibrated_image_wdith, double calibrated_image_height, double hva_deg, double vva_deg){
		camera_calibration_ =  new CameraCalibration(hva_deg, vva_deg);
		calibrated_image_width_ = calibrated_image_wdith;
		calibrated_image_height_ = calibrated_image_height;
	}

	/**
	 * Subtracts half the size, so (320, 240) in a 640×480 image becomes (0, 0);
	 * ImagePlantToCalibrated adds it back.
	 */
	public Point calibrateToImagePlane(Point p)
	{
		return new Point(p.x-GetImageWidth()/2.f,
				p.y-GetImageHeight()/2.f);
	}

	public Point ImagePlantToCalibrated(Point p)
	{
		return new Point(p.x+GetImageWidth()/2.f,
				p.y+GetImageHeight()/2.f);
	}

	public double GetImageWidth(){
		return calibrated_image_width_;
	}

	public double GetImageHeight(){
		return calibrated_image_height_;
	}

	/**
	 * Divides half of the larger image side by getHVATanHalf in float precision; a 640-pixel width
	 * over 1.0 gives 320.
	 */
	public double GetFocalLength()
	{
		return camera_calibration_ != null ? (float)Math.max(GetImageWidth(),
				GetImageHeight()) / 2.f /
				(float)camera_calibration_.getHVATanHalf() :
				1.f;
	}
}
