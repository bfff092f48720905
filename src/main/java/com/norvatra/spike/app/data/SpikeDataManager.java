/*
 * Collects device sensor readings, location fixes and native-library status, and fans them out to
 * listeners. Magnetometer and accelerometer samples are paired and pushed into the native library
 * through JNIHelper. Gyro and rotation vector samples go straight to
 * SpikeDataManagerSensorListener objects, and location fixes become the native current position. A
 * Timer posts a message every 100 ms to a Handler, which refreshes the shared SpikeData, notifies
 * SpikeDataListener objects and recomputes the location, compass and distance statuses, reporting
 * only transitions. DetectionType arrays decide which sources are started and stopped.
 */
package com.norvatra.spike.app.data;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.IIkeDeviceManager;
import com.norvatra.spike.app.data.exceptions.SensorMissingException;
import com.norvatra.spike.app.models.MagneticVector;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.math.Quaternion;
import com.norvatra.spike.app.utils.JNIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for every SensorManager registration it makes, and as the delegate that
 * DetectionType dispatches to.
 */
public class SpikeDataManager implements SensorEventListener, DetectionTypeDelegate {

    private static final String TAG = SpikeDataManager.class.getSimpleName();
    /**
     * Created on the first call of getSpikeDataManager and returned by every later call.
     */
    private static SpikeDataManager mInstance;
    /**
     * With a zero start delay, the first tick is queued as soon as the timer starts, and then one
     * follows every 100 ms.
     */
    private static final int UI_TIMER_UPDATE_PERIOD_MS = 100;
    private static final int UI_TIMER_UPDATE_DELAY_MS = 0;
    /**
     * Location counts as AVAILABLE only while the last listener fix is younger than this; for
     * example, a fix that is 25 s old turns the status to UNAVAILABLE on the next tick.
     */
    private static final int GPS_ACTIVE_UPDATE_INTERVAL = 20 * 1000; //20s
    /**
     * startLocationDetection ignores a cached GPS fix older than this and sends the zero location
     * instead.
     */
    private static final int LAST_KNOWN_LOCATION_STALENESS_INTERVAL = 10 * 60 * 1000; //10m

    private SpikeData mSpikeData;

    private Timer mUIUpdateTimer;
    private Handler mUIUpdateHandler;
    private List<SpikeDataListener> mSpikeDataListeners;
    private Set<SpikeDataManagerSensorListener> mSensorListeners;

    // Current magnetometer data (used to send to the native code)
    private MagneticVector mCurrentMagneticVector;
    // Set of location/compass statues
    private DetectionStatus mCurrentLocationStatus = DetectionStatus.UNAVAILABLE;
    private DetectionStatus mCurrentCompassStatus = DetectionStatus.UNAVAILABLE;
    private DetectionStatus mCurrentDistanceStatus = DetectionStatus.UNAVAILABLE;

    // Last location update time and last seen compass/laser timestamp validity
    private long mLastLocationUpdateTimeMillis;
    /**
     * These start as false, matching the UNAVAILABLE initial statuses, so the handler first
     * notifies only when the native library reports a valid timestamp.
     */
    private boolean mLastCompassTimestampValidity;
    private boolean mLastLaserTimestampValidity;

    // Flags used to send magnetic/acceleration data only once both have been collected
    private boolean mMagnetometerDataCollected = false;
    /**
     * Together these flags make each native compass update carry at least one fresh sample from
     * each of the two sensors; both are reset after sending.
     */
    private boolean mAccelerationDataCollected = false;

    // Sensor and location objects
    private SensorManager mSensorManager;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;

    /**
     * Sampling periods are in microseconds; 20000 µs is 50 samples per second.
     */
    private static final int GYRO_SENSOR_RATE_US = 20000;
    private static final int MAGNOMETER_SENSOR_RATE_US = 20000;
    private static final int SPACIAL_ORIENTATION_SENSOR_RATE_US = 20000;
    private Sensor mMotionSensor;
    private SpikeSensorProvider spikeSensorProvider;

    private Sensor mGyroSensor;
    private Sensor bearingSensor;
    private Sensor mSpacialOrientationSensor;

