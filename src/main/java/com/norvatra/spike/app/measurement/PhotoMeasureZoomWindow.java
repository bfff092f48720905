/*
 * Controls a magnifier overlay that shows part of a preloaded bitmap around a handle being dragged
 * in the measurement page. initialize must run first: it looks up the web view, overlay and image
 * views in the activity, sets the bitmap and hides the overlay. While a grab is active, the
 * overlay is shown and its image is scrolled to the handle's center. On release, a fade-out is
 * scheduled 400 ms later. The overlay sits at the web view's left or right edge, on the side
 * opposite the touch.
 */
package com.norvatra.spike.app.measurement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvatra.spike.app.R;

public class PhotoMeasureZoomWindow {
    /**
     * Delay in milliseconds between a release and the start of the fade-out.
     */
    private static final int ZOOM_WINDOW_TIMEOUT = 400;
    /**
     * Overlay width in dp; initialize converts it to pixels once.
     */
    private static final int ZOOM_WINDOW_WIDTH_DPI = 112;
    private View mZoomWindow, mWebView;
    private ImageView mZoomImage;
    private int mZoomWindowWidth;
    private Animation mFadeOutAnimation;
    /**
     * Written by onGrabHandlerActive on the UI thread and read when the fade ends.
     */
    private boolean mGrabActive;
    private double mZoomImageHeigh;
    private double mZoomImageWidth;
    private Handler mZoomWindowHandler = new Handler();
    private Runnable mZoomRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the fade when the overlay is already hidden or initialize has not run.
            if(getZoomWindow() == null || !getZoomWindow().isShown()){
                return;
            }
            getZoomWindow().startAnimation(mFadeOutAnimation);
        }
    };

    public void initialize(PhotoMeasureActivity photoMeasureActivity, Bitmap zoomWindowImage){
        mWebView = photoMeasureActivity.findViewById(R.id.web_view);
        mZoomWindow = photoMeasureActivity.findViewById(R.id.zoom_window);
        mZoomImage = (ImageView) photoMeasureActivity.findViewById(R.id.zoom_image);
        mZoomImage.setImageBitmap(zoomWindowImage);
        mZoomImageWidth = zoomWindowImage.getWidth();
        mZoomImageHeigh = zoomWindowImage.getHeight();
        // Uses the system density; for example, 112 dp at density 3.0 gives 336 px.
        mZoomWindowWidth = (int) (ZOOM_WINDOW_WIDTH_DPI * Resources.getSystem().getDisplayMetrics().density);
        // Starts hidden until the first grab.
        getZoomWindow().setVisibility(View.GONE);
        initialiseAnimation(photoMeasureActivity);
    }

    private void initialiseAnimation(Context context) {
        mFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window becomes GONE only after the fade, so the animation stays visible. A fade
                // cut short by a new grab ends here too, and then the window stays up.
                if (!mGrabActive) {
                    getZoomWindow().setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void onGrabHandlerActive(final PhotoMeasureActivity photoMeasureActivity, final boolean status) {
        // Before initialize the overlay is null, and the call does nothing.
        if (getZoomWindow() == null) {
            return;
        }
        // View changes must happen on the UI thread; runOnUiThread runs the block at once when
        // already on that thread and posts it otherwise.
        photoMeasureActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(status){
                            // Set before clearAnimation because stopping a running fade calls
                            // onAnimationEnd, which must see the grab as active.
                            mGrabActive = true;
                            // Cancels a fade scheduled by an earlier release, so a quick re-grab
                            // keeps the overlay up.
                            mZoomWindowHandler.removeCallbacks(mZoomRunnable);
                            getZoomWindow().clearAnimation();
                            getZoomWindow().setVisibility(View.VISIBLE);
                        } else {
                            mGrabActive = false;
                            mZoomWindowHandler.postDelayed(mZoomRunnable, ZOOM_WINDOW_TIMEOUT);
                        }
                    }
                }
        );
    }

    public void onGrabHandlerCenter(final PhotoMeasureActivity photoMeasureActivity, final int centerX, final int centerY, final int touchX, final int touchY) {
        if (getZoomWindow() == null) {
            return;
        }

        photoMeasureActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so that content point (centerX, centerY) sits half the bitmap's
                        // size from the image view's top-left corner: a 200×100 bitmap with center
                        // (150, 80) scrolls to (50, 30).
                        int scrollX  = (int)(centerX - mZoomImageWidth/2.0), scrollY = (int)(centerY - mZoomImageHeigh/2.0);
                        mZoomImage.scrollTo(scrollX, scrollY);
                        // touchX is checked against the web view's width in dp.
                        moveZoomWindowWithX(calculateMaxX(photoMeasureActivity, getWebView()), touchX);
                    }
                }
        );
    }

    private void moveZoomWindowWithX(double maxX, int webViewEventX) {
        // Touches in the middle fifth leave the overlay where it is. With maxX 360 that band is
        // 144 < x < 216; x 100 puts the overlay at the right edge and x 250 at the left.
        if(!isTouchOnCenter(maxX, webViewEventX)){
            setPositionBaseOnTouch(isTouchOnLeftSide(maxX, webViewEventX));
        }
    }

    /**
     * Web view width in dp. For example, 1080 px at density 3.0 gives 360. touchX is compared
     * against it.
     */
    private double calculateMaxX(Context context, View webView) {
        float DPI = context.getResources().getDisplayMetrics().density;
        return (webView.getWidth() / DPI);
    }

    private void setPositionBaseOnTouch(boolean isLeft) {
        RelativeLayout.LayoutParams layoutParams = createLayoutParamsForTouch(isLeft);
        getZoomWindow().setLayoutParams(layoutParams);
    }

    private RelativeLayout.LayoutParams createLayoutParamsForTouch(boolean isLeft) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getZoomWindow().getLayoutParams();
        // The top margin aligns the overlay's top with the web view's top.
        int margin_top = getWebView().getTop();
        layoutParams.setMargins(calculateLeft(isLeft),margin_top,0,0);
        return layoutParams;
    }

    public int calculateLeft(boolean isLeft) {
        // When the left side is touched, the overlay's right edge lines up with the web view's
        // right edge; otherwise its left edge lines up with the web view's left edge.
        if(isLeft) return (getWebViewRight() - getZoomWindowWidth());
        else return (getWebViewLeft());
    }

    public int getWebViewRight(){
        return getWebView().getRight();
    }

    public int getZoomWindowWidth() {
        return mZoomWindowWidth;
    }

    public int getWebViewLeft() {
        return getWebView().getLeft();
    }

    private View getZoomWindow() {
        return mZoomWindow;
    }

    private View getWebView() {
        return mWebView;
    }

    public boolean isTouchOnCenter(double maxX, int webViewEventX) {
        // The bounds are strict: x exactly at 2/5 or 3/5 of maxX counts as outside the center.
        return webViewEventX > 2 * maxX / 5 && webViewEventX < 3 * maxX / 5 ;
    }

    public boolean isTouchOnLeftSide(double maxX, int webViewEventX){
        // Only consulted outside the center band; x equal to maxX/2 counts as the right side.
        return webViewEventX < maxX/2;
    }
}
