/*
 * Overlay for point-to-point capture that shows per-segment and total distance text, the current
 * point's instructions and a gyro hint, and turns its instructions to follow the device
 * orientation. The constructor inflates the layout into itself, binds the child views and blanks
 * both distance lines. rotateViewForDeviceOrientation animates the gyro hint's rotation, but moves
 * and rotates the instructions container at once. Both use the layout's top margins and the
 * current view sizes as offsets.
 */
package com.norvatra.spike.app.captures.strategy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.captures.CaptureViewOverlay;
import com.norvatra.spike.app.utils.DeviceOrientationListener;
import com.norvatra.spike.app.utils.UnitHelper;

import java.util.Locale;

public class PointToPointCaptureView extends RelativeLayout implements PointToPointCaptureUI, CaptureViewOverlay {

    TextView instructionsTextView;

    TextView partialDistanceTextView;

    TextView distanceTextView;

    TextView gyroInstructionsTextView;

    ViewGroup instructionsContainer;

    public PointToPointCaptureView(Context context) {
        super(context);
        inflate(context, R.layout.activity_capture_overlay_pointtopoint, this);
        // Binding must follow inflation because the fields are found among the inflated children,
        // and the clear calls below need those fields set.
        ButterKnife.bind(this);
        clearDistance();
        clearPartialDistance();
    }

    private void setGyroInstructionsRotationPivot() {
        // offset the pivot point by the margin so it pivots around the position the text view is
        // anchored around
        int margin = ((ViewGroup.MarginLayoutParams) gyroInstructionsTextView.getLayoutParams()).topMargin;
        // Read on every rotation because the width is only known after layout has run; integer
        // division, so an odd width rounds down.
        gyroInstructionsTextView.setPivotX(gyroInstructionsTextView.getWidth() / 2);
        gyroInstructionsTextView.setPivotY(0 - margin);
    }


    @Override
    public void setPointToPointDistance(String pointA, String pointB, double distance) {
        // Locale.US fixes the number formatting of the pattern, while the length text comes from
        // UnitHelper, giving e.g. "A to B: <length>".
        partialDistanceTextView.setText(String.format(Locale.US, "%s to %s: %s", pointA, pointB, UnitHelper.getLengthForDisplay(distance)));
    }

    @Override
    public void setTotalDistance(double distance) {
        // The wording of the total line comes from a format resource filled with the display
        // length.
        distanceTextView.setText(String.format(Locale.US, getContext().getString(R.string.point_to_point_total_distance), UnitHelper.getLengthForDisplay(distance)));
    }

    @Override
    public void updateInstructionsForPoint(String pointName) {
        instructionsTextView.setText(String.format(getContext().getString(R.string.activity_capture_p2p_point_label), pointName));

    }

    @Override
    public void clearDistance() {
        clearPartialDistance();
        // The total line falls back to the invalid-distance string instead of being left empty.
        distanceTextView.setText(getContext().getString(R.string.activity_capture_p2p_distance_invalid));
    }

    private void clearPartialDistance() {
        partialDistanceTextView.setText("");
    }

    //Empty out the instructional text view
    @Override
    public void setGyroStable() {
        gyroInstructionsTextView.setText(null);
    }

    @Override
    public void rotateViewForDeviceOrientation(DeviceOrientationListener.DeviceOrientation deviceOrientation, int deviceRotation, int pivotOffset, int transitionMillis) {
        // The pivot is reset first so the animation uses the current width; for device rotations
        // 0, 90, 180 and 270 the hint turns to 0, -90, 180 and 90, because multiples of 180 pass
        // through and the rest drop by 180.
        setGyroInstructionsRotationPivot();
        // text view always rotates to be landscape
        gyroInstructionsTextView.animate()
                .rotation(deviceRotation % 180 == 0 ? deviceRotation : deviceRotation - 180)
                .setDuration(transitionMillis)
                .start();

        // reposition and rotate the instructions area for the current orientation
        int margin = ((ViewGroup.MarginLayoutParams) instructionsContainer.getLayoutParams()).topMargin;
        // Offsets are relative to the container's laid-out position, so PORTRAIT's zeros put it
        // back where the layout placed it.
        instructionsContainer.setTranslationX(getInstructionsTranslationXForOrientation(deviceOrientation, margin));
        instructionsContainer.setTranslationY(getInstructionsTranslationYForOrientation(deviceOrientation, margin));
        // Same mapping as the gyro hint, written with the test inverted, but applied without
        // animation.
        instructionsContainer.setRotation(deviceRotation % 180 != 0 ? deviceRotation - 180 : deviceRotation);
    }

    public int getInstructionsTranslationXForOrientation(DeviceOrientationListener.DeviceOrientation deviceOrientation, int margin) {
        switch (deviceOrientation) {
            case LANDSCAPE:
                // With a width of 1080 and a margin of 40 this shifts the container 500 px right.
                return getWidth() / 2 - margin;
            case REVERSED_LANDSCAPE:
                // Mirror of LANDSCAPE: width 1080 and margin 40 give -500.
                return ((-1) * getWidth()) / 2 + margin;
            case PORTRAIT:
            case REVERSED_PORTRAIT:
            default:
                return 0;
        }
    }

    public int getInstructionsTranslationYForOrientation(DeviceOrientationListener.DeviceOrientation deviceOrientation, int margin) {
        switch (deviceOrientation) {
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                // Centres the container vertically, then lifts it by the margin: height 1920,
                // container height 200 and margin 40 give 960 - 100 - 40 = 820.
                return getHeight() / 2 - (instructionsContainer.getHeight() / 2) - margin;
            case REVERSED_PORTRAIT:
                // Pushes the container toward the bottom edge: with the same sizes, 1920 - 100 -
                // 80 = 1740.
                return getHeight() - (instructionsContainer.getHeight() / 2) - margin * 2;
            case PORTRAIT:
            default:
                return 0;
        }
    }
}
