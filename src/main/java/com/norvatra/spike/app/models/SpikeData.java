/*
 * Holds one set of instrument readings (roll, pitch, true bearing, magnetic declination, laser
 * distance and its validity) together with the device's local location and the target location.
 * updateFromCoreLibrary fills these from the JNIHelper singleton in a fixed order, and the plain
 * setters let callers fill or change them directly. Temperature is changed only through its
 * setter.
 */
package com.norvatra.spike.app.models;

import com.norvatra.spike.app.utils.JNIHelper;

/**
 * Provides the instrument, user and local location data for a Spike Step or Capture
 */
public class SpikeData {

	private static final String TAG = SpikeData.class.getSimpleName();

	/**
	 * Both locations start as empty objects of their location type, so the getters never return
	 * null unless a setter passes null.
	 */
	private SpikeLocation localLocation = new SpikeLocation(LocationType.LOCAL);
	private SpikeLocation targetLocation = new SpikeLocation(LocationType.TARGET);
	private double roll;
	private double pitch;
	private double trueBearing;
	private double temperature;
	private double laserDistanceInMetres = 0.0;
	private boolean mLaserDistanceIsValid = false;
	private double magneticDeclination;

	private static final double ROLL_CORRECTION = 90d;

	public SpikeData() {
	}

	/**
	 * Set the data points values from readings  and user position data in the core library
	 */
	public void updateFromCoreLibrary() {
        this.updateFromCoreLibrary(false);
    }

	/**
	 * Readings come first, then the local position, then its accuracy, and last the target; the
	 * target is copied from the local location when asked, so the local position must already be
	 * filled by then.
	 */
	public void updateFromCoreLibrary(boolean setTargetLocationFromLocal) {
		this.setInstrumentReadings();
		this.setLocalLocation();
		this.setAccuracy();
        this.setTargetLocation(setTargetLocationFromLocal);
	}

	private void setInstrumentReadings() {
		JNIHelper jniHelper = JNIHelper.getInstance();
		this.roll = jniHelper.getRoll();
		this.pitch = jniHelper.getPitch();
		this.trueBearing = jniHelper.getTrueBearing();
		this.magneticDeclination = jniHelper.getMagneticDeclination();
        this.laserDistanceInMetres = jniHelper.getLaserDistance();
        // Validity comes from the core library's laser timestamp check, not from the distance
        // value.
        this.mLaserDistanceIsValid = jniHelper.isLaserTimestampValid();
	}

	private void setAccuracy() {
		this.localLocation.setAccuracy(JNIHelper.getInstance().getAccuracy());
	}

	/**
	 * Replaces the location object itself; the refresh from the core library then writes into
	 * whatever object is held.
	 */
	public void setLocalLocation(SpikeLocation location) {
		this.localLocation = location;
	}

	private void setLocalLocation() {
		this.localLocation.setLatitude(JNIHelper.getInstance().getLatitude());
		this.localLocation.setLongitude(JNIHelper.getInstance().getLongitude());
		this.localLocation.setAltitude(JNIHelper.getInstance().getAltitude());
	}

	private void setTargetLocation(boolean setFromLocal) {
		if ( setFromLocal ) {
			// Copies the local location's values into the existing target object instead of
			// sharing one object.
			this.targetLocation.set(localLocation);
		} else {
			this.targetLocation.setLatitude(JNIHelper.getInstance().getTargetLatitude());
			this.targetLocation.setLongitude(JNIHelper.getInstance().getTargetLongitude());
			this.targetLocation.setAltitude(JNIHelper.getInstance().getTargetAltitude());
		}
	}

	public SpikeLocation getTargetLocation() {
		return this.targetLocation;
	}

	public SpikeLocation getLocalLocation() {
		return this.localLocation;
	}

	public void setTargetLocation(SpikeLocation targetLocation) {
		this.targetLocation = targetLocation;
	}
	
	public double getLaserDistance() {
		return laserDistanceInMetres;
	}

	public void setLaserDistance(double laserDistance) { this.laserDistanceInMetres = laserDistance; }

    public boolean isLaserDistanceValid() { return mLaserDistanceIsValid; }
	
	public double getRoll() {
		return roll;
	}

	/**
	 * Returns the roll shifted by ROLL_CORRECTION degrees, or NaN if the roll is unknown.
	 */
	public double getAdjustedRoll() {
		// A NaN roll stays NaN; otherwise 90 degrees are added, e.g. a roll of -90 gives 0.
		if (Double.isNaN(getRoll()))
		{
			return Double.NaN;
		}
		return roll + ROLL_CORRECTION;
	}

	public void setRoll(double roll) {
		this.roll = roll;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	/**
	 * Returns the same stored bearing as getTrueBearing.
	 */
	public double getValidBearing() {
		return trueBearing;
	}
	
	public double getTrueBearing() {
		return trueBearing;
	}
	
	public void setTrueBearing(double bearing) {
		this.trueBearing = bearing;
	}

	public double getMagneticDeclination() {
		return magneticDeclination;
	}

	public void setMagneticDeclination(double magneticDeclination) {
		this.magneticDeclination = magneticDeclination;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public String getBearingType() {
		return "true";
	}

	/**
	 * isTrue is not used; the bearing is always stored as the true bearing, in line with
	 * getBearingType.
	 */
	public void setBearingAndType(double bearing, boolean isTrue) {
		this.trueBearing = bearing;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[SpikeData] ");
		// Fields are printed in the order longitude, latitude, altitude, then distance, pitch,
		// roll, bearing, declination and temperature.
		builder.append(String.format(
				"LLA: %.1f %.1f %.1f, dist: %.2f, pitch: %.1f, roll: %.1f, bear:[ T: %.1f, Dec: %.1f], temp: %.1f",
				this.getLocalLocation().getLongitude(),
				this.getLocalLocation().getLatitude(),
				this.getLocalLocation().getAltitude(),
				this.laserDistanceInMetres,
				this.pitch,
				this.roll,
				this.trueBearing,
				this.magneticDeclination,
				this.temperature
				));
		return builder.toString();
	}
}
