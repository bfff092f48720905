/*
 * Turns a TextureView into a live camera preview. When the surface texture appears or changes
 * size, it opens the camera through a factory and sets the picture size, preview size, display
 * rotation, JPEG quality and focus mode, then starts the preview. The preview is scaled by a zoom
 * factor and shifted by a pannable offset through the view transform. Offsets are kept in view
 * pixels and converted to capture pixels with ratios that each surface change recomputes. A tap
 * becomes a focus and metering area, and a delayed task later restores continuous focus. The
 * hosting context must implement CameraPreviewContext, which also supplies previously saved
 * offsets.
 */
package com.norvatra.ikecamera;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.norvatra.ikecamera.autofocus.AutoFocusIndicatorView;
import com.norvatra.ikecamera.focallength.CalculatedIkeFocalLength;
import com.norvatra.ikecamera.focallength.IkeFocalLength;
import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.parameters.SimpleIkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.size.IkeImageSizeManager;
import com.norvatra.ikecamera.size.ImageSizeManager;
import com.norvatra.ikecamera.size.SimpleIkeCameraSize;
import com.norvatra.ikecamera.viewangles.CameraViewAngleHelper;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.ikecamera.viewangles.SimpleIkeViewAngles;

import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends TextureView implements IkeCameraPreview, Camera.ShutterCallback, Camera.PictureCallback, Camera.AutoFocusCallback,
    TextureView.SurfaceTextureListener {

    private static final String TAG = CameraPreview.class.getSimpleName();

    /**
     * Used only when safeCameraOpen opens a camera, so a factory passed to setCamera takes effect
     * at the next open.
     */
    private CameraFactory mCameraFactory = new CameraFactory();
    private CameraCallback mCallback = null;
    /**
     * Null until safeCameraOpen succeeds and again after stopAndReleaseCamera; most camera calls
     * here check for null first.
     */
    private CameraWrapper mCamera = null;

    /**
     * Offsets in view pixels, from 0 up to the maxima from getMaxOffsetsInViewPixels; X runs along
     * the view's long side and Y along its short side.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Indexes into the two-element arrays returned by getMaxOffsets and getDefaultOffsets.
     */
    private static final int OFFSET_INDEX_X = 0;
    private static final int OFFSET_INDEX_Y = 1;
    private CameraOffsetListener mOffsetListener = null;
    private CameraZoomListener mZoomListener = null;

    private ScaleGestureDetector mScaleDetector;
    private Handler mHandler;
    /**
     * Posted five seconds after each autofocus result, to put the camera back on its own focus
     * areas.
     */
    private Runnable resumeAutomaticFocusRunnable;
    /**
     * A one-element list that is created on the first tap and reused; each tap rewrites the
     * rectangle of its single area.
     */
    private List<Camera.Area> mMeteringArea;
    private Matrix mMeteringMatrix;
    /**
     * Degrees the preview must turn to match the display, set by setCameraDisplayOrientation.
     */
    private int mCameraRotation = 0;

    /**
     * Picture size chosen at the last surface change; methods that read its width or height need
     * that change to have happened.
     */
    private Camera.Size mCaptureSize;

    public static final int A_FULL_CIRCLE_IN_DEGREES = 360;
    public static final int ROTATION_LEFT_LANDSCAPE_IN_DEGREES = 0;
    public static final int ROTATION_PORTRAIT_IN_DEGREES = 90;
    public static final int ROTATION_RIGHT_LANDSCAPE_IN_DEGREES = 180;
    public static final int ROTATION_UPSIDE_DOWN_IN_DEGREES = 270;
    private static final int JPEG_QUALITY = 90;
    /**
     * Fraction of the capture kept in the cropped output, so the largest offset on each axis is a
     * tenth of that axis.
     */
    private static final float SCALE_DOWN_FACTOR = 0.9F;
    /**
     * Starts false, so pinch zoom and setZoomScalePercent are ignored until setZoomEnabled(true)
     * is called.
     */
    private boolean mZoomEnabled;

    private float mCaptureToViewRatioX; // used to convert from on screen offset to image offset
    private float mCaptureToViewRatioY; // used to convert from on screen offset to image offset

    private AutoFocusIndicatorView autoFocusIndicatorView;
    private IkeImageSizeManager mImageSizeManager;
    private IkeCameraSize mMaxImageSize;

    /**
     * Width of the camera metering coordinate space, which runs from -1000 to 1000 on each axis.
     */
    private static final float METERING_SQUARE_SIZE = 2000.0F;
    /**
     * Side of the tap square as a fraction of the view width.
     */
    private static final float METERING_TOUCH_AREA = 0.3F;

    /** change the aspect ratio (width / height) of the preferred size for the surface texture */
    public static final double ASPECT_FOUR_THREE = (double) 4 / (double) 3;

    private CameraPreviewContext cameraPreviewContext;
    /**
     * Replaced by the previewScaleType XML attribute or by setPreviewScaleType.
     */
    private PreviewScaleType previewScaleType = PreviewScaleType.FIT_HEIGHT;
    private SimpleIkeViewAngles viewAngles;

    //Our touch zoom related fields
    private static final float MAX_ZOOM_SCALE = 10F;
    private static final float MIN_ZOOM_SCALE = 1F;
    /**
     * A range of 9, used to turn the zoom factor into a percentage and back.
     */
    private static final float ZOOM_SCALE_RANGE = MAX_ZOOM_SCALE - MIN_ZOOM_SCALE;
    /**
     * The transform always scales by this times the zoom factor, so at zoom 1 the preview is
     * enlarged by 10% about the view centre.
     */
    private static final float SCALE_UP_FACTOR = 1.1F;
    /**
     * Current zoom factor, kept between MIN_ZOOM_SCALE and MAX_ZOOM_SCALE.
     */
    private float mScaleFactor = 1.f;

    private void initView(Context context) {
        // Runs first, so a context that does not implement CameraPreviewContext fails before any
        // listener is set.
        configureContext(context);
        setSurfaceTextureListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first finger down with an open camera starts a focus; other actions
                // fall through.
                if (event.getAction() == MotionEvent.ACTION_DOWN && CameraPreview.this.isCameraRealllyOpen()) {
                    Log.d(TAG, "About to go into mMeteringArea");

                    CameraPreview.this.convertViewTouchToMeteringArea((int) event.getX(), (int) event.getY(), v.getWidth(), v.getHeight());
                    Camera.Parameters cameraParams = CameraPreview.this.getmCamera().getParameters();
                    cameraParams.setMeteringAreas(mMeteringArea);
                    cameraParams.setFocusAreas(mMeteringArea);
                    // Auto mode is set only if supported; otherwise the current focus mode is kept
                    // along with the new areas.
                    if (cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    CameraPreview.this.getmCamera().setParameters(cameraParams);
                    // The result arrives in onAutoFocus, which schedules the return to continuous
                    // focus.
                    CameraPreview.this.getmCamera().autoFocus(CameraPreview.this);


                }
                // Returning false lets the event go on to onTouchEvent, so a tap can also begin a
                // pinch gesture.
                return false;
            }
        });

        mHandler = new Handler();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mZoomEnabled = false;
        // Cancels the tap focus, clears the areas so the camera picks its own, and switches back
        // to continuous picture focus if supported; the indicator is cleared even when the camera
        // has closed.
        resumeAutomaticFocusRunnable = new Runnable() {
            public void run() {
                Log.d(TAG, "About to resume null mMeteringArea");

                CameraWrapper camera = CameraPreview.this.getmCamera();
                if (CameraPreview.this.isCameraRealllyOpen()) {
                    camera.cancelAutoFocus();
                    Camera.Parameters cameraParams = camera.getParameters();
                    cameraParams.setMeteringAreas(null);
                    cameraParams.setFocusAreas(null);
                    if (cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    camera.setParameters(cameraParams);
                }

                CameraPreview.this.clearAutoFocusIndicator();
            }
        };
    }

    private void initView(Context context, AttributeSet attrs) {
        // Reads the scale type attribute, falling back to FIT_HEIGHT, and recycles the array
        // before the rest of the setup.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraPreview);
        int scaleTypeInt = typedArray.getInt(R.styleable.CameraPreview_previewScaleType, PreviewScaleType.FIT_HEIGHT.ordinal());
        previewScaleType = PreviewScaleType.getScaleType(scaleTypeInt);
        typedArray.recycle();

        initView(context);
    }

    public CameraPreview(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Each constructor requires a context that implements CameraPreviewContext, or initView throws
     * IllegalStateException.
     */
    public CameraPreview(Context context, AttributeSet attrs){
        super(context,attrs);
        initView(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public CameraOffsetListener getOffsetListener() {
        return mOffsetListener;
    }

    @Override
    public IkeCameraOffset getCaptureScaleOffset() {
        return new SimpleIkeCameraOffset(getCaptureScaleXOffset(), getCaptureScaleYOffset());
    }

    public IkeCameraOffset getViewScaleOffset() {
        return new SimpleIkeCameraOffset(getViewScaleXOffset(), getViewScaleYOffset());
    }

    public int getViewScaleXOffset() {
        return mOffsetX;
    }

    public int getViewScaleYOffset() {
        return mOffsetY;
    }

    /**
     * Truncates after scaling; for example a view offset of 40 with a ratio of 2.5 gives 100
     * capture pixels.
     */
    private int getCaptureScaleXOffset() {
        return (int) (getViewScaleXOffset() * mCaptureToViewRatioX);
    }

    private int getCaptureScaleYOffset() {
        return (int) (getViewScaleYOffset() * mCaptureToViewRatioY);
    }

    @Override
    public IkeViewAngles getCameraViewAngles() {
        return viewAngles;
    }

    @Override
    public IkeFocalLength getCameraViewFocalLengthForCurrentCaptureSize() {
        // Both the view angles and the capture size come from the last surface change.
        return new CalculatedIkeFocalLength(getCameraViewAngles().getHorizontalViewAngleInDegrees(),
                getCameraViewAngles().getVerticalViewAngleInDegrees(), getCaptureSize().width, getCaptureSize().height);
    }

    public Camera.Size getCaptureSize() {
        return mCaptureSize;
    }

    /**
     *
     * @param cameraFactory factory used to open the camera
     */
    public void setCamera(CameraFactory cameraFactory) {
        mCameraFactory = cameraFactory;
    }

    @Override
    public float getZoomScale() {
        return mScaleFactor;
    }

    @Override
    public boolean tryToTakePicture() {
        if (this.getmCamera() != null) {
            try {
                return this.getmCamera().takePicture(this, null, this);
            } catch (RuntimeException e) {
                Log.e(TAG, "Error taking picture", e);
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isCameraRealllyOpen() {
        return this.getmCamera() != null && this.getmCamera().isOpened();
    }

    @Override
    public void setOffsetListener(CameraOffsetListener listener) {
        mOffsetListener = listener;
    }

    @Override
    public void setZoomListener(CameraZoomListener listener) {
        mZoomListener = listener;
    }

    /**
     * Sets the zoom scale from a percentage of the zoom range.
     *
     * @param scale percentage of the zoom range
     */
    @Override
    public void setZoomScalePercent(int scale) {
        // Maps 0 to 100 percent onto factors 1 to 10; for example 50 gives 50 × 0.09 + 1 = 5.5.
        if (mZoomEnabled) {
            float newScale = scale * 0.09F + MIN_ZOOM_SCALE;
            setZoomScale(newScale);
        }
    }

    private void setZoomScale(float newScale) {
        // Stores the clamped factor, then rebuilds the preview transform and notifies the zoom
        // listener.
        mScaleFactor = Math.max(MIN_ZOOM_SCALE, Math.min(newScale, MAX_ZOOM_SCALE));
        applyScaleAndOffsetToPreview(newScale);
    }

    /**
     *
     * @param listener callback to receive image data from camera
     */
    @Override
    public void setCameraListener(CameraCallback listener) {
        mCallback = listener;
    }

    /**
     * sets the scale type to be used to determine how to measure and calculate the bounds of
     * the camera preview.
     * @param scaleType {@link PreviewScaleType}
     */
    @Override
    public void setPreviewScaleType(PreviewScaleType scaleType) {
        previewScaleType = scaleType;
    }

    /**
     * retrieve the current scale type
     * @return {@link PreviewScaleType}
     */
    @Override
    public PreviewScaleType getPreviewScaleType() {
        return previewScaleType;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        //Android's automatic Focusing area
        Log.d(TAG, "mMeteringArea success: " + success + ", resuming null area in 5 seconds");

        // Runs whether focus succeeded or not; removing the pending task first means each new tap
        // restarts the five-second wait instead of stacking tasks.
        mHandler.removeCallbacks(resumeAutomaticFocusRunnable);
        mHandler.postDelayed(resumeAutomaticFocusRunnable, 5000L);
    }


    @Override
    public void onShutter() {
    }


    private void configureContext(Context context) {
        if (context instanceof CameraPreviewContext) {
            cameraPreviewContext = ((CameraPreviewContext)context);
        } else {
            throw new IllegalStateException("Context should implement CameraPreviewContext: " + context);
        }
    }

    /**
     * Our metering matrix is what you use to convert between touch events positions and metering positions
     * Written object is used with setMeteringAreas(..) and setFocusArea(..)
     * @param touchX
     * @param touchY
     * @param viewWidth
     * @param viewHeight
     */
    private void convertViewTouchToMeteringArea(int touchX, int touchY, int viewWidth, int viewHeight) {
        if (mMeteringArea == null) {
            mMeteringArea = new ArrayList<>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }

        // The metering matrix is rebuilt on each touch, using the current view size and rotation.
        initMeteringMatrix(viewWidth, viewHeight);
        // Make sure the metering square is entirely within the camera view
        int squareWidth = (int)(METERING_TOUCH_AREA * (float)viewWidth);
        int squareHeight = (int)(METERING_TOUCH_AREA * (float)viewWidth);
        RectF touchMeteringRect = new RectF((float)CameraUtils.clamp(touchX - squareWidth / 2, 0, viewWidth - squareWidth),
                (float)CameraUtils.clamp(touchY - squareHeight / 2, 0, viewHeight - squareHeight),
                0.0F, 0.0F);
        touchMeteringRect.right = touchMeteringRect.left + (float)squareWidth;
        touchMeteringRect.bottom = touchMeteringRect.top + (float)squareHeight;
        this.mMeteringMatrix.mapRect(touchMeteringRect);
        // Writes into the existing area's rectangle, the same list object that the touch handler
        // passes to the camera.
        CameraUtils.rectFToRect(touchMeteringRect,  mMeteringArea.get(0).rect);

        // The indicator is drawn at the raw touch point, not at the clamped square.
        showAutoFocusIndicator(touchX, touchY);
    }

    /**
     * Builds the matrix that maps view coordinates to the camera's metering coordinates.
     * @param viewWidth
     * @param viewHeight
     */
    private void initMeteringMatrix(int viewWidth, int viewHeight) {
        // The forward matrix takes metering coordinates to view coordinates: it rotates by the
        // camera rotation, scales 2000 units to the view size, and moves the origin to the view
        // centre.
        this.mMeteringMatrix = new Matrix();
        Matrix matrix = new Matrix();
        matrix.setScale(1.0F, 1.0F);
        matrix.postRotate((float)this.getCameraRotation());
        matrix.postScale(viewWidth / METERING_SQUARE_SIZE, viewHeight / METERING_SQUARE_SIZE);
        matrix.postTranslate((float) viewWidth / 2.0F, (float) viewHeight / 2.0F);
        // Inverting the forward matrix gives the view-to-metering mapping used for touches. The
        // matrix is rebuilt on each touch, so it follows changes in rotation or view size.
        matrix.invert(this.mMeteringMatrix);
    }

    @Override
    public int getCameraRotation() {
        return this.mCameraRotation;
    }

    /**
     * Converts the display rotation (0, 90, 180, 270)
     * into a useable rotation for the camera (0-360)
     * @param context
     */
    private void setCameraDisplayOrientation(Context context) {
        // Needs an open camera for its CameraInfo. Example: sensor orientation 90 with the display
        // at ROTATION_0 gives (90 − 0 + 360) % 360 = 90.
        int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
            .getRotation();
        Camera.CameraInfo info = this.getmCamera().getCameraInfo();
        // Any rotation value outside the four cases leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = ROTATION_LEFT_LANDSCAPE_IN_DEGREES;
                break;
            case Surface.ROTATION_90:
                degrees = ROTATION_PORTRAIT_IN_DEGREES;
                break;
            case Surface.ROTATION_180:
                degrees = ROTATION_RIGHT_LANDSCAPE_IN_DEGREES;
                break;
            case Surface.ROTATION_270:
                degrees = ROTATION_UPSIDE_DOWN_IN_DEGREES;
                break;
        }

        // Adding 360 before the modulo keeps the result non-negative; for example orientation 0
        // with degrees 270 gives 90.
        this.mCameraRotation = (info.orientation - degrees + A_FULL_CIRCLE_IN_DEGREES) % A_FULL_CIRCLE_IN_DEGREES;

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable()...");
        onSurfaceTextureChanged(surface, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read from the specs, not their modes. The target ratio is 4:3 when
        // the view is wider than tall and 3:4 otherwise.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        double aspectRatioFourThree = ASPECT_FOUR_THREE;

        if (width <= height) {
            aspectRatioFourThree = 1 / aspectRatioFourThree;
        }

        switch (previewScaleType) {
            case FIT_HEIGHT:
                fitHeight(height, aspectRatioFourThree);
                break;
            case FIT_WIDTH:
                fitWidth(width, aspectRatioFourThree);
                break;
            case STRETCH_CENTER:
                stretchCenter(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }

    public void stretchCenter(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Example: width 1080 in portrait uses ratio 0.75, so the height becomes 1440.
     */
    public void fitWidth(int width, double aspectRatioFourThree) {
        int calculatedHeight = (int) (width / aspectRatioFourThree);
        super.setMeasuredDimension(width, calculatedHeight);
    }

    /**
     * Example: height 1920 in portrait gives a width of 1440, which can exceed the width offered
     * by the parent.
     */
    public void fitHeight(int height, double aspectRatioFourThree) {
        int calculatedWidth = (int) (height * aspectRatioFourThree);
        super.setMeasuredDimension(calculatedWidth, height);
    }

    private void onSurfaceTextureChanged(SurfaceTexture surface, int width, int height) {
        // Nothing is configured when the camera cannot be opened. The steps follow the order below
        // because the offsets need the ratios and the preview needs the parameters already set.
        if (this.safeCameraOpen()) {
            this.setCameraDisplayOrientation(this.getContext());
            Camera.Parameters parameters = this.getmCamera().getParameters();
            CameraWrapper camera = this.getmCamera();
            camera.setDisplayOrientation(this.mCameraRotation);

            //setting the preferred picture size. The best aspect ratio match will be selected by getBestPreviewSize()
            Camera.Size idealPreviewSize = getBestPreviewSize(parameters.getSupportedPictureSizes());
            parameters.setPictureSize(idealPreviewSize.width, idealPreviewSize.height);
            mCaptureSize = idealPreviewSize;
            //getting the aspect ratio which is compatible with the device and our aspect ratio
            idealPreviewSize = getBestPreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(idealPreviewSize.width, idealPreviewSize.height);

            // The capture's long side is divided by the view's long side and its short side by the
            // view's short side. These ratios convert on-screen offsets to capture-image pixels and back. The
            // surface size must be nonzero, or the ratios become infinite.
            mCaptureToViewRatioX = Math.max(mCaptureSize.height, mCaptureSize.width) / (float)Math.max(width, height);
            // Example: a 1600×1200 capture on an 800×600 surface gives ratios of 2.0 and 2.0.
            mCaptureToViewRatioY = Math.min(mCaptureSize.height, mCaptureSize.width) / (float)Math.min(width, height);

            parameters.setJpegQuality(JPEG_QUALITY);

            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            this.getmCamera().setParameters(parameters);
            // Zoom is reset to 1 on every surface change, before setUpOffsets applies the
            // transform, so the transform matches the reported factor.
            mScaleFactor = MIN_ZOOM_SCALE;
            // Runs after the ratios are set, because a saved offset is converted back to view
            // pixels through them.
            setUpOffsets();
            // View angles come from the device model and the camera parameters, and are later used
            // for the focal length.
            this.viewAngles = new CameraViewAngleHelper().getCalibratedFocalLength(Build.MODEL, parameters);
            this.getmCamera().setPreviewTexture(surface);
            startPreview();
            // Reports zoom 0% after the reset.
            updateZoomListener();
        }
    }

    private void setUpOffsets() {
        // Values above the current maximum are lowered to it, for example when a saved offset came
        // from a larger view; the maxima use the view's own width and height, not the surface
        // arguments.
        reloadOffsetsFromContextOrSetToDefault();
        int[] maxOffsetsInViewPixels = getMaxOffsetsInViewPixels(getWidth(), getHeight());
        if (mOffsetX > maxOffsetsInViewPixels[OFFSET_INDEX_X]) {
            mOffsetX = maxOffsetsInViewPixels[OFFSET_INDEX_X];
        }
        if (mOffsetY > maxOffsetsInViewPixels[OFFSET_INDEX_Y]) {
            mOffsetY = maxOffsetsInViewPixels[OFFSET_INDEX_Y];
        }

        applyOffsetToPreview();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface texture after the camera is
        // released.
        stopAndReleaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged()...");
        onSurfaceTextureChanged(surface, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Called for every new frame; reapplies the orientation and texture while a camera exists.
        if (getmCamera() != null) {
            getmCamera().setDisplayOrientation(mCameraRotation);
            getmCamera().setPreviewTexture(surface);
        }
    }

    @Override
    public void stopAndReleaseCamera() {
        // Setting the field to null makes the next safeCameraOpen call open a fresh camera.
        if (getmCamera() != null) {
            stopPreview();
            getmCamera().release();
            mCamera = null;
        }
    }

    @Override
    public boolean safeCameraOpen() {
        boolean qOpened = false;
        // Returns at once if the camera is already open. Otherwise it releases any stale wrapper,
        // opens a new one through the factory, and reports whether it ended up open. Exceptions
        // are logged and give false.
        if (isCameraRealllyOpen()) {
            return true;
        } else {
            try {
                this.stopAndReleaseCamera();
                this.mCamera = mCameraFactory.getOpenCamera();
                qOpened =  this.isCameraRealllyOpen();
            } catch (Exception e) {
                Log.e(TAG, "failed to open Camera", e);
            }

        }

        return qOpened;
    }

    private void stopPreview() {
        this.getmCamera().stopPreview();
    }

    private void startPreview() {
        if (this.getmCamera() != null) {
            this.getmCamera().startPreview();
        }
    }

    @Override
    public void restartPreview() {
        // Exceptions are logged rather than thrown, so callers can restart freely after a picture.
        try {
            startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Error restarting CameraPreview", e);
        }
    }

    public Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
        // The limit is the size given to setMaxCaptureImageSize, which stays null if that was
        // never called.
        return this.getImageSizeManager().getBiggest4X3CameraSize(sizes, getMaxCaptureImageSize());
    }

    @Override
    public View getPreviewView() {
        return this;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Passes the image data, the crop rectangle in capture pixels and the zoom factor; nothing
        // happens without a listener.
        if (this.mCallback != null) {
            this.mCallback.onPictureTaken(data, getImageScaleTransformationRect(), mScaleFactor);
        }

    }

    public RectF getImageScaleTransformationRect() {
        // Example at rotation 0 with a 1600×1200 capture and ratios of 2: view offsets (40,30)
        // become capture offsets (80,60). That gives the rectangle (80,60,1520,1140), which is 90%
        // of each side.
        float width = getWidthForRotation();
        float height = getHeightForRotation();
        float x = getLeftForOrientation();
        float y = getTopForOrientation();

        return new RectF(x, y, width + x, height + y);
    }

    private boolean isCameraInPortrait() {
        return getCameraRotation() == ROTATION_PORTRAIT_IN_DEGREES || getCameraRotation() == ROTATION_UPSIDE_DOWN_IN_DEGREES;
    }

    private boolean isCameraInLandscape() {
        return getCameraRotation() == ROTATION_LEFT_LANDSCAPE_IN_DEGREES || getCameraRotation() == ROTATION_RIGHT_LANDSCAPE_IN_DEGREES;
    }

    private float getHeightWithScale() {
        return mCaptureSize.height * SCALE_DOWN_FACTOR;
    }

    private float getWidthWithScale() {
        return mCaptureSize.width * SCALE_DOWN_FACTOR;
    }

    private float getWidthForRotation() {
        return getWidthOrHeightOnCameraOrientation(true);
    }

    private float getHeightForRotation() {
        return getWidthOrHeightOnCameraOrientation(false);
    }

    /**
     * At 0 or 180 degrees the capture width and height are used as they are. At 90 or 270 they are
     * swapped. Any other rotation gives 0.
     */
    private float getWidthOrHeightOnCameraOrientation(boolean widthRequest) {
        float result;
        if (this.isCameraInLandscape()) {
            result = widthRequest ? getWidthWithScale() : getHeightWithScale();
        } else if (this.isCameraInPortrait()) {
            result = widthRequest ? getHeightWithScale() : getWidthWithScale();
        } else {
            result = 0.0F;
        }

        return result;
    }

    private float getTopForOrientation() {
        return this.getTopOrLeftOnCameraOrientation(true);
    }

    private float getLeftForOrientation() {
        return this.getTopOrLeftOnCameraOrientation(false);
    }

    /**
     * At 0 or 180 degrees top comes from Y and left from X. At 90 they are swapped. At 270 each is
     * mirrored from its maximum; for example a 1600×1200 capture has a maximum X of 160, so
     * capture X 100 gives top 60.
     */
    private float getTopOrLeftOnCameraOrientation(boolean topRequest) {
        float result;
        int[] maxOffsetInCapturePixels = getMaxOffsetsInCapturePixels();
        if (this.isCameraInLandscape()) {
            result = (float) (topRequest ? getCaptureScaleYOffset() : getCaptureScaleXOffset());
        } else if (this.getCameraRotation() == ROTATION_PORTRAIT_IN_DEGREES) {
            result = (float) (topRequest ? getCaptureScaleXOffset() : getCaptureScaleYOffset());
        } else if (this.getCameraRotation() == ROTATION_UPSIDE_DOWN_IN_DEGREES) {
            result = (float) (topRequest ?
                    maxOffsetInCapturePixels[OFFSET_INDEX_X] - getCaptureScaleXOffset() :
                    maxOffsetInCapturePixels[OFFSET_INDEX_Y] - getCaptureScaleYOffset());
        } else {
            result = 0.0F;
        }

        return result;
    }

    public int[] getMaxOffsetsInCapturePixels() {
        // Uses the capture width and height as stored, whereas the view version orders its
        // arguments as long side then short side.
        return getMaxOffsets(mCaptureSize.width, mCaptureSize.height);
    }

    public int[] getMaxOffsetsInViewPixels(int viewW, int viewH) {
        // Ordering by long and short side keeps X on the long side whatever the view orientation,
        // matching how the capture ratios are computed.
        return getMaxOffsets(Math.max(viewW, viewH), Math.min(viewW, viewH));
    }

    private void applyOffsetToPreview() {
        // Notifies the offset listener in both view and capture pixels after each change to the
        // transform.
        applyScaleAndOffsetToPreview(mScaleFactor);

        if (this.getOffsetListener() != null) {
            this.getOffsetListener().onOffsetsUpdated(getViewScaleOffset(), getCaptureScaleOffset());
        }
    }

    private void applyScaleAndOffsetToPreview(float newScale) {
        // Scales about the view centre, then translates by (max/2 − offset) × zoom, so a centred
        // offset gives no shift. Example: a maximum of 144 with offset 100 at zoom 1 moves the
        // preview by −28.
        int[] maxOffsetsInViewPixels = getMaxOffsetsInViewPixels(getWidth(), getHeight());

        Matrix result = new Matrix();
        float scale = newScale * SCALE_UP_FACTOR;
        float transformX = (maxOffsetsInViewPixels[OFFSET_INDEX_X] / 2 - mOffsetX) * newScale;
        float transformY = (maxOffsetsInViewPixels[OFFSET_INDEX_Y] / 2 - mOffsetY) * newScale;

        result.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        // Offsets are indexed by long and short side, so in a portrait configuration the X offset
        // is applied on the vertical axis.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            result.postTranslate(transformX, transformY);
        } else {
            result.postTranslate(transformY, transformX);
        }
        setTransform(result);

        updateZoomListener();
    }

    @Override
    public void updateOffset(int offsetXDelta, int offsetYDelta) {
        // Deltas are in view pixels and the result stays between 0 and the maximum; this also
        // notifies the offset listener.
        int[] maxOffsetsInViewPixels = getMaxOffsetsInViewPixels(getWidth(), getHeight());
        mOffsetX = getOffset(mOffsetX, offsetXDelta, maxOffsetsInViewPixels[OFFSET_INDEX_X]);
        mOffsetY = getOffset(mOffsetY, offsetYDelta, maxOffsetsInViewPixels[OFFSET_INDEX_Y]);
        applyOffsetToPreview();
    }

    private void reloadOffsetsFromContextOrSetToDefault() {
        IkeCameraOffset previousOffset = cameraPreviewContext.loadOffset();
        if (previousOffset != null) {
            // Saved offsets are in capture pixels; dividing by the ratios and rounding turns them
            // back into view pixels.
            mOffsetX = Math.round(previousOffset.getOffsetX() / mCaptureToViewRatioX);
            mOffsetY = Math.round(previousOffset.getOffsetY() / mCaptureToViewRatioY);
        } else {
            int[] defaultOffsets = getDefaultOffsets();
            mOffsetX = defaultOffsets[OFFSET_INDEX_X];
            mOffsetY = defaultOffsets[OFFSET_INDEX_Y];
        }
    }

    private int[] getDefaultOffsets() {
        int[] result = new int[2];
        int[] maxOffsetsInViewPixels = getMaxOffsetsInViewPixels(getWidth(), getHeight());

        // The centre of each range, halved with integer division; for example a maximum of 144
        // gives 72 and 107 gives 53.
        int defaultOffsetX = maxOffsetsInViewPixels[OFFSET_INDEX_X] / 2;
        int defaultOffsetY = maxOffsetsInViewPixels[OFFSET_INDEX_Y] / 2;
        result[OFFSET_INDEX_X] = defaultOffsetX;
        result[OFFSET_INDEX_Y] = defaultOffsetY;

        return result;
    }

    @Override
    public void setZoomEnabled(boolean newSetting) {
        mZoomEnabled = newSetting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomEnabled) {
            // With zoom on, the raw events go to the listener and then to the scale detector,
            // whose result is returned. The tap listener has already run by then.
            updateZoomTouchListener(event);
            return mScaleDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public CameraWrapper getmCamera() {
        return mCamera;
    }

    private int getOffset(int currentOffset, int delta, int maxOffset) {
        int result = currentOffset;
        // A zero delta leaves the offset untouched. Otherwise the sum is limited to the range; for
        // example 100 + 60 with a maximum of 144 gives 144, and 100 − 150 gives 0.
        if (delta != 0) {
            result = result + delta;
            if (result > maxOffset) {
                result = maxOffset;

            } else if (result < 0) {
                result = 0;
            }
        }

        return result;
    }

    private int[] getMaxOffsets(int imageWidth, int imageHeight) {
        int[] result = new int[2];

        result[OFFSET_INDEX_X] = (int) (imageWidth - (imageWidth * SCALE_DOWN_FACTOR));  // max offset of 160 when image taken is 1600 (the full width)
        result[OFFSET_INDEX_Y] = (int) (imageHeight - (imageHeight * SCALE_DOWN_FACTOR)); // max offset of 120 when image taken is 1200 (the full height)

        return result;
    }

    private void updateZoomListener() {
        if (mZoomListener != null) {
            // Example: factor 5.5 gives (4.5 × 100 / 9) = 50 percent, truncated to an int.
            mZoomListener.onZoomUpdated((int) ((mScaleFactor - MIN_ZOOM_SCALE) * 100 / ZOOM_SCALE_RANGE));
        }
    }

    private void updateZoomTouchListener(MotionEvent scaleEvent) {
        if (mZoomListener != null) {
            mZoomListener.onZoomTouchEvent(scaleEvent);
        }
    }

    /**
     * resets the offsets to the middle of the allowed range
     */
    @Override
    public void resetOffset() {
        // Moves both offsets to the centre of their ranges, reapplies the transform and notifies
        // the offset listener.
        int[] defaultOffsets = getDefaultOffsets();
        mOffsetX = defaultOffsets[OFFSET_INDEX_X];
        mOffsetY = defaultOffsets[OFFSET_INDEX_Y];
        applyOffsetToPreview();
    }

    @Override
    public IkeCameraSize getOriginalCaptureImageSize() {
        // Reads the capture size from the last surface change, so it must follow one.
        return new SimpleIkeCameraSize(mCaptureSize.width, mCaptureSize.height);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the running factor by each gesture step, then clamps it; for example 9.5
            // × 1.2 = 11.4 is held at 10.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(MIN_ZOOM_SCALE, Math.min(mScaleFactor, MAX_ZOOM_SCALE));

            applyScaleAndOffsetToPreview(mScaleFactor);
            return true;
        }
    }

    @Override
    public void setAutoFocusIndicatorView(AutoFocusIndicatorView autoFocusIndicatorView) {
        // Optional; when it is null, the indicator calls do nothing.
        this.autoFocusIndicatorView = autoFocusIndicatorView;
    }

    private void clearAutoFocusIndicator() {
        // The cast picks the Point overload, so null is handed to the indicator view as the point.
        this.showAutoFocusIndicator((Point)null);
    }

    private void showAutoFocusIndicator(int x, int y) {
        this.showAutoFocusIndicator(new Point(x, y));
    }

    private void showAutoFocusIndicator(Point autoFocusPoint) {
        if (this.autoFocusIndicatorView != null) {
            this.autoFocusIndicatorView.drawOnPoint(autoFocusPoint);
        }

    }

    @Override
    public void setFlash(boolean newSetting) {
        // Uses torch mode, so the light stays on continuously while enabled; the call is ignored
        // unless the camera is open.
        if (isCameraRealllyOpen()) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (newSetting) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void setMaxCaptureImageSize(IkeCameraSize maxImageSize) {
        mMaxImageSize = maxImageSize;
    }

    @Override
    public IkeCameraSize getMaxCaptureImageSize() {
        return mMaxImageSize;
    }

    public IkeImageSizeManager getImageSizeManager() {
        // Created on first use, so size selection works without any setup.
        if (mImageSizeManager == null) {
            mImageSizeManager = new ImageSizeManager();
        }
        return mImageSizeManager;
    }
}
