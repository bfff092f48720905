/*
 * Shows a live rear-camera preview through the Camera2 API inside a TextureView, lets the user pan
 * a crop window and zoom the preview, and returns JPEG stills through a callback. When the surface
 * texture becomes available, openCamera picks the preview and capture sizes, computes the JPEG
 * rotation, builds the ImageReader, restores offsets and asks the camera manager to open; the
 * device state callback then builds a session that feeds both the texture and the reader. A still
 * capture is driven by mCameraState inside mCaptureCallback: it locks focus, may run an exposure
 * precapture, shoots, then unlocks. Pan offsets are kept in view pixels and converted to capture
 * pixels by the capture-to-view ratios, and both the preview matrix and the crop rectangle sent
 * with each picture come from them. A one-permit semaphore keeps opening and closing the camera
 * from overlapping.
 */
package com.norvatra.ikecamera;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.norvatra.ikecamera.autofocus.AutoFocusIndicatorView;
import com.norvatra.ikecamera.cameramanager.CameraManagerWrapper;
import com.norvatra.ikecamera.cameramanager.RealCameraManager;
import com.norvatra.ikecamera.focallength.CalculatedIkeFocalLength;
import com.norvatra.ikecamera.focallength.IkeFocalLength;
import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.parameters.SimpleIkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.size.IkeImageSizeManager;
import com.norvatra.ikecamera.size.ImageSizeManager;
import com.norvatra.ikecamera.size.SimpleIkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.ikecamera.viewangles.SimpleIkeViewAngles;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The hosting Context must implement CameraPreviewContext or construction throws. That context
 * also supplies the saved offsets each time the camera opens.
 */
public class Camera2Preview extends TextureView implements IkeCameraPreview {
    /**
     * Zoom is clamped to the range MIN_ZOOM_SCALE..MAX_ZOOM_SCALE. The span of 9 maps zoom percent
     * linearly, so 50 percent becomes 1 + 50 * 0.09 = 5.5.
     */
    private static final float MAX_ZOOM_SCALE = 10f;

    private static final float MIN_ZOOM_SCALE = 1.0f;

    private static final float ZOOM_SCALE_RANGE = MAX_ZOOM_SCALE - MIN_ZOOM_SCALE;

    /**
     * The preview matrix multiplies the zoom by this extra factor, so at zoom 1 the texture is
     * drawn 10% larger than the view, scaled around the view's center.
     */
    private static final float SCALE_UP_FACTOR = 1.1f;

    /**
     * The crop window covers 90% of each side, and the remaining 10% is the range the offsets can
     * pan over. For example, a 2000-pixel side allows offsets from 0 to 200.
     */
    private static final float SCALE_DOWN_FACTOR = 0.9f;

    public static final double ASPECT_FOUR_THREE = 4d / 3d;

    /**
     * Upper bound handed to the image size manager when it chooses the preview size from the
     * camera's JPEG output sizes.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * Square bound for the capture size, used only when no caller-supplied maximum has been set
     * through setMaxCaptureImageSize.
     */
    private static final int MAX_CAPTURE_SIZE = 3400;

    /**
     * States of the still-capture sequence, which mCaptureCallback reads on every capture result.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_LOCK = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    private static final int STATE_PICTURE_TAKEN = 4;

    private static final int JPEG_QUALITY = 90;

    /**
     * Indexes into the two-element int arrays returned by the max-offset and default-offset
     * helpers.
     */
    public static final int OFFSET_INDEX_X = 0;
    public static final int OFFSET_INDEX_Y = 1;

    private static final String TAG = Camera2Preview.class.getSimpleName();

    private CameraCallback mCallback = null;
    private CameraOffsetListener mOffsetListener = null;
    private CameraZoomListener mZoomListener = null;

    private CameraManagerWrapper cameraManager;

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public int getCameraRotation() {
        return 0;
    }

    private String mCameraId;

