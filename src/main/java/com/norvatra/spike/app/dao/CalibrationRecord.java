package com.norvatra.spike.app.dao;

/**
 * Entity mapped to table "CALIBRATION_RECORD": the camera calibration stored for this device.
 */
public class CalibrationRecord {

    private Long id;
    private String modelIdentifier;
    private String displayName;
    private double horizontalViewAngle;
    private double verticalViewAngle;
    private boolean calibrated;
    private boolean gyroSupported;

    public CalibrationRecord(Long id, String modelIdentifier, String displayName, double horizontalViewAngle, double verticalViewAngle, boolean calibrated, boolean gyroSupported) {
        this.id = id;
        this.modelIdentifier = modelIdentifier;
        this.displayName = displayName;
        this.horizontalViewAngle = horizontalViewAngle;
        this.verticalViewAngle = verticalViewAngle;
        this.calibrated = calibrated;
        this.gyroSupported = gyroSupported;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public void setModelIdentifier(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public double getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    public void setHorizontalViewAngle(double horizontalViewAngle) {
        this.horizontalViewAngle = horizontalViewAngle;
    }

    public double getVerticalViewAngle() {
        return verticalViewAngle;
    }

    public void setVerticalViewAngle(double verticalViewAngle) {
        this.verticalViewAngle = verticalViewAngle;
    }

    public boolean getCalibrated() {
        return calibrated;
    }

    public void setCalibrated(boolean calibrated) {
        this.calibrated = calibrated;
    }

    public boolean getGyroSupported() {
        return gyroSupported;
    }

    public void setGyroSupported(boolean gyroSupported) {
        this.gyroSupported = gyroSupported;
    }
}
