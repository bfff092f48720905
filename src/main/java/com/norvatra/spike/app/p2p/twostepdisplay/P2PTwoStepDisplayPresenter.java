/*
 * Holds the display logic for one point-to-point measurement. onCreate validates the fragment
 * arguments and resolves the measurement from the capture by index. onViewCreated must run after
 * it, since it reads that measurement to push the distances, gradient, two preview images and
 * title to the UI. onShowDetailSelected opens the two-step detail screen for the measurement's two
 * steps. The UI is held through a WeakReference so the presenter does not keep the fragment alive,
 * while the Context is held strongly.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.captures.images.P2PPreviewTransform;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikePointToPointMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.p2p.twostepdetail.P2PTwoStepDetailActivity;

import java.lang.ref.WeakReference;

public class P2PTwoStepDisplayPresenter {

    private static final String TAG = P2PTwoStepDisplayPresenter.class.getSimpleName();

    private SpikeCaptureDescriptor captureDescriptor;
    private int measurementIndex;
    private SpikeCapture capture;
    private SpikePointToPointMeasurement measurement;
    /**
     * Host activity, used for strings, resources and starting the detail activity.
     */
    private Context context;
    private WeakReference<P2PTwoStepDisplayUI> p2pDisplayUI;

    public P2PTwoStepDisplayPresenter(Context context, P2PTwoStepDisplayUI display) {
        this.context = context;
        this.p2pDisplayUI = new WeakReference<>(display);
    }

    public void onCreate(Bundle savedInstanceState, Bundle arguments) {
        if (arguments == null || arguments.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR") == null) {
            throw new IllegalArgumentException(TAG + " must be instantiated with a SpikeCaptureDescriptor");
        }
        // -1 is also the default when the key is absent, so an explicit -1 is rejected too.
        if (arguments.getInt(P2PTwoStepDisplayFragment.EXTRA_MEASUREMENT_INDEX, -1) == -1) {
            throw new IllegalArgumentException(TAG + " must be instantiated with a measurement index");
        }
        captureDescriptor = arguments.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
        measurementIndex = arguments.getInt(P2PTwoStepDisplayFragment.EXTRA_MEASUREMENT_INDEX);

        // The measurement below is cast to SpikePointToPointMeasurement, and an index past the end
        // of that list makes get throw.
        capture = captureDescriptor.getSpikeCapture();
        // The index is the position among the capture's point-to-point measurements, as the steps
        // list hands it on.
        measurement = (SpikePointToPointMeasurement) capture.getSpikeMeasurementsOfType(SpikeMeasurementType.POINT_TO_POINT).get(measurementIndex);
    }

    public void onViewCreated() {
        // The UI is fetched only once, here, so this must run while the fragment is still alive
        // and referenced.
        P2PTwoStepDisplayUI display = this.p2pDisplayUI.get();

        // Raw values are passed unformatted; the UI side turns them into display strings.
        double displayedMeasurement = measurement.getPointToPointDistance();
        double horizontalMeasurement = measurement.getHorizontalDistance();
        double verticalMeasurement = measurement.getVerticalDistance();
        double angle = measurement.getGradient();
        display.setP2PDistanceAndGradient(displayedMeasurement, horizontalMeasurement, verticalMeasurement, angle);

        // The step ids come from the measurement, so the images and title cover the same two steps
        // that the detail screen will show.
        SpikeStep step1 = capture.getStepById(measurement.getStepId1());
        SpikeStep step2 = capture.getStepById(measurement.getStepId2());

        Bitmap step1LowResImage = step1.getLowResolutionImage();
        // Each step's low-resolution image is reshaped through createP2PPreviewImage before it is
        // shown.
        Bitmap p2pStep1Image = this.createP2PPreviewImage(step1LowResImage);
        display.setStep1Image(p2pStep1Image);

        Bitmap step2LowResImage = step2.getLowResolutionImage();
        Bitmap p2pStep2Image = this.createP2PPreviewImage(step2LowResImage);
        display.setStep2Image(p2pStep2Image);

        display.setTitle(String.format(context.getString(R.string.p2p_point_x_to_y), capture.getStepLabelForStep(measurement.getStepId1()), capture.getStepLabelForStep(measurement.getStepId2())));
    }

    public void onShowDetailSelected() {
        Intent intent = P2PTwoStepDetailActivity.getIntent(context, captureDescriptor, measurement.getStepId1(), measurement.getStepId2());
        context.startActivity(intent);
    }

    /**
     * Builds a new P2PPreviewTransform on each call, sized in pixels by the
     * point_to_point_preview_image_size dimension, and returns whatever its execute gives for the
     * input bitmap.
     */
    public Bitmap createP2PPreviewImage(Bitmap image) {
        P2PPreviewTransform transform = new P2PPreviewTransform(this.context, context.getResources().getDimensionPixelSize(R.dimen.point_to_point_preview_image_size));
        return transform.execute(image);
    }
}
