package com.norvatra.spike.app.building3d;

/**
 * Stores the calibrated view angles in degrees and radians, along with the tangent of each
 * half-angle, all computed once at construction.
 */
public class CameraCalibration {

    private double hva_deg_ci_;
    private double hva_rad_ci_;
    private double hva_tan_half_ci_;
    private double vva_deg_ci_;
    private double vva_rad_ci_;
    private double vva_tan_half_ci_;

    public CameraCalibration(double hva_deg, double vva_deg) {
        hva_deg_ci_ = hva_deg;
        vva_deg_ci_ = vva_deg;

        hva_rad_ci_ = Math.toRadians(hva_deg);
        vva_rad_ci_ = Math.toRadians(vva_deg_ci_);

        // The tangent of the half angle gives the half-width of the view per unit distance. For
        // example, a 60° angle gives tan(30°), about 0.577.
        hva_tan_half_ci_ = Math.tan(hva_rad_ci_ / 2.f);
        vva_tan_half_ci_ = Math.tan(vva_rad_ci_ / 2.f);
    }

    /**
     *
     * @param iPhoneHVA in degrees
     * @param iPhoneVVA in degrees
     * @param photoWidth in pixels
     * @param photoHeight in pixels
     * @return horizontal and vertical view angles in degrees
     */
    public double[] CalculateViewAngles(double iPhoneHVA, double iPhoneVVA, double photoWidth, double photoHeight) {

        double exact_fw;
        double approximated_fw_in_portrait_mode;

        //we always assume that the width of the image is larger than the height
        double largerSide = Math.max(photoHeight, photoWidth);
        photoHeight = Math.min(photoHeight, photoWidth);
        photoWidth = largerSide;

        double largerAngle = Math.max(iPhoneVVA, iPhoneHVA);
        iPhoneVVA = Math.min(iPhoneVVA, iPhoneHVA);
        iPhoneHVA = largerAngle;

        //focal length in (pixels) for given image resolution
        exact_fw = photoWidth / (2.f * Math.tan(Math.toRadians(iPhoneHVA) / 2.f));
        approximated_fw_in_portrait_mode = photoHeight /
                (2.f * Math.tan(Math.toRadians(iPhoneVVA) / 2.f));

        //average the focal lengths derived from both axes
        double focalLengthInPixels = (exact_fw + approximated_fw_in_portrait_mode) / 2;

        //the image sides are scaled down by a fixed factor of 1.1 before computing the view angles
        double hFOV = (180 / Math.PI) * 2 * Math.atan((photoWidth / 1.1f / 2) / focalLengthInPixels);
        double vFOV = (180 / Math.PI) * 2 * Math.atan((photoHeight / 1.1f / 2) / focalLengthInPixels);

        double[] fov = new double[2];
        fov[0] = hFOV;
        fov[1] = vFOV;

        return fov;
    }

    public double getHVADeg() {
        return hva_deg_ci_;
    }

    public double getHVARad() {
        return hva_rad_ci_;
    }

    public double getHVATanHalf() {
        return hva_tan_half_ci_;
    }

    public double getVVADeg() {
        return vva_deg_ci_;
    }

    public double getVVARad() {
        return vva_rad_ci_;
    }

    public double getVVATanHalf() {
        return vva_tan_half_ci_;
    }
}
