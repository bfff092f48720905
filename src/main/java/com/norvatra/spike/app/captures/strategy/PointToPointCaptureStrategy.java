/*
 * Runs a point-to-point capture in which each shot is a point. Each distance between consecutive
 * points is computed from their two laser distances and the gyro rotation integrated between the
 * shots. Before each shot, the gyro bias is taken from the estimator and a fresh measurement
 * builder is seeded with the latest orientation. The previous builder becomes the pending one,
 * which is evaluated and stored when the next step arrives. Capture is allowed only once the bias
 * estimator reports stability, and each save result, cancel or discard resets the state for the
 * next capture.
 */
package com.norvatra.spike.app.captures.strategy;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.captures.motion.GyroBiasEstimator;
import com.norvatra.spike.app.captures.motion.MeanGyroBiasEstimator;
import com.norvatra.spike.app.data.RealSpikeSensorProvider;
import com.norvatra.spike.app.data.SpikeSensorProvider;
import com.norvatra.spike.app.data.exceptions.GyroMissingException;
import com.norvatra.spike.app.events.captures.SaveNewCaptureFailureResponse;
import com.norvatra.spike.app.events.captures.SaveNewCaptureRequest;
import com.norvatra.spike.app.events.captures.SaveNewCaptureSuccessResponse;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForGyroFailureResponse;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForGyroSuccessResponse;
import com.norvatra.spike.app.events.images.DeleteImagesRequest;
import com.norvatra.spike.app.models.PointToPointResult;
import com.norvatra.spike.app.models.SpikeCaptureBuilder;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikePointToPointMeasurementBuilder;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.math.Quaternion;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * CaptureStrategy implementation providing point-to-point capture functionality
 */
public class PointToPointCaptureStrategy extends AbstractCaptureStrategy {

    public static final String TAG = PointToPointCaptureStrategy.class.getSimpleName();

    /**
     * Passed as the third argument to every pending measurement's calculate call, alongside the
     * two laser distances.
     */
    public static final double POINT_TO_POINT_ARM_LENGTH = 0.35;

    /**
     * Handed to the listener in onCreate as the maximum capture image size.
     */
    private static final int MAX_IMAGE_SIZE_WIDTH = 2000;
    private static final int MAX_IMAGE_SIZE_HEIGHT = 1500;

    private static final int GYRO_BIAS_ESTIMATOR_SAMPLE_SIZE = 400;

    /**
     * Holds descriptors of steps that were captured but whose images have not yet been reported
     * saved; review waits until this set is empty. Membership uses the descriptor's equals and
     * hashCode.
     */
    private Set<SpikeImageDescriptor> imagesInProgress;

    /**
     * Latest orientation from onSpacialOrientationUpdated. This default is used if a shot is
     * prepared before any update arrives.
     */
    private Quaternion mOrientationQuaternion = new Quaternion(0, 0, 0, 1);

    private SpikeCaptureBuilder captureBuilder;
    /**
     * current integrates bias-corrected gyro samples from the latest shot onward. pending is the
     * copy of the previous current, covering the rotation from the previous point to the one being
     * captured.
     */
    private SpikePointToPointMeasurementBuilder currentMeasurementBuilder;
    private SpikePointToPointMeasurementBuilder pendingMeasurementBuilder;

    private GyroBiasEstimator gyroBiasEstimator;
    /**
     * Bias snapshot taken at each precapture. It is null until the first shot, so no gyro samples
     * reach a measurement builder before then.
     */
    private double[] gyroBiasEstimate;
    /**
     * Set once the estimator first reports stability and never cleared in this class, so capture
     * stays enabled from then on.
     */
    private boolean stabilityAchieved;

    private WeakReference<PointToPointCaptureUI> ui;

    /**
     * Posts onto the main looper, so the delayed UI updates run on the UI thread whichever thread
     * the gyro callback arrives on.
     */
    Handler delayUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Integer.MAX_VALUE means no limit in multi mode, so the automatic review in onStepImageSaved
     * only happens in two-point mode; multi mode ends through Done.
     */
    private int maxPoints = Integer.MAX_VALUE;
    private boolean mAllowMultiPointToPoint = false;

