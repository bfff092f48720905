/*
 * Drives the review screen without touching views directly. onCreate stores the result, registers
 * on the event bus, posts decode requests for the two step images, and pushes the distances and
 * title to the UI. Decoded bitmaps come back through onEventMainThread and are matched by request
 * id. The buttons lead either to the discard confirmation or to finishing with a save flag, and
 * onDestroy unregisters from the bus.
 */
package com.norvatra.spike.app.p2p.review;

import android.content.Context;
import android.os.Bundle;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.captures.images.P2PPreviewTransform;
import com.norvatra.spike.app.events.images.DecodeBitmapRequest;
import com.norvatra.spike.app.events.images.DecodeBitmapSuccessResponse;
import com.norvatra.spike.app.models.PointToPointResult;

import java.lang.ref.WeakReference;

public class P2PReviewPresenter {
    /**
     * Each decode request carries one of these identifiers and each response echoes it, which lets
     * onEventMainThread tell the two images apart.
     */
    protected static final int STEP1_DECODE_REQUEST_ID = 1;
    protected static final int STEP2_DECODE_REQUEST_ID = 2;

    protected IEventBus bus;
    /**
     * Held weakly so the presenter does not keep the activity alive; get() returns null once the
     * referent has been collected.
     */
    protected WeakReference<Context> context;
    protected WeakReference<P2PReviewUI> ui;
    /**
     * This class never sets these fields; PartnerP2PReviewPresenter fills them in its onCreate.
     */
    protected String resultImageId1, resultImageId2;
    protected PointToPointResult result;
    protected String resultCaptureId;

    public P2PReviewPresenter(final Context context, final P2PReviewUI ui, final IEventBus bus) {
        this.context = new WeakReference<>(context);
        this.ui = new WeakReference<>(ui);
        this.bus = bus;
    }

    public void onCreate(
            final Bundle savedInstanceState,
            final String step1ImagePath,
            final String step2ImagePath,
            final PointToPointResult p2pResult) {

        this.result = p2pResult;
        // Registering before the requests are posted means no reply can arrive before this
        // presenter is listening.
        bus.register(this);

        int imageSize = context.get().getResources().getDimensionPixelSize(R.dimen.point_to_point_preview_image_size);
        if (ui.get() != null) {
            final P2PReviewUI p2PReviewUI = ui.get();

            // Both images are decoded to a square of imageSize pixels and passed through a
            // P2PPreviewTransform built for that size.
            bus.post(new DecodeBitmapRequest(STEP1_DECODE_REQUEST_ID, step1ImagePath, imageSize, imageSize, new ImageTransform[]{new P2PPreviewTransform(context.get(), imageSize)}));
            bus.post(new DecodeBitmapRequest(STEP2_DECODE_REQUEST_ID, step2ImagePath, imageSize, imageSize, new ImageTransform[]{new P2PPreviewTransform(context.get(), imageSize)}));

            p2PReviewUI.setPointToPointDetails(
                    p2pResult.pointToPointDistance,
                    p2pResult.horizontalDistance,
                    p2pResult.verticalDistance,
                    p2pResult.gradient);

            p2PReviewUI.setTitle(R.string.title_review_point_A_to_B);
        }
    }

    public void onDestroy() {
        bus.unregister(this);
    }

    public void onBackButtonPressed() {
        if (ui != null) {
            ui.get().showDiscardCaptureConfirmation();
        }
    }

    public void onDiscardButtonPressed() {
        if (ui != null) {
            ui.get().showDiscardCaptureConfirmation();
        }
    }

    public void onSaveButtonPressed() {
        ui.get().finishWithSaveResult(true);
    }

    public void onDiscardCaptureConfirmed() {
        ui.get().finishWithSaveResult(false);
    }

    /**
     * Reached through the bus registration made in onCreate; responses with any other identifier
     * are ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final DecodeBitmapSuccessResponse response) {
        final P2PReviewUI p2PReviewUI = ui.get();
        if (response.getIdentifier() == STEP1_DECODE_REQUEST_ID) {
            p2PReviewUI.setStep1Image(response.getResult());
        } else if (response.getIdentifier() == STEP2_DECODE_REQUEST_ID) {
            p2PReviewUI.setStep2Image(response.getResult());
        }
    }
}
