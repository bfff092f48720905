/*
 * Holds one device model's camera view angles and gyro support; the fields cannot be changed after
 * construction, and Gson maps them to and from JSON.
 */
package com.norvatra.spike.app.models;

import com.google.gson.annotations.SerializedName;

public class DeviceCalibration {

    /**
     * SerializedName maps short JSON keys such as HVA and VVA to these fields when Gson reads and
     * writes.
     */
    @SerializedName("model")
    private String modelIdentifier;

    @SerializedName("name")
    private String displayName;

    @SerializedName("HVA")
    private double horizontalViewAngle;

    @SerializedName("VVA")
    private double verticalViewAngle;

    @SerializedName("gyro")
    private boolean gyroSupported;

    /**
     * The no-argument constructor lets Gson create an instance and then fill its fields from JSON;
     * keys missing from the input leave null, 0.0 or false.
     */
    public DeviceCalibration(){};

    public DeviceCalibration(String modelIdentifier, String displayName, double horizontalViewAngle, double verticalViewAngle, boolean gyroSupported) {
        this.modelIdentifier = modelIdentifier;
        this.displayName = displayName;
        this.horizontalViewAngle = horizontalViewAngle;
        this.verticalViewAngle = verticalViewAngle;
        this.gyroSupported = gyroSupported;
    }

    public double getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    public double getVerticalViewAngle() {
        return verticalViewAngle;
    }

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isGyroSupported() {
        return gyroSupported;
    }
}
