/*
 * Zoom control laid over a camera preview: a seek bar and plus/minus buttons set the preview's
 * zoom percent, and a fader shows the control while zoom is in use and fades it out afterwards.
 * All three constructors end in the three-argument one, which inflates the layout before looking
 * up the seek bar and buttons. setCameraPreview connects the preview and registers this control
 * for zoom updates, so zoom changes reported by the preview are mirrored onto the seek bar.
 */
package com.norvatra.spike.app.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.norvatra.ikecamera.CameraZoomListener;
import com.norvatra.ikecamera.IkeCameraPreview;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.SeekBarChangeListener;
import com.norvatra.spike.app.utils.ViewFader;

public class CameraPreviewControl extends FrameLayout implements CameraZoomListener {

    private static final String TAG = CameraPreviewControl.class.getSimpleName();;

    /**
     * The seek bar runs from 0 to 100, and its progress is passed straight to setZoomScalePercent.
     */
    private static final int MAX_SEEKBAR_PROGRESS = 100;

    private static final int SEEKBAR_BUTTON_INCREMENT = 10;

    /**
     * Milliseconds given to the fader: the wait before fading starts, and the length of the fade.
     */
    private static final long FADE_OUT_DELAY = 5000;

    private static final long FADE_OUT_DURATION = 1000;

    private Context mContext;

    private IkeCameraPreview mCameraPreview;

    private ViewFader mFader;

    private SeekBar mZoomSeekBar;


    public CameraPreviewControl(Context context) {

        this(context, null, 0);

        return;

    }// constructor


    public CameraPreviewControl(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

        return;

    }// constructor


    public CameraPreviewControl(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        mContext = context;

        // Inflation must come first, because the seek bar and button lookups below search the
        // inflated children.
        initialiseLayout();

        initialiseFader();

        initialiseSeekBar();

        initialiseButtons();

        return;

    }// constructor

    public void setCameraPreview(IkeCameraPreview cameraPreview) {

        mCameraPreview = cameraPreview;

        mCameraPreview.setZoomListener(this);

        mCameraPreview.setZoomEnabled(true);

        return;

    }// setCameraPreview



    private void initialiseLayout() {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.camera_preview_control, this);

        return;

    }// initialiseLayout



    private void initialiseFader() {

        mFader = new ViewFader(this);

        mFader.setFadeOutDelay(FADE_OUT_DELAY);

        mFader.setFadeOutDuration(FADE_OUT_DURATION);

        return;

    }// initialiseFader


    private void initialiseSeekBar() {

        mZoomSeekBar = (SeekBar) findViewById(R.id.zoom_seek_bar);

        mZoomSeekBar.setMax(MAX_SEEKBAR_PROGRESS);

        mZoomSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are forwarded. setProgress from onZoomUpdated and the button
                // increments arrive with fromUser false, so they do not feed back into the
                // preview.
                if (mCameraPreview != null && fromUser) {

                    mCameraPreview.setZoomScalePercent(progress);

                }// if

                return;

            }// onProgressChanged


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mFader.fadeOut();

                return;

            }// onStopTrackingTouch

        });// setOnSeekBarChangeListener

        mZoomSeekBar.setVisibility(VISIBLE);

        return;

    }// initialiseSeekBar


    private void initialiseButtons() {

        ImageButton plusButton = (ImageButton) findViewById(R.id.plus_button);

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // incrementProgressBy keeps progress within 0 to 100, so 95 goes to 100. This
                // change is not from the user, so the new value is pushed to the preview here.
                mZoomSeekBar.incrementProgressBy(SEEKBAR_BUTTON_INCREMENT);

                mCameraPreview.setZoomScalePercent(mZoomSeekBar.getProgress());

                mFader.fadeOut();

                return;

            }// onClick

        });// setOnClickListener

        ImageButton minusButton = (ImageButton) findViewById(R.id.minus_button);

        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mZoomSeekBar.incrementProgressBy(-SEEKBAR_BUTTON_INCREMENT);

                mCameraPreview.setZoomScalePercent(mZoomSeekBar.getProgress());

                mFader.fadeOut();

                return;

            }// onClick

        });// setOnClickListener

        return;

    }// initialiseButtons


    @Override
    public void onZoomUpdated(int zoomValue) {

        // Mirrors the preview's zoom onto the bar and shows the control again.
        if (mZoomSeekBar != null) {

            mZoomSeekBar.setProgress(zoomValue);

            mFader.show();

        }// if

        return;

    }// onZoomUpdated


    @Override
    public void onZoomTouchEvent(MotionEvent ev) {

        // Down shows the control and up starts the fade. Moves and other action values are
        // ignored, including multi-touch pointer actions, because getAction is not masked.
        switch (ev.getAction()){

            case MotionEvent.ACTION_DOWN:

                mFader.show();

                break;

            case MotionEvent.ACTION_UP:

                mFader.fadeOut();

                break;

        }// switch

        return;

    }// onZoomTouchEvent


}// CameraPreviewControl