    /**
     * These values are compared with mCameraRotation. Rotations of 0 and 180 count as landscape
     * and 90 as portrait, and any other value takes the mirrored portrait branch of the crop
     * helpers.
     */
    public static final int ROTATION_PORTRAIT_IN_DEGREES = 90;
    public static final int ROTATION_RIGHT_LANDSCAPE_IN_DEGREES = 180;
    public static final int ROTATION_LEFT_LANDSCAPE_IN_DEGREES = 0;
    /**
     * JPEG orientation in degrees, computed by setJpegOrientation. It is sent as JPEG_ORIENTATION
     * on stills and also selects how the crop rectangle is laid out.
     */
    private int mCameraRotation = 0;
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = MIN_ZOOM_SCALE;
    /**
     * Gates both touch zoom and percent zoom; it stays false until setZoomEnabled(true) is called.
     */
    private boolean mZoomEnabled;
    /**
     * FIT_HEIGHT is used unless the XML attribute or setPreviewScaleType chooses otherwise;
     * onMeasure reads it on every layout pass.
     */
    private PreviewScaleType previewScaleType = PreviewScaleType.FIT_HEIGHT;
    private int mCameraState = STATE_PREVIEW;

    private CameraPreviewContext cameraPreviewContext;

    /**
     * Single permit. openCamera takes it, and it is given back by the device state callback on
     * open, disconnect or error, or at once if the open call throws. closeCamera must take it, so
     * closing waits until a pending open has reported.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    private ImageReader mImageReader;
    private Size mPreviewSize;
    private Size mCaptureSize;
    /**
     * Optional caller cap on the capture size; setBestCaptureSize reads it only when the camera
     * opens.
     */
    private IkeCameraSize mMaxImageSize;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Pan offsets in view pixels, kept within 0..max from getMaxOffsetsInViewPixels by
     * setOffsetsAndApplyToPreview.
     */
    private int mOffsetX;

    private IkeImageSizeManager mImageSizeManager;

    private int mOffsetY;

    public Camera2Preview(Context context) {
        super(context);
        initView(context);
    }