    private double mTotalDistance = 0;

    public PointToPointCaptureStrategy(PointToPointCaptureUI ui, boolean allowMultiPointToPoint){
        mAllowMultiPointToPoint = allowMultiPointToPoint;
        // Without multi mode the capture is capped at two points, which gives exactly one
        // distance.
        if(!mAllowMultiPointToPoint) {
            maxPoints = 2;
        }

        this.imagesInProgress = new HashSet<SpikeImageDescriptor>();

        this.ui = new WeakReference<>(ui);
    }
    @Override
    public void onCreate(CaptureStrategyListener captureStrategyListener, IEventBus bus){
        super.onCreate(captureStrategyListener, bus);
        // Created before any gyro update can feed it. onGyroUpdate null-checks it, as onDestroy
        // sets it to null.
        gyroBiasEstimator = getGyroBiasEstimatorForSample(GYRO_BIAS_ESTIMATOR_SAMPLE_SIZE);
        initUI(captureStrategyListener);
        // Reports the device as not yet stable, so the UI and listener start in the unstable
        // state.
        delayedUpdateOfUISWithStability(false);
        warnIfNoGyro();
        captureStrategyListener.setMaximumCaptureImageSize(MAX_IMAGE_SIZE_WIDTH, MAX_IMAGE_SIZE_HEIGHT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        captureBuilder = null;
        currentMeasurementBuilder = null;
        pendingMeasurementBuilder = null;
        gyroBiasEstimator = null;
        // Removing all pending callbacks stops a queued stability update from running after
        // destroy.
        delayUIHandler.removeCallbacksAndMessages(null);
        delayUIHandler = null;
        captureStrategyListener = null;
        mSensorProvider = null;
        ui = null;
    }

    public void initUI(CaptureStrategyListener captureStrategyListener){
        updateInstructionsForCurrentPoint();
    }

    public GyroBiasEstimator getGyroBiasEstimatorForSample(int sampleSize){
        return new MeanGyroBiasEstimator(sampleSize);
    }

    @Override
    public void onClickBottomLeftButton(CaptureStrategyListener captureStrategyListener) {
        // While points are being captured, the left button acts as cancel instead of opening the
        // last capture.
        if(isPointToPointInProgress()) {
            performCancel(captureStrategyListener);
        }else{
            captureStrategyListener.presentLastCapture();
        }
    }

    @Override
    public void onClickBottomRightButton(CaptureStrategyListener captureStrategyListener) {
        if(isPointToPointInProgress()){
            saveCapture(captureStrategyListener);
        }else{
            captureStrategyListener.showCurrentFolder();
        }
    }

    @Override
    public boolean onLongClickBottomRightButton(CaptureStrategyListener captureStrategyListener) {
        if(isPointToPointInProgress()){
            // Folder selection is not offered during a capture; returning false reports the long
            // click as not handled.
            return false;
        }else {
            captureStrategyListener.selectCurrentFolder();
            return true;
        }
    }

    @Override
    public void onStepPrecapture(CaptureStrategyListener captureStrategyListener){
        super.onStepPrecapture(captureStrategyListener);
        // The bias is refreshed at every shot from the samples gathered so far. It is then
        // subtracted from the gyro samples of the new measurement.
        gyroBiasEstimate = gyroBiasEstimator.calculateBias();
        if(isPointToPointInProgress()){
            // We've already captured at least one image, so starting a new point-to-point measurement
            if(currentMeasurementBuilder != null) {
                pendingMeasurementBuilder = new SpikePointToPointMeasurementBuilder(currentMeasurementBuilder);
            }
        }
        // Replacing current only after the copy above matters: the new builder starts from the
        // orientation at this shot, and the old one lives on only as pending.
        currentMeasurementBuilder = new SpikePointToPointMeasurementBuilder(mOrientationQuaternion);

        captureStrategyListener.showSavingStepProgress();
    }

    @Override
    public void onStepCaptured(CaptureStrategyListener captureStrategyListener, SpikeImageDescriptor imageDescriptor, SpikeData spikeData, IkeCameraSize originalCaptureImageSize, IkeViewAngles uncalibratedViewAngles, IkeCameraOffset cameraOffset, String deviceId) {
        // Camera parameters are recorded from the first point only; later steps reuse this
        // builder.
        if(captureBuilder == null) {
            captureBuilder = new SpikeCaptureBuilder()
                    .setCaptureType(SpikeCaptureType.POINT_TO_POINT)
                    .setCameraViewAngles(uncalibratedViewAngles.getHorizontalViewAngleInDegrees(), uncalibratedViewAngles.getVerticalViewAngleInDegrees())
                    .setCameraOffset(cameraOffset.getOffsetX(), cameraOffset.getOffsetY())
                    .setUncalibratedImageSize(originalCaptureImageSize.getWidth(), originalCaptureImageSize.getHeight())
                    .setDeviceId(deviceId);
        }
        // Must run before addStep below, because the calculation takes the last stored step as the
        // previous point. Example: the second shot finds one step captured, combines the first
        // point's laser distance with this one's, and stores the pending measurement.
        if(captureBuilder.stepsCaptured()>=1){
            PointToPointResult p2pResult = calculateP2PResultForPendingBuilder(spikeData);
            captureBuilder.addMeasurement(pendingMeasurementBuilder);
            pendingMeasurementBuilder = null;
            updateUIForP2PResult(p2pResult);

        }
        captureBuilder.addStep(imageDescriptor, spikeData);
        imagesInProgress.add(imageDescriptor);
        updateInstructionsForCurrentPoint();
        captureStrategyListener.onStepSaved();
    }

    @Override
    public void onStepImageSaved(SpikeImageDescriptor imageDescriptor){
        // Review needs both conditions. In two-point mode, after points A and B are captured, it
        // starts only when the last of their two images is saved, whichever save finishes first.
        imagesInProgress.remove(imageDescriptor);
        if(maxPointsReached(captureBuilder) && allImagesSaved()) {
            reviewCapturedSteps(captureBuilder);
        }
    }

    @Override
    public void onStepSaveFailed(){
        // captureBuilder is null when no step has been added or after a reset, so deletion is
        // skipped in that case.
        if(captureBuilder!=null) {
            bus.post(new DeleteImagesRequest(captureBuilder.getStepImages()));
        }
        CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
        if(captureStrategyListener!=null){
            captureStrategyListener.onStepSaveFailed(R.string.activity_capture_p2p_step_save_failed);
        }
        // Runs even when the listener is gone, so the strategy state is still reset.
        discardCapture(captureStrategyListener);
    }

    @Override
    public void configureBottomBar(CaptureStrategyListener captureStrategyListener){
        if(isPointToPointInProgress()) {
            // Cancel is enabled whenever a point exists. Done needs multi mode and at least two
            // points, which means at least one measured distance.
            captureStrategyListener.configureBottomBarLeftButtonWithCancel(captureBuilder.stepsCaptured()>0);
            captureStrategyListener.configureBottomBarRightButtonWithDone(mAllowMultiPointToPoint && captureBuilder.stepsCaptured() > 1);
        }else{
            captureStrategyListener.configureBottomBarLeftButtonWithLastCapture();
            captureStrategyListener.configureBottomBarRightButtonWithCurrentFolder();
        }
    }

    @Override
    public void onGyroUpdate(long timestamp, float x, float y, float z){
        super.onGyroUpdate(timestamp, x, y, z);
        // Bias-corrected samples go to the measurement being built, while raw samples feed the
        // estimator so it keeps measuring the bias itself.
        if(currentMeasurementBuilder != null && gyroBiasEstimate != null){
            currentMeasurementBuilder.onGyroUpdate(timestamp, (float) (x - gyroBiasEstimate[0]), (float) (y - gyroBiasEstimate[1]), (float) (z - gyroBiasEstimate[2]));
        }
        if(gyroBiasEstimator !=null) {
            // The estimator gets the timestamp divided by 1e6, while the measurement builder above
            // gets it unscaled.
            gyroBiasEstimator.addGyroSample(x, y, z, timestamp / (1e6));
            // The flag makes the stable notification fire once, on the first stable report.
            if(!stabilityAchieved && gyroBiasEstimator.isStable()){
                stabilityAchieved = true;
                delayedUpdateOfUISWithStability(true);
            }
        }

    }

    @Override
    public void onSpacialOrientationUpdated(long timestamp, Quaternion rawDeviceOrientation){
        mOrientationQuaternion = new Quaternion(rawDeviceOrientation);
    }


    private void delayedUpdateOfUISWithStability(final boolean stable){
        // Reports the stability state to the UI and listener after a short delay.
        delayUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PointToPointCaptureUI ui = PointToPointCaptureStrategy.this.ui.get();
                // The UI is told only about the stable case; the listener receives the stability
                // flag either way.
                if(ui!=null && stable){
                    ui.setGyroStable();
                }
                CaptureStrategyListener captureStrategyListener = PointToPointCaptureStrategy.this.captureStrategyListener.get();
                if(captureStrategyListener !=null) {
                    captureStrategyListener.setDeviceStability(stable, null);
                }
            }
        }, 10);
    }

    @Override
    public boolean canCapture(){
        return stabilityAchieved;
    }

    public void onEventMainThread(SaveNewCaptureSuccessResponse event) {
        CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
        if(captureStrategyListener !=null){
            captureStrategyListener.onCaptureSaved(event.getCapture());
        }
        // Resets after passing on the result, whether success or failure, so the next point starts
        // a new capture.
        onAfterCaptureSave();
    }

    public void onEventMainThread(SaveNewCaptureFailureResponse event) {
        CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
        if(captureStrategyListener !=null){
            captureStrategyListener.onCaptureSaveFailed();
        }
        onAfterCaptureSave();
    }

    @Override
    public void saveCapture(CaptureStrategyListener captureStrategyListener){
        captureStrategyListener.showSavingCaptureProgress();
        // Posts the builder with all steps and measurements so far. The reset happens when the
        // response event arrives.
        bus.post(new SaveNewCaptureRequest(captureBuilder));
    }

    @Override
    public void discardCapture(CaptureStrategyListener captureStrategyListener){
        resetForNextCapture();
    }

    public PointToPointResult calculateP2PResultForPendingBuilder(SpikeData curSpikeData){
        SpikeData previousSpikeData = captureBuilder.getLastStepData();
        // Called before the current step is added, so getLastStepData is the previous point. The
        // result combines the pending builder's integrated rotation with both laser distances.
        return pendingMeasurementBuilder.calculate(previousSpikeData.getLaserDistance(), curSpikeData.getLaserDistance(), POINT_TO_POINT_ARM_LENGTH);
    }

    private void updateUIForP2PResult(PointToPointResult p2pResult){
        double distance = p2pResult.pointToPointDistance;
        // The running total is kept across measurements of one capture; resetForNextCapture resets it.
        mTotalDistance += distance;
        PointToPointCaptureUI ui = this.ui.get();
        if(ui!=null){
            // stepsCaptured does not yet include the current point. Example: with one step stored,
            // the labels for indices 0 and 1 are shown, meaning the first and second points.
            int capturedPointCount = captureBuilder.stepsCaptured();
            ui.setPointToPointDistance(SpikeStep.getStepLabelForIndex(capturedPointCount - 1), SpikeStep.getStepLabelForIndex(capturedPointCount), distance);
            ui.setTotalDistance(mTotalDistance);
        }
    }

    public boolean isPointToPointInProgress(){
        // True from the first captured step until a reset clears the builder.
        return captureBuilder!=null && captureBuilder.stepsCaptured()>0;
    }
    private void onAfterCaptureSave(){
        resetForNextCapture();
    }
    public void performCancel(CaptureStrategyListener captureStrategyListener){
        resetForNextCapture();
    }

    private void resetForNextCapture(){
        captureBuilder = null;
        currentMeasurementBuilder = null;
        pendingMeasurementBuilder = null;
        mTotalDistance = 0;
        imagesInProgress.clear();
        // Since the builder is now null, this shows the instruction for the first point again.
        updateInstructionsForCurrentPoint();
        clearDistance();
        if(captureStrategyListener.get()!=null) {
            captureStrategyListener.get().resetForNextCapture();
        }
    }

    private void clearDistance(){
        PointToPointCaptureUI ui = this.ui.get();
        if(ui!=null) {
            ui.clearDistance();
        }
    }

    public void updateInstructionsForCurrentPoint(){
        // Once the limit is reached the instructions are left unchanged, because no further point
        // is expected. Otherwise the next point's index equals the steps captured; for example,
        // after one point it is index 1.
        if(!maxPointsReached(captureBuilder) ) {
            int stepCount = captureBuilder==null ? 0 : captureBuilder.stepsCaptured();
            if(ui.get()!=null){
                ui.get().updateInstructionsForPoint(SpikeStep.getStepLabelForIndex(stepCount));
            }
        }
    }
    private boolean maxPointsReached(SpikeCaptureBuilder captureBuilder){
       return captureBuilder!=null && captureBuilder.stepsCaptured()>=maxPoints;
    }
    private boolean allImagesSaved(){
        return imagesInProgress.size()==0;
    }
    public void reviewCapturedSteps(SpikeCaptureBuilder captureBuilder){
        // A is the newest point's image and B the one before it. Both paths go to the listener
        // together with the last stored distance result.
        SpikeImageDescriptor imageDescriptorA = captureBuilder.getLastStepSpikeImageDescriptor();
        SpikeImageDescriptor imageDescriptorB = captureBuilder.getPreviousStepSpikeImageDescriptor();
        PointToPointResult lastP2PResult = captureBuilder.getLastPointToPointResult();
        captureStrategyListener.get().reviewP2PCapture(imageDescriptorA.getPath(), imageDescriptorB.getPath(), lastP2PResult);
    }

    private SpikeSensorProvider mSensorProvider;
    /**
     * Built lazily from the system sensor service on first use, unless setSensorProvider supplied
     * one earlier.
     */
    public SpikeSensorProvider getSensorProvider(){
        if(mSensorProvider == null){
            SensorManager sensorManager = (SensorManager) SpikeApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            mSensorProvider = new RealSpikeSensorProvider(sensorManager);
        }
        return mSensorProvider;
    }

    public void setSensorProvider(SpikeSensorProvider sensorProvider){
        mSensorProvider = sensorProvider;
    }

    private void warnIfNoGyro(){
        // Only a missing gyro is reported here. Whether a present gyro is supported is reported
        // later by the cloud calibration events.
        if(!gyroAvailable()){
            captureStrategyListener.get().showDeviceLimitedFunctionalityWarning(R.string.alert_sensor_limited_warning_title, R.string.alert_gyro_missing_message);
        }
    }

    private boolean gyroAvailable(){
        try {
            // A GyroMissingException from the provider counts as no gyro; only that exception is
            // caught.
            getSensorProvider().tryGetGyro();
            return true;
        } catch (GyroMissingException e) {
            return false;
        }
    }

    public void onEventMainThread(UpdateCloudCalibrationForGyroSuccessResponse event){
        // Removes the sticky event of this type from the bus once it is handled.
        bus.removeStickyEvent(event.getClass());
        // Warns only when the device has a gyro yet the calibration says it is unsupported; a
        // missing gyro was already reported in onCreate.
        if(gyroAvailable() && !event.isGyroSupported()){
            CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
            if(captureStrategyListener!=null){
                captureStrategyListener.showDeviceLimitedFunctionalityWarning(R.string.alert_sensor_limited_warning_title, R.string.alert_gyro_unsupported_message);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UpdateCloudCalibrationForGyroFailureResponse event){
        bus.removeStickyEvent(event.getClass());
        // On the failure response, a device that has a gyro gets the calibration warning.
        if(gyroAvailable()) {
            CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
            if (captureStrategyListener != null) {
                captureStrategyListener.showDeviceLimitedFunctionalityWarning(R.string.alert_sensor_limited_warning_title, R.string.alert_device_calibration_warning_message);
            }
        }
    }

    @Override
    public int getTitle(){
        return R.string.title_review_p2p;
    }
}