    protected IIkeDeviceManager mIkeDeviceManager;
    /**
     * This holds the degrees set by updateDisplayRotation, and it is copied into each compass
     * update sent to the native library.
     */
    private float mRollOffset;

    protected SpikeDataManager(){
        // This runs before the UI timer starts at the end of construction, so the stored
        // calibration is already in place when the native library is first polled.
        loadCompassCalibrationFromPreferences();

        // A Handler built with no Looper argument binds to the constructing thread's Looper and
        // throws if that thread has none, so the manager must be created on a Looper thread.
        mUIUpdateHandler = createUIUpdateHandler();
        mSpikeDataListeners = new ArrayList<>();
        mSensorListeners = new HashSet<>();
        mSpikeData = new SpikeData();
        mCurrentMagneticVector = new MagneticVector();
        mLocationManager = (LocationManager)SpikeApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new SpikeLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The handler's location status check compares against this time.
                mLastLocationUpdateTimeMillis = System.currentTimeMillis();
                setLocation(location);
            }
        };
        // The timer starts before mSensorManager is assigned; each tick reads only mSpikeData, the
        // native library and mLocationManager, which are all set by this point.
        startUIUpdateTimer();

        mSensorManager = (SensorManager) SpikeApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        spikeSensorProvider = new RealSpikeSensorProvider(mSensorManager);
    }

    /**
     * mIkeDeviceManager is assigned only after the no-arg constructor has started the timer; the
     * distance start and stop methods use it.
     */
    protected SpikeDataManager(IIkeDeviceManager mIkeDeviceManager) {
        this();
        this.mIkeDeviceManager = mIkeDeviceManager;
    }

    private Handler createUIUpdateHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The data is refreshed before notifying, so listeners receive this tick's values;
                // mSpikeData is always the same instance.
                updateSpikeDataFromDevice();
                notifySpikeDataUpdated(mSpikeData);
                final boolean compassTimestampValid = JNIHelper.getInstance().isCompassTimestampValid();
                final boolean laserTimestampValid = JNIHelper.getInstance().isLaserTimestampValid();

                // A status is sent only when the validity flips; for example, the readings true,
                // true, false notify twice, first AVAILABLE and then UNAVAILABLE.
                if(compassTimestampValid != mLastCompassTimestampValidity) {
                    mLastCompassTimestampValidity = compassTimestampValid;
                    mCurrentCompassStatus = compassTimestampValid ? DetectionStatus.AVAILABLE : DetectionStatus.UNAVAILABLE;
                    notifyDetectionStatusChanged(DetectionType.COMPASS, mCurrentCompassStatus);
                }

                if(laserTimestampValid != mLastLaserTimestampValidity){
                    mLastLaserTimestampValidity = laserTimestampValid;
                    mCurrentDistanceStatus = laserTimestampValid ? DetectionStatus.AVAILABLE : DetectionStatus.UNAVAILABLE;
                    notifyDetectionStatusChanged(DetectionType.DISTANCE, mCurrentDistanceStatus);
                }

                boolean gpsProviderOn = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkProviderOn = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // With both providers disabled, the status is OFF whatever the fix age; otherwise
                // it depends on how recent the last listener fix is.
                if (!gpsProviderOn && !networkProviderOn){
                    if (mCurrentLocationStatus != DetectionStatus.OFF){
                        notifyDetectionStatusChanged(DetectionType.LOCATION, DetectionStatus.OFF);
                        mCurrentLocationStatus = DetectionStatus.OFF;
                    }
                } else {
                    // mLastLocationUpdateTimeMillis starts at 0, so until a listener fix arrives
                    // the difference is the full epoch time and the status stays UNAVAILABLE.
                    if (System.currentTimeMillis() - mLastLocationUpdateTimeMillis < GPS_ACTIVE_UPDATE_INTERVAL){
                        if (mCurrentLocationStatus != DetectionStatus.AVAILABLE){
                            notifyDetectionStatusChanged(DetectionType.LOCATION, DetectionStatus.AVAILABLE);
                            mCurrentLocationStatus = DetectionStatus.AVAILABLE;
                        }
                    } else {
                        if (mCurrentLocationStatus != DetectionStatus.UNAVAILABLE){
                            notifyDetectionStatusChanged(DetectionType.LOCATION, DetectionStatus.UNAVAILABLE);
                            mCurrentLocationStatus = DetectionStatus.UNAVAILABLE;
                        }
                    }
                }
            }
        };
    }

    private void updateSpikeDataFromDevice(){
        mSpikeData.updateFromCoreLibrary();
    }

    private void loadCompassCalibrationFromPreferences(){
        String calibration = SpikeApplication.getCompassCalibration();
        // With no stored calibration, nothing is sent to the native library.
        if (calibration != null){
            Log.d(TAG, "Loading compass calibration: " + calibration);
            JNIHelper.getInstance().setCompassCalibration(calibration);
        }
    }

    public void startUIUpdateTimer(){
        // Each call replaces the mUIUpdateTimer reference without cancelling an existing timer, so
        // callers check for null first, as registerSpikeDataListener does.
        mUIUpdateTimer = new Timer();
        mUIUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread; posting a message moves the work
                // to the Handler's Looper thread, where the listeners are notified.
                mUIUpdateHandler.obtainMessage(1).sendToTarget();
            }
        }, UI_TIMER_UPDATE_DELAY_MS, UI_TIMER_UPDATE_PERIOD_MS);
    }

    public void registerSensorListener(SpikeDataManagerSensorListener listener){
        // The set is a HashSet, so registering the same listener twice keeps one entry and
        // delivers one callback per sample.
        mSensorListeners.add(listener);
    }

    public void unregisterSensorListener(SpikeDataManagerSensorListener listener){
        mSensorListeners.remove(listener);
    }
    /**
     * Add listener for updates
     * @param listener The object that will receive SpikeData updates and detection status changes
     */
    public void registerSpikeDataListener(SpikeDataListener listener) {
        // Duplicates are ignored, so a listener receives the initial statuses only when it is
        // first registered.
        if(isRegisteredListener(listener)) return;
        mSpikeDataListeners.add(listener);
		//Provide listener with current detection statuses
		notifyDetectionStatusChanged(DetectionType.LOCATION, mCurrentLocationStatus);
		notifyDetectionStatusChanged(DetectionType.COMPASS, mCurrentCompassStatus);
		notifyDetectionStatusChanged(DetectionType.DISTANCE, mCurrentDistanceStatus);
        // This restarts polling after unregisterListener stopped it when the last listener left.
        if(mUIUpdateTimer == null) startUIUpdateTimer();
    }

    public void unregisterListener(SpikeDataListener listener) {
        mSpikeDataListeners.remove(listener);
        // Removing the last listener cancels the timer and clears the reference, so the next
        // registration starts a new one.
        if(mSpikeDataListeners.isEmpty() && mUIUpdateTimer != null){
            mUIUpdateTimer.cancel();
            mUIUpdateTimer = null;
        }
    }


    public boolean isRegisteredListener(SpikeDataListener listener){
        return mSpikeDataListeners.contains(listener);
    }

    public void notifySpikeDataUpdated(SpikeData spikeData){
        // A listener that registers or unregisters from inside this callback changes the ArrayList
        // during the loop, which can throw ConcurrentModificationException.
        for(SpikeDataListener listener : mSpikeDataListeners){
            listener.onSpikeDataUpdated(spikeData);
        }
    }

    public void notifyDetectionStatusChanged(DetectionType type, DetectionStatus status){
        for(SpikeDataListener listener : mSpikeDataListeners){
            listener.detectionStatusChange(type, status);
        }
    }

    /**
     * The argument is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static SpikeDataManager getSpikeDataManager(IIkeDeviceManager ikeDeviceManager){
        if (mInstance == null) {
            Log.d(TAG, "Initializing data manager");
            mInstance = new SpikeDataManager(ikeDeviceManager);
        }
        return mInstance;
    }

    /**
     * Each type is started in array order by dispatching through DetectionType back into this
     * class; an empty array does nothing.
     */
    public void startDetection(DetectionType[] detectionTypes) {
        for(DetectionType detectionType : detectionTypes){
            detectionType.start(this);
        }
    }

    public void stopDetection(DetectionType[] detectionTypes){
        for(DetectionType detectionType : detectionTypes){
            detectionType.stop(this);
        }
    }

    /**
     * Sets the known location in the native library
     * @param location The location */
    public void setLocation(Location location) {
        // The native call receives the values in the order latitude, longitude, altitude,
        // accuracy; the float accuracy is widened to double.
        JNIHelper.getInstance().updateCurrentPosition(
                new double[] { location.getLatitude(), location.getLongitude(),
                        location.getAltitude(), location.getAccuracy() });
    }

    /**
     * Builds a fix at 0,0 with zero altitude and accuracy, which startLocationDetection sends when
     * no recent GPS fix is cached.
     */
    public Location getNullVoidLocation(){
        Location location = new Location("The Null Void");
        location.setLatitude(0);
        location.setLongitude(0);
        location.setAltitude(0);
        location.setAccuracy(0);
        return location;
    }

    public SpikeSensorProvider getSpikeSensorProvider() {
        return spikeSensorProvider;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gyro events of either type go straight to the sensor listeners, magnetic and
        // acceleration events only fill the shared vector, and other types fall through to the
        // pairing check unchanged.
        switch(event.sensor.getType()){
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
            case Sensor.TYPE_GYROSCOPE:
                notifyGyroUpdate(event.timestamp, event.values[0], event.values[1], event.values[2]);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
            case Sensor.TYPE_MAGNETIC_FIELD:                    // Update magnetometer data
                mCurrentMagneticVector.magnetometerX = event.values[0];
                mCurrentMagneticVector.magnetometerY = event.values[1];
                mCurrentMagneticVector.magnetometerZ = event.values[2];
                mCurrentMagneticVector.magnetometerTimestamp = event.timestamp;
                mMagnetometerDataCollected = true;
                break;
            case Sensor.TYPE_ACCELEROMETER:                     // Update accelerometer data
                mCurrentMagneticVector.accelerometerX = event.values[0];
                mCurrentMagneticVector.accelerometerY = event.values[1];
                mCurrentMagneticVector.accelerometerZ = event.values[2];
                mCurrentMagneticVector.accelerometerTimestamp = event.timestamp;
                mAccelerationDataCollected = true;
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                notifyRotationUpdate(event.timestamp,event.values[0], event.values[1], event.values[2],event.values[3]);
                break;
        }

        // Data is sent only when both sensors have delivered since the last send; for example, the
        // sequence mag, mag, acc sends once, using the second magnetometer sample, and then both
        // flags reset.
        if (mAccelerationDataCollected && mMagnetometerDataCollected){
            // The roll offset is read at send time, so a display rotation change takes effect from
            // the next pair.
            mCurrentMagneticVector.rollOffset = mRollOffset;
            JNIHelper.getInstance().updateCompassData(mCurrentMagneticVector.toDoubleArray(), 24);
            mMagnetometerDataCollected = false;
            mAccelerationDataCollected = false;
        }
    }

    private void notifyGyroUpdate(long timestamp, float x, float y, float z) {
        for(SpikeDataManagerSensorListener listener : mSensorListeners){
            listener.onGyroUpdate(timestamp,x,y,z);
        }
    }

    private void notifyRotationUpdate(long timeStamp, float x, float y, float z, float w) {
        for(SpikeDataManagerSensorListener listener : mSensorListeners){
            // A new Quaternion is built for each listener on every event.
            listener.onSpacialOrientationUpdated(timeStamp, new Quaternion(x, y, z, w));
        }
    }

    /**
     * @param rotation device rotation in degrees (DeviceOrientation.getRotation()). Both landscape
     *                 rotations give 90; unknown values fall back to 0.
     */
    public void updateDisplayRotation(int rotation) {
        Log.d(TAG, "updateDisplayRotation: " + rotation);
        switch (rotation){
            case 270:
            case 90:
                mRollOffset = 90;break;
            case 180:
                mRollOffset = 180;break;
            case 0:
            default:
                mRollOffset = 0;
        }
    }

    /**
     * Only LOCATION, COMPASS and DISTANCE have tracked statuses; other types return null, and a
     * null type throws NullPointerException from the switch.
     */
    public DetectionStatus getDetectionStatus(DetectionType type){
        switch(type){
            case LOCATION:
                return mCurrentLocationStatus;
            case COMPASS:
                return mCurrentCompassStatus;
            case DISTANCE:
                return mCurrentDistanceStatus;
            default: return null;
        }
    }

    @Override
    public void startGyroDetection() {
        // A missing gyro is logged; detection just never starts and mGyroSensor keeps
        // its previous value.
        try {
            mGyroSensor = spikeSensorProvider.tryGetGyro();
            mSensorManager.registerListener(this, mGyroSensor, GYRO_SENSOR_RATE_US);
        } catch (SensorMissingException e) {
            Log.e(TAG, "Error starting gyro detection", e);
        }
    }

    @Override
    public void startMotionDetection() {
        // A missing accelerometer is ignored without logging, and mMotionSensor keeps its previous
        // value; the accelerometer is sampled at the gyro rate of 20000 µs.
        try {
            mMotionSensor = spikeSensorProvider.tryGetAccelerometer();
            mSensorManager.registerListener(this, mMotionSensor, GYRO_SENSOR_RATE_US);
        } catch (SensorMissingException e) {

        }
    }

    @Override
    public void startBearingDetection() {
        try {
            // Build.DEVICE is passed as the model, so the provider's model check compares against
            // the device name.
            bearingSensor = spikeSensorProvider.tryGetMagneticSensorForDeviceAdjustedMagnetometer(Build.DEVICE);
            // Bearing uses SENSOR_DELAY_UI rather than a microsecond period.
            mSensorManager.registerListener(this, bearingSensor, SensorManager.SENSOR_DELAY_UI);
        } catch (SensorMissingException e) {
            Log.e(TAG, "Error starting bearing detection", e);
        }
    }

    @Override
    public void startLocationDetection() {
        // Each provider that exists is requested with zero minimum time and distance, so every fix
        // from either one reaches mLocationListener.
        if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            Log.d(TAG, "Getting location data from GPS provider");
        }
        if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            Log.d(TAG, "Getting location data from network provider");
        }
        // Only the GPS cache is consulted. A fix younger than 10 minutes is sent; otherwise the
        // zero location is sent, so a fix 12 minutes old is replaced. Neither path updates
        // mLastLocationUpdateTimeMillis, so the status waits for a live fix.
        Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(loc != null && (System.currentTimeMillis() - loc.getTime() < LAST_KNOWN_LOCATION_STALENESS_INTERVAL )){
            setLocation(loc);
        } else {
            setLocation(getNullVoidLocation());
        }
     }

    @Override
    public void startDistanceDetection() {
        // Distance availability reaches listeners through the handler's laser timestamp check, not
        // through this call.
        mIkeDeviceManager.startDetection();
    }

    @Override
    public void startSpacialOrientationDetection() {
        try {
            mSpacialOrientationSensor = spikeSensorProvider.tryGetRotation();
            mSensorManager.registerListener(this, mSpacialOrientationSensor, SPACIAL_ORIENTATION_SENSOR_RATE_US);
        } catch (SensorMissingException e) {
            Log.e(TAG, "Error starting spacial orientation detection",e);
        }
    }

    @Override
    public void stopGyroDetection() {
        // mGyroSensor is null until a start succeeds; unregistering only this sensor leaves this
        // object's other sensor registrations active.
        if (mGyroSensor != null){
            mSensorManager.unregisterListener(this, mGyroSensor);
        }
    }

    @Override
    public void stopMotionDetection() {
        if (mMotionSensor != null){
            mSensorManager.unregisterListener(this, mMotionSensor);

        }
    }

    @Override
    public void stopBearingDetection() {
        if (bearingSensor != null){
            mSensorManager.unregisterListener(this, bearingSensor);
        }
    }

    @Override
    public void stopLocationDetection() {
        // mLocationListener is set in the constructor, so this check passes for any constructed
        // manager.
        if (mLocationListener != null){
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void stopDistanceDetection() {
        mIkeDeviceManager.stopDetection();
    }

    @Override
    public void stopSpacialOrientationDetection() {
        if (mSpacialOrientationSensor != null){
            mSensorManager.unregisterListener(this, mSpacialOrientationSensor);
        }
    }

    /**
     * OFF is used only for location, when both providers are disabled; compass and distance switch
     * only between AVAILABLE and UNAVAILABLE.
     */
    public enum DetectionStatus { AVAILABLE, UNAVAILABLE, OFF }
}