    public Camera2Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public Camera2Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public Camera2Preview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Reads the preview scale type from the XML attributes, stored as the enum's ordinal with
     * FIT_HEIGHT as the default, before the shared setup runs.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context
                .obtainStyledAttributes(attrs, R.styleable.Camera2Preview);
        previewScaleType = PreviewScaleType.getScaleType(ta.getInt(R.styleable.Camera2Preview_previewScaleType, PreviewScaleType.FIT_HEIGHT.ordinal()));
        ta.recycle();
        initView(context);
    }

    /**
     * Shared setup for every constructor. It installs a RealCameraManager, which setCameraManager
     * can replace before the camera is opened.
     */
    private void initView(Context context) {
        configureContext(context);
        setSurfaceTextureListener(mSurfaceTextureListener);
        cameraManager = new RealCameraManager(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mZoomEnabled = false;
    }

    private void configureContext(Context context) {
        if(context instanceof CameraPreviewContext) {
            cameraPreviewContext = (CameraPreviewContext) context;
        } else {
            throw new IllegalStateException("Context should implement CameraPreviewContext: " + context);
        }
    }

    @Override
    public IkeViewAngles getCameraViewAngles() {
        return new SimpleIkeViewAngles(0, 0);
    }

    @Override
    public IkeFocalLength getCameraViewFocalLengthForCurrentCaptureSize() {
        // mCaptureSize is set only when openCamera runs, so this call and the other capture-size
        // getters need the camera to have been opened first.
        return new CalculatedIkeFocalLength(getCameraViewAngles().getHorizontalViewAngleInDegrees(), getCameraViewAngles().getVerticalViewAngleInDegrees(), mCaptureSize.getWidth(), mCaptureSize.getHeight());
    }

    @Override
    public IkeCameraSize getOriginalCaptureImageSize() {
        return new SimpleIkeCameraSize(mCaptureSize.getWidth(), mCaptureSize.getHeight());
    }

    /**
     * Only starts the focus lock; the JPEG arrives later through CameraCallback.onPictureTaken
     * from the ImageReader listener. True is returned without waiting for the outcome.
     */
    @Override
    public boolean tryToTakePicture() {
        lockFocusForStillCapture();
        return true;
    }

    @Override
    public void setCameraListener(CameraCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setPreviewScaleType(PreviewScaleType scaleType) {
        previewScaleType = scaleType;
    }

    @Override
    public PreviewScaleType getPreviewScaleType() {
        return previewScaleType;
    }

    @Override
    public void stopAndReleaseCamera() {
        closeCamera();
    }

    @Override
    public boolean safeCameraOpen() {
        // When the texture is not ready yet, opening is deferred until onSurfaceTextureAvailable
        // fires, and true is reported before the outcome is known.
        if (isAvailable()) {
            return openCamera();
        } else {
            setSurfaceTextureListener(mSurfaceTextureListener);
        }
        return true;
    }

    /**
     * A {@link TextureView.SurfaceTextureListener} handles several lifecycle events on a {@link TextureView}.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        // Opening here covers both construction and safeCameraOpen calls made before the texture
        // existed; the result of openCamera is dropped.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning false tells TextureView not to release the SurfaceTexture itself on
            // destruction.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };

    /**
     * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            createCameraSession();
        }

        // The permit is released so a waiting closeCamera can proceed; the device is closed and
        // forgotten, and no session is recreated.
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

    };

    @Override
    public void restartPreview() {
        // Re-issues the repeating preview request with whatever the builder holds now. Before a
        // session is configured it does nothing.
        try {
            if (null != mCaptureSession) {
                mCaptureSession.stopRepeating();
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, null);
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Error restarting Camera preview: " + e.getMessage());
        }
    }

    @Override
    public void updateOffset(int dx, int dy) {
        // dx and dy are deltas in view pixels, added to the current offsets and then clamped.
        setOffsetsAndApplyToPreview(mOffsetX + dx, mOffsetY + dy);
    }

    @Override
    public void resetOffset() {
        // Puts the crop window back at the center, which is half of each maximum offset.
        int[] offsets = getDefaultOffsets();
        setOffsetsAndApplyToPreview(offsets[OFFSET_INDEX_X], offsets[OFFSET_INDEX_Y]);
    }

    @Override
    public void setOffsetListener(CameraOffsetListener cameraOffsetListener) {
        this.mOffsetListener = cameraOffsetListener;
    }

    @Override
    public IkeCameraOffset getCaptureScaleOffset() {
        return new SimpleIkeCameraOffset(getCaptureScaleXOffset(), getCaptureScaleYOffset());
    }

    @Override
    public void setZoomEnabled(boolean isEnabled) {
        this.mZoomEnabled = isEnabled;
    }

    @Override
    public void setZoomScalePercent(int zoomScalePercent) {
        if (mZoomEnabled) {
            // Inverse of updateZoomListener: 0 percent gives 1.0, 100 gives 10.0, and values
            // outside 0..100 are clamped by setZoomScale.
            float newScale = zoomScalePercent * (ZOOM_SCALE_RANGE / 100f) + MIN_ZOOM_SCALE;
            setZoomScale(newScale);
        }
    }

    @Override
    public void setZoomListener(CameraZoomListener zoomListener) {
        this.mZoomListener = zoomListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom on, every touch is forwarded to the zoom listener and the scale detector, and
        // the view's own touch handling is skipped.
        if (mZoomEnabled) {
            updateZoomTouchListener(event);
            return mScaleDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public float getZoomScale() {
        return mScaleFactor;
    }

    /**
     * Orders sizes by area from largest to smallest, since rhs is subtracted from lhs. For
     * example, 4000x3000 sorts before 1920x1080.
     */
    static class CompareSizesByAreaComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) rhs.getWidth() * rhs.getHeight() -
                    (long) lhs.getWidth() * lhs.getHeight());
        }
    }


    /**
     * Fails with a SecurityException when CAMERA is not granted; openCamera calls it before
     * touching the camera manager.
     */
    private void checkCameraPermissionOrThrow() {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.CAMERA,
                "Ensure Camera permission is granted before using CameraPreview!");
    }

    /**
     * Closes the session, then the device, then the reader while holding the permit, and nulls all
     * three so a later open starts fresh.
     */
    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            close(mCaptureSession);
            close(mCameraDevice);
            close(mImageReader);
            mCaptureSession = null;
            mCameraDevice = null;
            mImageReader = null;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Errors are swallowed so that one failing close does not stop the remaining resources from
     * closing.
     */
    private void close(AutoCloseable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (Exception e) {
                // failures while closing are ignored
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured size follows the spec's size, not the camera's. A wider-than-tall spec uses 4:3
        // and otherwise 3:4, so FIT_HEIGHT with a portrait height of 1080 measures 810 by 1080.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        double aspect;
        aspect = width > height ? ASPECT_FOUR_THREE : (1 / ASPECT_FOUR_THREE);
        switch (previewScaleType) {
            case STRETCH_CENTER:
                stretchCenter(widthMeasureSpec, heightMeasureSpec);
                break;
            case FIT_WIDTH:
                fitWidth(width, aspect);
                break;
            case FIT_HEIGHT:
                fitHeight(height, aspect);
                break;
        }
    }

    public void stretchCenter(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void fitWidth(int width, double aspect) {
        super.setMeasuredDimension(width, (int) (width / aspect));
    }

    public void fitHeight(int height, double aspect) {
        super.setMeasuredDimension((int) (height * aspect), height);
    }

    /**
     * Picks from the JPEG output sizes, not the texture sizes. If the map is missing, mPreviewSize
     * keeps its previous value.
     */
    public void setBestPreviewSize(CameraCharacteristics cameraCharacteristics) {
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return;
        }
        List<Size> sizeList = Arrays.asList(map.getOutputSizes(ImageFormat.JPEG));
        mPreviewSize = getImageSizeManager().getBiggest4X3Camera2Size(sizeList, new SimpleIkeCameraSize(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT));
    }

    public void setBestCaptureSize(CameraCharacteristics cameraCharacteristics) {
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return;
        }
        List<Size> sizeList = Arrays.asList(map.getOutputSizes(ImageFormat.JPEG));
        // Prefers the caller's maximum size and falls back to the 3400 square bound.
        SimpleIkeCameraSize maxSize = getMaxCaptureImageSize() != null ? new SimpleIkeCameraSize(getMaxCaptureImageSize().getWidth(), getMaxCaptureImageSize().getHeight()) : new SimpleIkeCameraSize(MAX_CAPTURE_SIZE, MAX_CAPTURE_SIZE);
        mCaptureSize = getImageSizeManager().getBiggest4X3Camera2Size(sizeList, maxSize);
    }

    /**
     * An unknown device orientation leaves mCameraRotation unchanged.
     */
    public void setJpegOrientation(CameraCharacteristics cameraCharacteristics, int presentationRotation) {
        if (presentationRotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // SENSOR_ORIENTATION is unboxed here, so the characteristics must report it.
        int jpegOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Round device orientation to a multiple of 90
        presentationRotation = (presentationRotation + 45) / 90 * 90;

        // Reverse device orientation for front-facing cameras
        Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        boolean facingFront = lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
        if (facingFront) {
            presentationRotation = -presentationRotation;
        }

        // Example: openCamera passes 360 - 90 = 270 for display rotation 1, rounding keeps 270,
        // and a rear sensor at 90 gives (90 + 270 + 360) % 360 = 0. The added 360 keeps the
        // front-camera negation from going negative.
        this.mCameraRotation = (jpegOrientation + presentationRotation + 360) % 360;
    }

    /**
     * Resets the TextureView preview transformation to place the preview at the desired offset and scale factor
     */
    private void resetPreviewTransform() {
        // Translation is measured from the centered position. In a 1500x2000 view the max offsets
        // are 200 and 150, so offsets of 100 and 75 translate by 0, while offset 0 shifts by 100 *
        // scale. The integer halving truncates odd maxima.
        float scale = mScaleFactor;
        int[] maxOffsetsInViewPixels = getMaxOffsetsInViewPixels(getWidth(), getHeight());
        final Matrix matrix = new Matrix();
        float scaledTotalOffsetX = scale * (maxOffsetsInViewPixels[OFFSET_INDEX_X] / 2 - mOffsetX);
        float scaledTotalOffsetY = scale * (maxOffsetsInViewPixels[OFFSET_INDEX_Y] / 2 - mOffsetY);
        // Scaling happens around the view center, before translation, so the translation is not
        // scaled again.
        matrix.postScale(scale * SCALE_UP_FACTOR, scale * SCALE_UP_FACTOR, getWidth() / 2, getHeight() / 2);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            matrix.postTranslate(scaledTotalOffsetX, scaledTotalOffsetY);
        } else {
            // outside landscape the x and y offsets are swapped
            matrix.postTranslate(scaledTotalOffsetY, scaledTotalOffsetX);
        }
        setTransform(matrix);
    }

    private void initCaptureImageReader() {
        // The reader matches the capture size, and its surface is one of the two session outputs
        // that createCameraSession registers.
        mImageReader = ImageReader.newInstance(mCaptureSize.getWidth(), mCaptureSize.getHeight(), ImageFormat.JPEG, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The image is closed right after the callback so the reader can reuse its slot.
                // mCallback is used without a null check, so setCameraListener must come before
                // any capture.
                Image img = reader.acquireNextImage();
                withImage(img);
                img.close();
            }

            private void withImage(Image img) {
                // JPEG data sits in the first plane, and its bytes are copied out before the image
                // is closed. The crop rectangle is computed at delivery time from the current
                // offsets.
                ByteBuffer buffer = img.getPlanes()[0].getBuffer();
                byte[] byteArray = new byte[buffer.remaining()];
                buffer.get(byteArray);
                mCallback.onPictureTaken(byteArray, getImageScaleTransformationRect(), 1.0f);
            }
        }, null);
    }

    /**
     * Returns false when the camera could not be queried or asked to open.
     */
    public boolean openCamera() {
        // The order matters: sizes must exist before the reader, the ratios and the transform use
        // them, and the device is opened last so the session callback finds the reader and preview
        // size ready.
        Log.d(TAG, "Opening Camera via Camera2 API");
        checkCameraPermissionOrThrow();
        try {
            mCameraId = cameraManager.getRearFacingCameraId();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(mCameraId);
            setBestPreviewSize(cameraCharacteristics);
            setBestCaptureSize(cameraCharacteristics);
            WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // getRotation returns a Surface.ROTATION_ constant from 0 to 3, so this passes 360,
            // 270, 180 or 90 degrees.
            setJpegOrientation(cameraCharacteristics, 360 - window.getDefaultDisplay().getRotation() * 90);
            Log.d(TAG, "Camera preview size: " + mPreviewSize.toString());
            Log.d(TAG, "Camera capture size: " + mCaptureSize.toString());
            Log.d(TAG, "Camera rotation/JPEG orientation: " + mCameraRotation);
            initCaptureImageReader();
            // Saved offsets are stored in capture pixels, so they can only be turned into view
            // pixels after mCaptureSize is known.
            reloadOffsetsFromContextOrSetToDefault();
            resetPreviewTransform();
            try {
                // Waits up to 2.5 seconds for a previous open or close to finish; the permit taken
                // here is given back by mStateCallback.
                if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                try {
                    cameraManager.openCamera(mCameraId, mStateCallback, null);
                } catch (CameraAccessException e) {
                    // No state callback will follow a failed open call, so the permit is returned
                    // here before the error reaches the outer handler.
                    mCameraOpenCloseLock.release();
                    throw e;
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
            }
            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        private void process(CaptureResult result) {
            // This is the still-capture state machine. STATE_WAITING_LOCK waits for AF to lock. It
            // then either triggers AE precapture or shoots straight away. STATE_PREVIEW takes no
            // action.
            switch (mCameraState) {
                case STATE_PREVIEW:
                    break;
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A device that reports no AF state gets no wait, and the shot is taken at
                    // once.
                    if (afState == null) {
                        mCameraState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        // Focus is locked, check the auto-exposure settings and run a precapture sequence if needed
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // Missing exposure state counts as converged; any other unconverged state
                        // first runs the precapture trigger.
                        if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            runPrecaptureSequence();
                        } else {
                            mCameraState = STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        }
                    }
                    break;
                }
                case STATE_WAITING_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Moves on once exposure reports precapture or flash required, meaning the
                    // trigger took effect, or when no state is reported.
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        mCameraState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // The shot is taken once exposure has left the precapture state or reports
                    // nothing.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        mCameraState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
            }
        }

        // Partial and total results both feed the state machine, so a transition happens on
        // whichever result first carries the needed state.
        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            process(result);
        }

    };

    /**
     * Needs mPreviewSize and mImageReader from openCamera. The texture buffer is sized to the
     * preview size, and the reader surface is registered now because still requests can only
     * target surfaces that belong to the session.
     */
    private void createCameraSession() {
        try {
            SurfaceTexture texture = getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            mCaptureSession = cameraCaptureSession;

                            try {
                                // Continuous-picture autofocus is set on the shared builder, so
                                // lock, unlock and restart requests keep it.
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, null);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "Error starting camera preview request: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onConfigureFailed(
                                CameraCaptureSession cameraCaptureSession) {
                        }
                    }, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Error creating camera preview session: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The state is set before capture() is sent so that the results of this trigger request are
     * processed as STATE_WAITING_LOCK.
     */
    private void lockFocusForStillCapture() {
        try {
            // This is how to tell the camera to lock focus.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            // Tell #mCaptureCallback to wait for the lock.
            mCameraState = STATE_WAITING_LOCK;
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private void unlockFocus() {
        // A one-shot request cancels the AF lock and idles the precapture trigger. The repeating
        // request then has its AF trigger set back to idle so preview frames do not keep sending
        // the cancel. The auto-flash exposure mode set here stays on the builder for later
        // requests.
        try {
            // Reset the auto-focus trigger
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, null);
            // After this, the camera will go back to the normal state of preview.
            mCameraState = STATE_PREVIEW;
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * As with the focus lock, the state is switched before the request goes out so its results are
     * read as STATE_WAITING_PRECAPTURE.
     */
    private void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell #mCaptureCallback to wait for the precapture sequence to be set.
            mCameraState = STATE_WAITING_PRECAPTURE;
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a separate still request that targets only the reader, carrying mCameraRotation and
     * quality 90. The repeating preview is stopped first, and the completion callback calls
     * unlockFocus, which restarts it.
     */
    private void captureStillPicture() {
        try {
            // This is the CaptureRequest.Builder that we use to take a picture.
            final CaptureRequest.Builder captureBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());

            // Use the same AF mode as the preview.
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Orientation
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, mCameraRotation);
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) JPEG_QUALITY);

            CameraCaptureSession.CaptureCallback CaptureCallback
                    = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    unlockFocus();
                }
            };

            mCaptureSession.stopRepeating();
            mCaptureSession.capture(captureBuilder.build(), CaptureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crop window in capture pixels. For a 4000x3000 capture in a 1500x2000 view at rotation 0,
     * the ratios are both 2, so centered offsets of 100 and 75 become 200 and 150, and the
     * rectangle is (200, 150, 3800, 2850).
     */
    public RectF getImageScaleTransformationRect() {
        float width = getWidthForRotation();
        float height = getHeightForRotation();
        float left = getLeftForOrientation();
        float top = getTopForOrientation();
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Only rotations of 0 and 180 count as landscape; 90 and every other value take the portrait
     * branches.
     */
    private boolean isCameraInLandscape() {
        return mCameraRotation == ROTATION_LEFT_LANDSCAPE_IN_DEGREES || mCameraRotation == ROTATION_RIGHT_LANDSCAPE_IN_DEGREES;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private float getHeightWithScale() {
        return mCaptureSize.getHeight() * SCALE_DOWN_FACTOR;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private float getWidthWithScale() {
        return mCaptureSize.getWidth() * SCALE_DOWN_FACTOR;
    }

    /**
     * In portrait the scaled capture width and height swap roles, so the rectangle stays upright
     * in the rotated JPEG.
     */
    private float getWidthForRotation() {
        return isCameraInLandscape() ? getWidthWithScale() : getHeightWithScale();
    }

    private float getHeightForRotation() {
        return isCameraInLandscape() ? getHeightWithScale() : getWidthWithScale();
    }

    /**
     * At rotation 90 the X offset becomes the top. Any other portrait value mirrors it against the
     * capture maximum: with a 4000x3000 capture the X maximum is 300, so an X offset of 200 gives
     * a top of 100.
     */
    private float getTopForOrientation() {
        return isCameraInLandscape() ? getCaptureScaleYOffset() : (mCameraRotation == ROTATION_PORTRAIT_IN_DEGREES ? getCaptureScaleXOffset() : getMaxOffsetsInCapturePixels()[OFFSET_INDEX_X] - getCaptureScaleXOffset());
    }

    private float getLeftForOrientation() {
        return isCameraInLandscape() ? getCaptureScaleXOffset() : (mCameraRotation == ROTATION_PORTRAIT_IN_DEGREES ? getCaptureScaleYOffset() : getMaxOffsetsInCapturePixels()[OFFSET_INDEX_Y] - getCaptureScaleYOffset());
    }

    /**
     * Clamps both offsets, reports view and capture offsets to the listener, then redraws the
     * preview. Before layout the view size is 0, so both maxima are 0 and the offsets clamp to 0.
     */
    private void setOffsetsAndApplyToPreview(int offsetX, int offsetY) {
        int[] maxOffsets = getMaxOffsetsInViewPixels(getWidth(), getHeight());
        mOffsetX = clampOffset(0, offsetX, maxOffsets[OFFSET_INDEX_X]);
        mOffsetY = clampOffset(0, offsetY, maxOffsets[OFFSET_INDEX_Y]);
        if (getOffsetListener() != null) {
            getOffsetListener().onOffsetsUpdated(getViewScaleOffset(), getCaptureScaleOffset());
        }
        resetPreviewTransform();
    }

    private void reloadOffsetsFromContextOrSetToDefault() {
        // The stored offsets are in capture pixels and are divided by the ratios here. A saved 200
        // with a ratio of 2 gives a view offset of 100.
        IkeCameraOffset initialOffsets = cameraPreviewContext.loadOffset();
        int offsetX, offsetY;
        clearOffsets();
        if (initialOffsets != null) {
            offsetX = Math.round(initialOffsets.getOffsetX() / getCaptureToViewRatioX());
            offsetY = Math.round(initialOffsets.getOffsetY() / getCaptureToViewRatioY());
        } else {
            int[] defaultOffsets = getDefaultOffsets();
            offsetX = defaultOffsets[OFFSET_INDEX_X];
            offsetY = defaultOffsets[OFFSET_INDEX_Y];
        }
        setOffsetsAndApplyToPreview(offsetX, offsetY);
    }

    private void clearOffsets() {
        mOffsetX = 0;
        mOffsetY = 0;
    }

    /**
     * Zero is returned untouched. Any other value is shifted by minOffset, which every caller
     * passes as 0, and then held within min..max. With a max of 200, 250 becomes 200 and -5
     * becomes 0.
     */
    private int clampOffset(int minOffset, int potentialOffset, int maxOffset) {
        if (potentialOffset != 0) {
            potentialOffset += minOffset;
            if (potentialOffset > maxOffset) {
                potentialOffset = maxOffset;
            } else if (potentialOffset < minOffset) {
                potentialOffset = minOffset;
            }
        }
        return potentialOffset;
    }

    /**
     * Centers the crop window: with max offsets of 200 and 150 the defaults are 100 and 75.
     */
    private int[] getDefaultOffsets() {
        int[] defaultOffsets = new int[2];
        int[] maxOffsets = getMaxOffsetsInViewPixels(getWidth(), getHeight());
        int defaultX = maxOffsets[OFFSET_INDEX_X] / 2;
        int defaultY = maxOffsets[OFFSET_INDEX_Y] / 2;
        defaultOffsets[OFFSET_INDEX_X] = defaultX;
        defaultOffsets[OFFSET_INDEX_Y] = defaultY;
        return defaultOffsets;
    }

    /**
     * Passes the capture height as the X source and the width as Y. For 4000x3000 that gives 300
     * for X and 400 for Y.
     */
    public int[] getMaxOffsetsInCapturePixels() {
        return getMaxOffsets(mCaptureSize.getHeight(), mCaptureSize.getWidth());
    }

    /**
     * The longer view side always feeds X and the shorter side Y, so X pans along the long axis in
     * either orientation.
     */
    public int[] getMaxOffsetsInViewPixels(int outerWidth, int outerHeight) {
        int height = Math.max(outerWidth, outerHeight);
        int width = Math.min(outerWidth, outerHeight);
        return getMaxOffsets(height, width);
    }

    /**
     * Ten percent of each side, truncated; a 2000 side allows 200 and a 1500 side allows 150.
     */
    private int[] getMaxOffsets(int height, int width) {
        int[] maxOffsets = new int[2];
        maxOffsets[OFFSET_INDEX_X] = (int) (height - height * SCALE_DOWN_FACTOR);
        maxOffsets[OFFSET_INDEX_Y] = (int) (width - width * SCALE_DOWN_FACTOR);
        return maxOffsets;
    }

    private int getViewScaleXOffset() {
        return mOffsetX;

    }

    private int getViewScaleYOffset() {
        return mOffsetY;
    }

    private IkeCameraOffset getViewScaleOffset() {
        return new SimpleIkeCameraOffset(getViewScaleXOffset(), getViewScaleYOffset());
    }

    public float getCaptureToViewRatioX() {
        // X maps the long capture side onto the view's long side, and Y maps the short capture
        // side onto the view's short side. For example, a 4000-wide capture in a 2000-high view
        // gives a ratio of 2, so a view offset of 50 becomes a capture offset of 100.
        return Math.max(mCaptureSize.getHeight(), mCaptureSize.getWidth()) / (float) Math.max(getWidth(), getHeight());
    }

    /**
     * Short capture side over short view side; together with the X ratio it converts view offsets
     * to capture offsets and back.
     */
    public float getCaptureToViewRatioY() {
        return Math.min(mCaptureSize.getHeight(), mCaptureSize.getWidth()) / (float) Math.min(getWidth(), getHeight());
    }

    /**
     * The cast truncates toward zero, so converting back and forth can lose up to one capture
     * pixel.
     */
    public int getCaptureScaleXOffset() {
        return (int) (getViewScaleXOffset() * getCaptureToViewRatioX());
    }

    public int getCaptureScaleYOffset() {
        return (int) (getViewScaleYOffset() * getCaptureToViewRatioY());
    }

    public CameraOffsetListener getOffsetListener() {
        return mOffsetListener;
    }

    private void updateZoomListener() {
        if (mZoomListener != null) {
            // Converts the zoom to percent, the inverse of setZoomScalePercent: 5.5 becomes (4.5 *
            // 100 / 9) = 50.
            mZoomListener.onZoomUpdated((int) ((mScaleFactor - MIN_ZOOM_SCALE) * 100f / ZOOM_SCALE_RANGE));
        }
    }

    private void updateZoomTouchListener(MotionEvent motionEvent) {
        if (mZoomListener != null) {
            mZoomListener.onZoomTouchEvent(motionEvent);
        }
    }

    private void setZoomScale(float scaleFactor) {
        // Clamping here covers both pinch zoom and percent zoom. The preview is redrawn before the
        // listener hears the new percent.
        mScaleFactor = Math.max(MIN_ZOOM_SCALE, Math.min(scaleFactor, MAX_ZOOM_SCALE));
        resetPreviewTransform();
        updateZoomListener();
    }

    /**
     * The replacement takes effect at the next openCamera, which reads the manager for the camera
     * id, its characteristics and the open call.
     */
    public void setCameraManager(CameraManagerWrapper cameraManagerWrapper) {
        this.cameraManager = cameraManagerWrapper;
    }

    @Override
    public void setAutoFocusIndicatorView(AutoFocusIndicatorView autoFocusIndicatorView) {
    }


    @Override
    public void setFlash(boolean isEnabled) {

    }

    @Override
    public View getPreviewView() {
        return this;
    }

    @Override
    public void setMaxCaptureImageSize(IkeCameraSize maxCaptureImageSize) {
        this.mMaxImageSize = maxCaptureImageSize;
    }

    @Override
    public IkeCameraSize getMaxCaptureImageSize() {
        return mMaxImageSize;
    }

    /**
     * Created lazily on first use, which is the first size selection inside openCamera.
     */
    public IkeImageSizeManager getImageSizeManager() {
        if (mImageSizeManager == null) {
            mImageSizeManager = new ImageSizeManager();
        }
        return mImageSizeManager;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Multiplies the current zoom by the gesture's step-wise factor, so 2.0 times 1.05
            // gives 2.1, and setZoomScale then clamps the result.
            float scaleFactor = mScaleFactor * scaleGestureDetector.getScaleFactor();
            setZoomScale(scaleFactor);
            return true;
        }
    }

}
