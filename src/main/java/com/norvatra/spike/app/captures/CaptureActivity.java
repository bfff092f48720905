/*
 * Hosts the camera screen that takes distance-measured photos, either in the app's own photo and
 * point-to-point modes or on behalf of a partner app. The intent extras written by the static
 * factory methods make chooseStrategy select one CaptureStrategy. That strategy then owns
 * mode-specific behaviour: bottom-bar layout, title, button actions, sensor handling and how
 * captured image data is saved. The activity forwards button presses, gyro and orientation updates
 * and camera callbacks to the strategy, and the strategy calls back through
 * CaptureStrategyListener to update the UI, open review or folder screens and reset after a save.
 * Event-bus responses are handled on the main thread between registration in onStart and
 * unregistration in onStop.
 */
package com.norvatra.spike.app.captures;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norvatra.ikecamera.CameraCallback;
import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.size.SimpleIkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.spike.app.IkeDeviceManagerProvider;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.camera.AbstractCameraActivity;
import com.norvatra.spike.app.camera.CameraPreviewControl;
import com.norvatra.spike.app.captures.motion.gyro.GyroSample;
import com.norvatra.spike.app.captures.strategy.CaptureStrategy;
import com.norvatra.spike.app.captures.strategy.CaptureStrategyListener;
import com.norvatra.spike.app.captures.strategy.PartnerCaptureForMeasureStrategy;
import com.norvatra.spike.app.captures.strategy.PartnerCaptureManyStrategy;
import com.norvatra.spike.app.captures.strategy.PartnerCapturePointToPointStrategy;
import com.norvatra.spike.app.captures.strategy.PartnerCaptureSingleStrategy;
import com.norvatra.spike.app.captures.strategy.PhotoMeasureCaptureStrategy;
import com.norvatra.spike.app.captures.strategy.PointToPointCaptureStrategy;
import com.norvatra.spike.app.captures.strategy.PointToPointCaptureView;
import com.norvatra.spike.app.connection.dialogs.BluetoothFaultDialog;
import com.norvatra.spike.app.connection.events.DeviceConnectionStateChangedEvent;
import com.norvatra.spike.app.connection.events.DeviceLaserDistanceChangedEvent;
import com.norvatra.spike.app.connection.events.SpikeBluetoothStatus8Event;
import com.norvatra.spike.app.connection.events.SpikeDeviceInfoReadRequest;
import com.norvatra.spike.app.data.DetectionType;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.data.SpikeDataManagerSensorListener;
import com.norvatra.spike.app.events.captures.GetLastCaptureFailureResponse;
import com.norvatra.spike.app.events.captures.GetLastCaptureRequest;
import com.norvatra.spike.app.events.captures.GetLastCaptureSuccessResponse;
import com.norvatra.spike.app.events.captures.PartnerCaptureManyComplete;
import com.norvatra.spike.app.events.folders.GetCurrentFolderRequest;
import com.norvatra.spike.app.events.folders.GetCurrentFolderSuccessResponse;
import com.norvatra.spike.app.events.folders.SetCurrentFolderRequest;
import com.norvatra.spike.app.events.folders.SetCurrentFolderSuccessResponse;
import com.norvatra.spike.app.events.images.GenerateThumbnailImagesForCaptureSuccessResponse;
import com.norvatra.spike.app.gallery.folders.SelectFolderActivity;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.PointToPointResult;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.math.Quaternion;
import com.norvatra.spike.app.p2p.review.P2PReviewActivity;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.tracking.SpikeAnalytics;
import com.norvatra.spike.app.utils.DeviceOrientationListener;
import com.norvatra.spike.app.utils.ImageHelper;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spike.app.utils.ToastHelper;
import com.norvatra.spike.app.utils.UnitHelper;
import com.norvatra.spike.app.widgets.NotificationBanner;
import com.norvatra.spike.app.widgets.TextViewWithFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends AbstractCameraActivity implements CameraCallback, CaptureStrategyListener, SpikeDataManagerSensorListener {

	/**
	 * Set in preOnCreate and returned by getRequiredDetectionTypes. Because the field is static,
	 * each new instance overwrites it for all instances.
	 */
	public static DetectionType[] REQUIRED_DETECTION_TYPES;

	/**
	 * Assigned at the end of postOnCreate. The weak reference lets other code reach the current
	 * capture screen without keeping it in memory after it ends.
	 */
	public static WeakReference<CaptureActivity> mWRCaptureActivity;

	/**
	 * The fields from here through mLASERRangeButtonText are assigned by the view binder during
	 * ButterKnife.bind in postOnCreate. They stay non-private so the binder, which is in the same
	 * package, can write them.
	 */
	ImageButton mBottomLeftButton;

	Button bottomLeftButtonOnlyText;

	ImageButton mBottomCenterButton;

	ImageButton mBottomRightButton;

	CameraPreviewControl mCameraPreviewControl;

	NotificationBanner mNotificationBanner;

	CaptureOverlayContainerLayout strategyOverlayContainer;

	LinearLayout mLASERSwitchOnOffContainer;

	TextViewWithFont mLASERButtonText;

	LinearLayout mLASERRangeSwitchOnOffContainer;

	TextViewWithFont mLASERRangeButtonText;

	/**
	 * Assigned only in onCreateOptionsMenu, so it is null until the menu is inflated;
	 * setGpsIndicatorStatus checks for that.
	 */
	MenuItem mGpsIndicator;

	private boolean mPartnerSingleCapture;

	private boolean mPartnerCaptureMany;

	private boolean mPartnerCaptureMeasure;

	private boolean mPartnerCaptureAlign;

	/**
	 * True from showSavingStepProgress or showSavingCaptureProgress until resetForNextCapture.
	 * While it is true, laser distance events do not overwrite the saving message in the distance
	 * display.
	 */
	private boolean mSavingInProgress;

	private boolean mLaunchedFromPartner;

	/**
	 * Latest sensor snapshot. It is set to null on every resume, so captures are refused until
	 * fresh data arrives.
	 */
	private SpikeData mLastSpikeData;

	private FolderDescriptor mCurrentFolderDescriptor;

	/**
	 * Source of the thumbnail on the bottom-left button and the capture opened by
	 * presentLastCapture.
	 */
	private SpikeCaptureDescriptor mLastCaptureDescriptor;

	/**
	 * Strategy overlays that rotate with the device; only the two point-to-point init methods add
	 * to this list.
	 */
	private List<CaptureViewOverlay> overlayViews;

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Boolean extras read back by the is* helpers; each reads as false when absent.
	 */
	private static final String INTENT_KEY_IS_PARTNER_MEASURE = "INTENT_KEY_PARTNER_MEASURE";
	private static final String INTENT_KEY_IS_PARTNER_APP = "INTENT_KEY_PARTNER_APP";
	private static final String INTENT_KEY_IS_SINGLE_CAPTURE = "INTENT_KEY_SINGLE_CAPTURE";
	private static final String INTENT_KEY_IS_PARTNER_ALIGN = "INTENT_KEY_PARTNER_ALIGN";
	private static final String INTENT_KEY_IS_P2P = "INTENT_KEY_IS_P2P";

	/**
	 * These request codes tell apart the two results handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_CURRENT_FOLDER = 1;
	private static final int REQUEST_P2P_REVIEW_AND_CONFIRMATION = 2;

	private CaptureStrategy strategy;

	public static Intent createPhotoCaptureIntent(Activity caller) {

		return createIntent(caller, false);
	}

	public static Intent createPartnerCaptureSingleIntent(Activity caller) {

		// The partner flag plus the single-capture flag leads chooseStrategy to
		// PartnerCaptureSingleStrategy.
		return createPartnerIntent(caller, false, true, false, false);
	}

	public static Intent createPartnerCaptureManyIntent(Activity caller) {

		// Only the partner flag is true. chooseStrategy therefore falls through to the
		// capture-many strategy, and onStop reports its collected captures.
		return createPartnerIntent(caller, false, false, false, false);
	}

	public static Intent createPartnerCaptureFullMeasureIntent(Activity caller) {

		// chooseStrategy checks measure before single, so singleCapture=true does not affect which
		// strategy is chosen. It does keep onStop from taking the capture-many path.
		return createPartnerIntent(caller, false, true, true, false);
	}

	public static Intent createPartnerCaptureAlignOnlyIntent(Activity caller) {

		// Same as full measure but with the align flag set, which yields
		// PartnerCaptureForMeasureStrategy in align-only mode.
		return createPartnerIntent(caller, false, true, true, true);
	}

	public static Intent createPointToPointIntent(Activity caller) {

		return createIntent(caller, true);
	}

	public static Intent createPartnerPointToPointIntent(Activity caller) {

		// In chooseStrategy, point-to-point takes precedence over every other flag, and onStop
		// also excludes point-to-point from the capture-many path.
		return createPartnerIntent(caller, true, false, false, false);
	}

	/**
	 * Non-partner intents set only the point-to-point extra; the partner, single, measure and
	 * align extras are absent and read as false.
	 */
	private static Intent createIntent(Activity caller, boolean forPointToPoint) {

		Intent intent = new Intent(caller, CaptureActivity.class);
		intent.putExtra(INTENT_KEY_IS_P2P, forPointToPoint);
		return intent;
	}

	private static Intent createPartnerIntent(Activity caller, boolean forPointToPoint, boolean singleCapture, boolean isMeasure, boolean isAlign) {

		Intent intent = new Intent(caller, CaptureActivity.class);
		intent.putExtra(INTENT_KEY_IS_PARTNER_APP, true);
		intent.putExtra(INTENT_KEY_IS_P2P, forPointToPoint);
		intent.putExtra(INTENT_KEY_IS_SINGLE_CAPTURE, singleCapture);
		intent.putExtra(INTENT_KEY_IS_PARTNER_MEASURE, isMeasure);
		intent.putExtra(INTENT_KEY_IS_PARTNER_ALIGN, isAlign);
		return intent;
	}

	/**
	 * Flipped by the laser toggle and overwritten whenever the DISTANCE detection status changes.
	 */
	private boolean mLASEROn = false;

	/**
	 * Read once when the instance is constructed. While long range is on, this value is sent as
	 * the device skip distance: a stored value of 5 sends 5.
	 */
	private int mLaserRange = PreferencesHelper.laserSkipDistance();

	/**
	 * Long range starts on only when the stored skip distance is positive. A value of 0 or below
	 * starts it off.
	 */
	private boolean mLASERRangeOn = mLaserRange > 0;

	/**
	 * For 1900 ms after a press, the laser toggles stay disabled, so the device cannot receive
	 * rapid start/stop or range commands.
	 */
	private final long mDisableLaserOnOffSwitchTime = 1900; // Millisecond times for the next laser on/off switch after a click event

	/**
	 * DISTANCE is required only when the laser on/off toggle is hidden; the other five detection
	 * types are required in both cases.
	 */
	@Override
	protected void preOnCreate(Bundle savedInstanceState) {

		if(PreferencesHelper.showLaserOnOffToggle(this)){
			REQUIRED_DETECTION_TYPES = new DetectionType[]{
					DetectionType.MOTION,
					DetectionType.LOCATION,
					DetectionType.COMPASS,
					DetectionType.GYRO,
					DetectionType.SPACIAL_ORIENTATION};
		}
		else{
			REQUIRED_DETECTION_TYPES = new DetectionType[]{
					DetectionType.MOTION,
					DetectionType.LOCATION,
					DetectionType.DISTANCE,
					DetectionType.COMPASS,
					DetectionType.GYRO,
					DetectionType.SPACIAL_ORIENTATION};
		}

		// The layout must be set before postOnCreate, where the binder looks up its views.
		setContentView(R.layout.activity_capture);

		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Order matters here: views are bound first, overlayViews must exist before chooseStrategy
	 * because the point-to-point init methods add to it, and the strategy must be set before
	 * strategy.onCreate is called.
	 */
	@Override
	protected void postOnCreate(Bundle savedInstanceState) {

		ButterKnife.bind(this);

		overlayViews = new ArrayList<>();

		// Give ButterKnifed CameraPreviewControl a reference to the CameraPreview
		if (mCameraPreview != null) {
			// The preview control is bound by the binder, but it receives the preview only when
			// the parent created one.
			mCameraPreviewControl.setCameraPreview(mCameraPreview);

			mCameraPreview.setCameraListener(this);
		}

		mLaunchedFromPartner = isLaunchedFromPartner();

		mPartnerSingleCapture = isSingleCapture();

		// Capture-many means a partner launch with neither the single flag nor the measure flag;
		// point-to-point is not excluded in this expression.
		mPartnerCaptureMany = isLaunchedFromPartner() && !isSingleCapture() && !isForPartnerMeasure();

		mPartnerCaptureMeasure = isForPartnerMeasure();

		mPartnerCaptureAlign = isForPartnerAlign();

		// Configure capture strategy

		chooseStrategy();

		strategy.onCreate(this, SpikeApplication.getEventBus());

		// Enable zoom with up/down gestures
		if (mCameraPreview != null) {
			mCameraPreview.setZoomEnabled(true);
		}

		// Laser on off button
		showLaserOnOffSwitch(PreferencesHelper.showLaserOnOffToggle(this));
		// The text-only left button gets its listener here because the binder attaches none. Its
		// clicks go to the strategy's left-button handler, just like the image button's.
		setOnClickBottomLeftButtonOnlyText(this);

		//Laser Range on off button
		int range = PreferencesHelper.laserSkipDistance();
		// The range button is visible only for a positive skip distance.
		showLaserRangeOnOffSwitch(range);

		mWRCaptureActivity = new WeakReference<>(this);
	}

	/**
	 * Based on the configuration, select a suitable strategy
	 */
	private void chooseStrategy() {

		// Precedence runs point-to-point first, then partner measure (align-only or full), then
		// partner single, then partner many; a plain launch gets photo capture. For example, a
		// partner intent with both point-to-point and measure true still gets the partner
		// point-to-point strategy.
		if (isCapturingPointToPoint()) {

			if (isLaunchedFromPartner()) {
				setStrategy(initStrategyForPartnerP2P());
			} else {
				setStrategy(initStrategyAndViewForP2P());
			}
		} else {

			if (isLaunchedFromPartner()) {
				if (isForPartnerMeasure()) {
					if (mPartnerCaptureAlign) {
						// Capture align (orientation) only
						setStrategy(initStrategyForPartnerAlignOnly());
					} else {
						// Full partner capture (measure)
						setStrategy(initStrategyForPartnerFullMeasure());
					}
				} else if (isSingleCapture()) {
					setStrategy(initStrategyForPartnerCaptureSingle());
				} else {
					setStrategy(initStrategyForPartnerCaptureMany());
				}
			} else {

				setStrategy(initStrategyForPhotoCapture());
			}
		}
	}

	/**
	 * @return True if this Activity is configured for P2P
	 */
	private boolean isCapturingPointToPoint() {

		return getIntent().getBooleanExtra(INTENT_KEY_IS_P2P, false);
	}

	/**
	 * @return True if this Activity is being launched from a partner
	 */
	private boolean isLaunchedFromPartner() {

		return getIntent().getBooleanExtra(INTENT_KEY_IS_PARTNER_APP, false);
	}

	/**
	 * @return True if we should capture only a single image and return immediately, false otherwise
	 */
	private boolean isSingleCapture() {

		return getIntent().getBooleanExtra(INTENT_KEY_IS_SINGLE_CAPTURE, false);
	}

	/**
	 * @return True if this capture is for a partner app measurement
	 */
	private boolean isForPartnerMeasure() {

		return getIntent().getBooleanExtra(INTENT_KEY_IS_PARTNER_MEASURE, false);
	}

	/**
	 * @return True if this capture is for a partner app align only
	 */
	private boolean isForPartnerAlign() {

		return getIntent().getBooleanExtra(INTENT_KEY_IS_PARTNER_ALIGN, false);
	}

	@Override
	protected void onStart() {

		// Registering after super pairs with unregistering in onStop, so the onEventMainThread
		// handlers run only while the screen is started.
		super.onStart();

		// Register with the event bus

		SpikeApplication.getEventBus().register(this);
	}

	@Override
	protected void doOnResume() {

		super.doOnResume();

		// With the snapshot cleared, canProceedWithCapture fails until afterOnSpikeDataUpdated
		// delivers new data.
		mLastSpikeData = null;

		// Request the current Device ID

		SpikeApplication.getEventBus().post(new SpikeDeviceInfoReadRequest());

		// Update the view according to connection status
		final boolean isConnectedViaBluetooth = mIkeDeviceManager.isConnected();
		// The current connection state is applied at once; later changes arrive as
		// DeviceConnectionStateChangedEvent. The sensor listener, bottom bar and title are then
		// refreshed from the strategy.
		updateConnectionUI(isConnectedViaBluetooth);

		// Monitor sensor changes
		getSpikeDataManager().registerSensorListener(this);

		// The bottom bar will have a screen specific config

		strategy.configureBottomBar(this);

		// Title changes according to mode

		setTitle(strategy.getTitle());
	}

	@Override
	protected void doOnPause() {

		// The listener is unregistered before super, mirroring doOnResume, which registers it
		// after super.
		getSpikeDataManager().unregisterSensorListener(this);
		super.doOnPause();
	}

	@Override
	protected void onStop() {
		// Partner capture-many reports every collected capture when the screen stops. The factory
		// measure and align intents set single capture to true, so they take the else branch and
		// avoid the cast.
		if (mLaunchedFromPartner && !mPartnerSingleCapture && !isCapturingPointToPoint()) {
			Log.d(TAG, "Propagating results for partner capture-many");
			// In this case, gather all of the captures and send the information back to the caller
			List<SpikeCaptureDescriptor> captures = ((PartnerCaptureManyStrategy)strategy).getCaptures();
			// Captures are posted before unregistering and cleared afterwards, so a later stop
			// starts from an empty list.
			SpikeApplication.getEventBus().post(new PartnerCaptureManyComplete(captures));
			SpikeApplication.getEventBus().unregister(this);
			// Clean up
			((PartnerCaptureManyStrategy)strategy).clearCaptures();
		} else {
			SpikeApplication.getEventBus().unregister(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The strategy gets onDestroy before the reference is dropped.
		strategy.onDestroy();
		setStrategy(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_activity_capture, menu);

		// The GPS item exists only after inflation, so its status is applied right here instead of
		// in onCreate.
		mGpsIndicator = menu.findItem(R.id.action_gps_indicator);

		setGpsIndicatorStatus(getSpikeDataManager().getDetectionStatus(DetectionType.LOCATION));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case REQUEST_CODE_SELECT_CURRENT_FOLDER:

				if (resultCode == Activity.RESULT_OK) {

					// The chosen folder is sent as a request; mCurrentFolderDescriptor changes
					// only when SetCurrentFolderSuccessResponse arrives.
					FolderDescriptor newSelectedFolderDescriptor = data.getParcelableExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");

					SpikeApplication.getEventBus().post(new SetCurrentFolderRequest(newSelectedFolderDescriptor));
				}

				break;

			case REQUEST_P2P_REVIEW_AND_CONFIRMATION:

				// The review screen decides the point-to-point outcome: RESULT_OK saves through
				// the strategy, and any other result, including backing out, discards the capture.
				if (resultCode == Activity.RESULT_OK) {
					strategy.saveCapture(this);
				}
				else{
					strategy.discardCapture(this);
				}

				break;
		}
	}


	/**
	 * The overlay is created, tracked for rotation and added to the container before the strategy
	 * that drives it is built.
	 */
	private CaptureStrategy initStrategyAndViewForP2P() {

		// View first
		PointToPointCaptureView p2pView = new PointToPointCaptureView(this);
		overlayViews.add(p2pView);

		// Add to the container
		strategyOverlayContainer.addView(p2pView);

		// Multi-point mode is read from preferences at creation.
		return new PointToPointCaptureStrategy(p2pView, PreferencesHelper.isMultiPointToPointEnabled(this));
	}

	private CaptureStrategy initStrategyForPartnerP2P() {

		Log.d(TAG, "Using partner P2P strategy");

		// View first
		PointToPointCaptureView p2pView = new PointToPointCaptureView(this);
		overlayViews.add(p2pView);

		// Add to the container
		strategyOverlayContainer.addView(p2pView);
		return new PartnerCapturePointToPointStrategy(p2pView);
	}

	private CaptureStrategy initStrategyForPhotoCapture() {
		return new PhotoMeasureCaptureStrategy();
	}

	private CaptureStrategy initStrategyForPartnerCaptureSingle() {

		Log.d(TAG, "Using partner single capture strategy");

		return new PartnerCaptureSingleStrategy();
	}

	private CaptureStrategy initStrategyForPartnerCaptureMany() {

		Log.d(TAG, "Using partner capture many strategy");

		return new PartnerCaptureManyStrategy();
	}

	private CaptureStrategy initStrategyForPartnerFullMeasure() {

		Log.d(TAG, "Using partner capture measure strategy");

		return new PartnerCaptureForMeasureStrategy();
	}

	private CaptureStrategy initStrategyForPartnerAlignOnly() {

		Log.d(TAG, "Using partner capture align strategy");

		// Align-only reuses the measure strategy with a flag instead of a separate class.
		PartnerCaptureForMeasureStrategy strategy = new PartnerCaptureForMeasureStrategy();
		strategy.setAlignOnly(true);
		return strategy;
	}

	@SuppressWarnings("unused")
	public void onClickBottomLeftButton() {
		strategy.onClickBottomLeftButton(this);
	}

	private void setOnClickBottomLeftButtonOnlyText(final CaptureStrategyListener captureStrategyListener){
		bottomLeftButtonOnlyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strategy.onClickBottomLeftButton(captureStrategyListener);
			}
		});
	}

	/**
	 * A capture proceeds only when the strategy allows it and the last snapshot has a valid laser
	 * distance. Otherwise, or if any step throws a RuntimeException, the user sees the
	 * can't-capture toast.
	 */
	public void onClickBottomCenterButton() {

		try {
			if (canProceedWithCapture()) {
				takeCapture();
			} else {
				showInvalidCaptureMsg();
			}
		} catch (RuntimeException re) {
			showInvalidCaptureMsg();
			Log.e(TAG, String.valueOf(re.getMessage()));
		}
	}

	@SuppressWarnings("unused")
	public void onClickBottomRightButton() {

		strategy.onClickBottomRightButton(this);
	}

	@SuppressWarnings("unused")
	public boolean onLongClickBottomRightButton() {

		return strategy.onLongClickBottomRightButton(this);
	}

	@SuppressWarnings("unused")
	public void onLaserTogglePressed(){
		// XOR with true flips the flag before it is applied to the button and the device.
		mLASEROn ^= true;

		setLaserOn(mLASEROn);
	}

	@SuppressWarnings("unused")
	public void onLaserRangeTogglePressed(){
		mLASERRangeOn ^= true;

		setLaserRangeOn(mLASERRangeOn);
	}


	private void showInvalidCaptureMsg() {
		Toast.makeText(this, getString(R.string.activity_capture_cant_capture_message), Toast.LENGTH_SHORT).show();
	}

	private boolean canProceedWithCapture() {

		// A null snapshot, which is the state right after resume, blocks capture.
		return strategy.canCapture() && mLastSpikeData != null && mLastSpikeData.isLaserDistanceValid();
	}
	@Override
	public void presentLastCapture() {

		IntentHelper.dispatchActivityForLastCapture(this, mLastCaptureDescriptor);
	}

	@Override
	public void showCurrentFolder() {

		if (mCurrentFolderDescriptor != null) {

			Toast toastMessage = Toast.makeText(this, String.format(getString(R.string.capture_current_folder_message), mCurrentFolderDescriptor.getName()), Toast.LENGTH_LONG);
			ToastHelper.tryToCenterToastMessage(toastMessage);

			toastMessage.show();
		}
	}

	@Override
	public void selectCurrentFolder() {

		startActivityForResult(new Intent(CaptureActivity.this, SelectFolderActivity.class), REQUEST_CODE_SELECT_CURRENT_FOLDER);
	}

	@Override
	public void refreshBottomBar() {
		strategy.configureBottomBar(this);
	}

	/**
	 * Hides the text-only button and leaves the image button enabled but invisible until
	 * GetLastCaptureSuccessResponse supplies a thumbnail. INVISIBLE keeps its layout space, unlike
	 * GONE.
	 */
	@Override
	public void configureBottomBarLeftButtonWithLastCapture() {

		// Update bottom left with most recent capture
		bottomLeftButtonOnlyText.setEnabled(false);
		bottomLeftButtonOnlyText.setVisibility(Button.GONE);
		mBottomLeftButton.setEnabled(true);
		mBottomLeftButton.setVisibility(View.INVISIBLE);
		// Send event to grab the last capture
		SpikeApplication.getEventBus().post(new GetLastCaptureRequest());

	}

	@Override
	public void configureBottomBarRightButtonWithCurrentFolder() {

		mBottomRightButton.setEnabled(true);
		mBottomRightButton.setImageResource(R.drawable.btn_capture_to_folder);

		// Ask Spike service for current folder

		SpikeApplication.getEventBus().post(new GetCurrentFolderRequest());
	}

	@Override
	public void configureBottomBarLeftButtonWithCancel(boolean enabled) {

		// The enabled flag swaps which left control is visible. true shows the text-only cancel
		// button and hides the image button; false does the reverse and disables the text button.
		mBottomLeftButton.setVisibility(enabled ? View.GONE : View.VISIBLE);

		bottomLeftButtonOnlyText.setVisibility(enabled ? View.VISIBLE : Button.GONE);
		bottomLeftButtonOnlyText.setEnabled(enabled);
	}

	@Override
	public void configureBottomBarRightButtonWithDone(boolean enabled) {

		mBottomRightButton.setEnabled(enabled);
		mBottomRightButton.setImageResource(R.drawable.ic_done_black_48dp);
		// When disabled, the Done button is removed from the layout rather than only greyed out.
		mBottomRightButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setDeviceStability(boolean isSteady, GyroSample gyroSample) {
		// The stability result only switches the overlay border; the gyro sample is not used here.
		if(isSteady){
			strategyOverlayContainer.setSteadyBorder();
		}
		else{
			strategyOverlayContainer.setNotSteadyBorder();
		}

	}

	@Override
	public void reviewP2PCapture(String step2ImagePath, String step1ImagePath, PointToPointResult p2pResult) {

		Intent p2pReviewIntent;

		if (isLaunchedFromPartner()) {

			// The P2P capture is saved after the review; PartnerActivity takes its id from that save.
			p2pReviewIntent = P2PReviewActivity.getNewPartnerIntent(this, null, step2ImagePath, step1ImagePath, p2pResult);
		} else {
			p2pReviewIntent = P2PReviewActivity.getNewIntent(this, step2ImagePath, step1ImagePath, p2pResult);
		}
		startActivityForResult(p2pReviewIntent, REQUEST_P2P_REVIEW_AND_CONFIRMATION);

	}

	@Override
	public void onGyroUpdate(long timestamp, float x, float y, float z) {

		// Pass along gyro updates to the strategy
		strategy.onGyroUpdate(timestamp, x, y, z);
	}

	@Override
	public void onSpacialOrientationUpdated(long timestamp, Quaternion quaternion) {

		strategy.onSpacialOrientationUpdated(timestamp, quaternion);
	}

	public void onEventMainThread(GetLastCaptureSuccessResponse response) {

		SpikeCaptureDescriptor capture = response.getCapture();

		// The identity comparison skips re-decoding when the same descriptor object is delivered
		// again. A different object for the same capture is still redrawn.
		if (capture != null && capture != mLastCaptureDescriptor) {

			mBottomLeftButton.setImageBitmap(ImageHelper.decodeBitmap(capture.getThumbnailPath()));
			mBottomLeftButton.setVisibility(View.VISIBLE);
			bottomLeftButtonOnlyText.setVisibility(Button.GONE);

			mLastCaptureDescriptor = capture;
		}
	}

	public void onEventMainThread(GetLastCaptureFailureResponse response) {

		// A failed lookup hides the button but keeps its space.
		mBottomLeftButton.setVisibility(View.INVISIBLE);
	}

	public void onEventMainThread(GetCurrentFolderSuccessResponse response) {

		mCurrentFolderDescriptor = response.getFolderDescriptor();
	}

	public void onEventMainThread(SetCurrentFolderSuccessResponse response) {

		mCurrentFolderDescriptor = response.getFolderDescriptor();
	}

	public void onEventMainThread(DeviceConnectionStateChangedEvent connectionStateChangedEvent) {

		// Any state other than CONNECTED is treated as disconnected.
		final boolean isConnectedViaBluetooth = connectionStateChangedEvent.getConnectionState() == DeviceConnectionStateChangedEvent.ConnectionState.CONNECTED;

		updateConnectionUI(isConnectedViaBluetooth);
	}

	private void updateConnectionUI(boolean isConnectedViaBluetooth) {
		// The laser toggle is usable only while a device is connected. Otherwise the banner shows
		// the no-device message in the error color.
		mLASERSwitchOnOffContainer.setEnabled(isConnectedViaBluetooth);

		if (isConnectedViaBluetooth) {
			mNotificationBanner.hide();
		} else {
			mNotificationBanner.show(getString(R.string.connection_status_no_device_connected),
					getResources().getColor(R.color.controlErr));
		}
	}

	/**
	 * Strategy precapture runs before the camera is asked for a picture, and the buttons stay
	 * disabled until a save path calls resetForNextCapture. If either call throws, the buttons are
	 * re-enabled and the saving flag is cleared so the screen stays usable.
	 */
	public void takeCapture() {

		try {
			strategy.onStepPrecapture(this);
			mCameraPreview.tryToTakePicture();
			setActionButtonsEnabled(false);
		} catch (RuntimeException re) {
			Log.d(TAG, String.valueOf(re.getMessage()));
			setActionButtonsEnabled(true);
			mSavingInProgress = false;
		}
	}

	/**
	 * CameraCallback (from CameraPreview)
	 */
	@Override
	public void onPictureTaken(final byte[] data, RectF cropRect, float zoomScale) {

		isLaserInvalid();
		saveCapture(data, cropRect);

		mCameraPreview.restartPreview();
	}

	/**
	 * Lets the user type a distance in place of the laser reading. A positive number in the
	 * display unit is converted to meters, written to the native laser data, and the capture is
	 * saved. Zero, negative values or unparsable text clear the field and reset without saving:
	 * entering 0 resets, while entering 2.5 saves with 2.5 units converted to meters.
	 */
	@SuppressWarnings("ConstantConditions")
	public void promptForDistance(final byte[] data, final RectF cropRect) {

		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		String message = getString(R.string.capture_test_mode_estimate_prompt, UnitHelper.getMeasurementUnitNameLowerCase());

		new AlertDialog.Builder(this)
				.setTitle(R.string.capture_test_mode_estimate_title)
				.setMessage(message)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							double estimateDouble = Double.parseDouble(editText.getText().toString());
							if (estimateDouble > 0) {
								double estimateMeters = UnitHelper.convertFromDefaultToMeters(estimateDouble);
								JNIHelper.getInstance().updateLaserData(estimateMeters);
								saveCapture(data, cropRect);
							} else {
								editText.getText().clear();
								resetForNextCapture();
							}

						} catch (NumberFormatException e) {
							editText.getText().clear();
							resetForNextCapture();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						resetForNextCapture();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						resetForNextCapture();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// However the dialog closes, the preview is restarted.
						mCameraPreview.restartPreview();
					}
				})
				.show();
	}

	/**
	 * Records analytics with the native laser distance, the zoom and the device serial, then hands
	 * the image to the strategy. The strategy also receives the camera rotation, the device
	 * rotation and the laser-indicator preference, which defaults to true when unset.
	 */
	public void saveCapture(byte[] data, RectF cropRect) {

		sendAnalytics(JNIHelper.getInstance().getLaserDistance(), mCameraPreview.getZoomScale(), mIkeDeviceManager.getDeviceSerialNumber());

		boolean laserIndicatorEnabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(getString(R.string.pref_key_enable_laser_indicator), true);


		strategy.onImageDataCaptured(this, data, cropRect, mCameraPreview.getCameraRotation(), mDeviceOrientationListener.getDeviceOrientation().getRotation(), laserIndicatorEnabled);
	}

	public void onEventMainThread(GenerateThumbnailImagesForCaptureSuccessResponse response) {

		// The match is by UUID because the response carries a new descriptor object for the
		// capture shown on the left button.
		if (response.getCaptureDescriptor().getUuid().equals(mLastCaptureDescriptor.getUuid())) {

			mLastCaptureDescriptor = response.getCaptureDescriptor();

			mBottomLeftButton.setImageBitmap(ImageHelper.decodeBitmap(mLastCaptureDescriptor.getThumbnailPath()));
			mBottomLeftButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStepSaved() {

		// Every step or capture outcome, success or failure, ends in resetForNextCapture so the
		// buttons come back.
		resetForNextCapture();
	}

	@Override
	public void onStepSaveFailed(int resId) {

		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
		resetForNextCapture();
	}

	@Override
	public void onCaptureSaved(SpikeCaptureDescriptor captureDescriptor) {

		// Storing the descriptor lets the later thumbnail response be matched to it by UUID.
		mLastCaptureDescriptor = captureDescriptor;
		resetForNextCapture();
	}

	@Override
	public void onCaptureSaveFailed() {

		Toast.makeText(this, getString(R.string.capture_save_failed), Toast.LENGTH_SHORT).show();
		resetForNextCapture();
	}

	@Override
	public void resetForNextCapture() {

		mSavingInProgress = false;
		setActionButtonsEnabled(true);
		strategy.configureBottomBar(this);
	}

	@Override
	public void showSavingStepProgress() {

		mSavingInProgress = true;

		// Update the distance display with a message indicating we're saving the step

		mDistanceDisplay.setText(getString(R.string.step_save_progress));
	}

	@Override
	public void showSavingCaptureProgress() {

		mSavingInProgress = true;

		// Update the distance display with a message indicating we're saving the capture

		if (mCurrentFolderDescriptor != null) {
			// When the current folder is known, its name is included in the message.
			mDistanceDisplay.setText(String.format(getString(R.string.capture_save_to_folder_progress), mCurrentFolderDescriptor.getName()));
		} else {
			mDistanceDisplay.setText(getString(R.string.capture_save_progress));
		}
	}

	@Override
	protected void afterOnDeviceOrientationChanged(DeviceOrientationListener.DeviceOrientation orientation) {

		super.afterOnDeviceOrientationChanged(orientation);

		int degrees = orientation.getRotation();

		// Each strategy overlay rotates around a pivot at half the crosshair height, using the
		// same animation duration as the buttons.
		for (CaptureViewOverlay view : overlayViews){
			// The pivot is half the crosshair height.
			view.rotateViewForDeviceOrientation(orientation, degrees, crosshairView.getHeight() / 2, UI_ROTATION_ANIMATION_DURATION_MS);
		}

		animateRotationForView(mBottomLeftButton, degrees);
		animateRotationForView(mBottomRightButton, degrees);

		// The laser containers are rotated only when they were bound.
		if (mLASERSwitchOnOffContainer != null) {
			animateRotationForView(mLASERSwitchOnOffContainer, degrees);
		}
		if (mLASERRangeSwitchOnOffContainer != null) {
			animateRotationForView(mLASERRangeSwitchOnOffContainer, degrees);
		}
	}

	@Override
	protected void afterOnSpikeDataUpdated(SpikeData spikeData) {

		super.afterOnSpikeDataUpdated(spikeData);

		mLastSpikeData = spikeData;
	}

	public void onEventMainThread(DeviceLaserDistanceChangedEvent deviceLaserDistanceChangedEvent) {

		// While saving, the progress message stays in the display. The SNR label appears only when
		// its preference is on; status 0 shows GOOD and any other value shows BAD.
		if (!mSavingInProgress) {
			mDistanceDisplay.setText(UnitHelper.getLengthForDisplay(deviceLaserDistanceChangedEvent.distance));
			if (PreferencesHelper.showLaserSignal(this)) {
				laserSignalDisplay.setText("SNR: "
						+ (deviceLaserDistanceChangedEvent.status == 0 ? "GOOD" : "BAD"));
			}
		}
	}

	private void sendAnalytics(double distance, float zoomScale, String deviceId) {

		SpikeAnalytics.trackEventPictureTaken(distance, zoomScale, deviceId, Build.MODEL);
	}

	@Override
	protected DetectionType[] getRequiredDetectionTypes() {

		return REQUIRED_DETECTION_TYPES;
	}

	/**
	 * The text-only left button and the range toggle are not part of this set.
	 */
	private void setActionButtonsEnabled(boolean enabled) {

		mBottomCenterButton.setEnabled(enabled);
		mBottomLeftButton.setEnabled(enabled);
		mBottomRightButton.setEnabled(enabled);
		mLASERSwitchOnOffContainer.setEnabled(enabled);
	}

	/**
	 * Maps the status to an icon and checks the item only for AVAILABLE; invalidateOptionsMenu
	 * makes the action bar redraw the item.
	 */
	private void setGpsIndicatorStatus(SpikeDataManager.DetectionStatus detectionStatus) {

		if (mGpsIndicator != null) {

			int drawableResId = 0;

			switch (detectionStatus) {

				case AVAILABLE: {
					drawableResId = R.drawable.ic_gps_fixed_black_24dp;
					break;
				}
				case UNAVAILABLE: {
					drawableResId = R.drawable.ic_gps_not_fixed_black_24dp;
					break;
				}
				case OFF: {
					drawableResId = R.drawable.ic_gps_off_black_24dp;
					break;
				}
			}

			mGpsIndicator.setIcon(getResources().getDrawable(drawableResId));
			mGpsIndicator.setChecked(detectionStatus == SpikeDataManager.DetectionStatus.AVAILABLE);

			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onDetectionStatusChange(boolean hasDistanceReading, DetectionType detectionType, SpikeDataManager.DetectionStatus detectionStatus) {

		// DISTANCE availability decides the laser state: the flag and button follow it without
		// sending start or stop to the device, and the range button is refreshed with its current
		// state.
		if (detectionType == DetectionType.LOCATION) {
			setGpsIndicatorStatus(detectionStatus);
		} else if (detectionType == DetectionType.DISTANCE){
			mLASEROn = detectionStatus == SpikeDataManager.DetectionStatus.AVAILABLE;
			setLaserButtonOn(mLASEROn);
			setLaserRangeButtonOn(mLASERRangeOn);
		}
	}

	private void showLaserOnOffSwitch(boolean laserOnOffSwitchVisibility){
		if(this.mLASERSwitchOnOffContainer!=null)this.mLASERSwitchOnOffContainer.setVisibility(laserOnOffSwitchVisibility ? View.VISIBLE : View.GONE);
	}

	private void showLaserRangeOnOffSwitch(int laserRange){
		if(this.mLASERRangeSwitchOnOffContainer!=null){
			// Visibility follows the stored skip distance, while the selected state comes from
			// mLASERRangeOn.
			this.mLASERRangeSwitchOnOffContainer.setVisibility(laserRange > 0 ? View.VISIBLE : View.GONE);
			// Selected state is taken from mLASERRangeOn, so at creation the range button reflects
			// the range state.
			setLaserRangeButtonOn(this.mLASERRangeOn);
		}
	}

	/**
	 * Updates the button first, then starts or stops device detection. It then disables the toggle
	 * and re-enables it on a Handler after mDisableLaserOnOffSwitchTime.
	 */
	private void setLaserOn(boolean laserOn){

		setLaserButtonOn(laserOn);

		if(laserOn){
			mIkeDeviceManager.startDetection();
		}
		else{
			mIkeDeviceManager.stopDetection();
		}

		mLASERSwitchOnOffContainer.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLASERSwitchOnOffContainer.setEnabled(true);
			}
		}, mDisableLaserOnOffSwitchTime);
	}

	private void setLaserButtonOn(boolean laserOn){
		mLASERSwitchOnOffContainer.setSelected(laserOn);
		mLASERButtonText.setText(laserOn ? getResources().getString(R.string.laser_on) : getResources().getString(R.string.laser_off));
	}

	/**
	 * When on, the stored skip distance is sent; when off, 0 is sent. With a stored range of 5, on
	 * sends 5 and off sends 0. The toggle is then locked for the same 1900 ms as the laser toggle.
	 */
	private void setLaserRangeOn(boolean laserRangeOn){
		setLaserRangeButtonOn(laserRangeOn);

		if(laserRangeOn){
			mIkeDeviceManager.setSkipDistance(mLaserRange);
		}
		else{
			mIkeDeviceManager.setSkipDistance(0);
		}

		mLASERRangeSwitchOnOffContainer.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLASERRangeSwitchOnOffContainer.setEnabled(true);
			}
		}, mDisableLaserOnOffSwitchTime);
	}

	private void setLaserRangeButtonOn(boolean laserRangeOn){
		mLASERRangeSwitchOnOffContainer.setSelected(laserRangeOn);
		mLASERRangeButtonText.setText(laserRangeOn ? getResources().getString(R.string.long_range_on) : getResources().getString(R.string.long_range_off));
	}

	public void onShutter() {
		// No action needed on shutter
	}

	/**
	 * Called with null in onDestroy, after the strategy's own onDestroy has run.
	 */
	public void setStrategy(CaptureStrategy strategy) {

		this.strategy = strategy;
	}


	/**
	 * The dialog cannot be cancelled, so the user must choose OK or Learn more. Learn more opens
	 * the supported-device list and finishes this screen.
	 */
	@Override
	public void showDeviceLimitedFunctionalityWarning(int titleResId, int messageResId) {
		new AlertDialog.Builder(this)
				.setTitle(getString(titleResId))
				.setMessage(getString(messageResId))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok), null)
				.setNeutralButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						openSupportedDevicesInBrowser();
					}
				})
				.show();
	}

	private void openSupportedDevicesInBrowser() {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_supported_device_list)));
		startActivity(intent);

		// End this Activity immediately
		finish();
	}

	@Override
	public void setMaximumCaptureImageSize(int width, int height) {

		// The size limit is applied only when a preview exists.
		if (mCameraPreview != null) {
			mCameraPreview.setMaxCaptureImageSize(new SimpleIkeCameraSize(width, height));
		}
	}

	@Override
	public IkeCameraSize getOriginalCaptureImageSize() {

		return mCameraPreview.getOriginalCaptureImageSize();
	}

	@Override
	public IkeViewAngles getCameraViewAngles() {

		return mCameraPreview.getCameraViewAngles();
	}

	@Override
	public IkeCameraOffset getCameraOffset() {

		return mCameraPreview.getCaptureScaleOffset();
	}

	@Override
	public String getConnectedDeviceId() {

		// Reads the serial through the application's device manager provider rather than the
		// mIkeDeviceManager field.
		return ((IkeDeviceManagerProvider) this.getApplication()).getIkeDeviceManager().getDeviceSerialNumber();
	}

	public void onEventMainThread(SpikeBluetoothStatus8Event spikeBluetoothStatus8Event) {

		// Make sure that the bluetooth fault dialog is not already shown
		if (getFragmentManager().findFragmentByTag("bluetoothStatus8Dialog") == null) {
			BluetoothFaultDialog.newInstance().show(getFragmentManager(), "bluetoothStatus8Dialog");
		}
	}
	
}
