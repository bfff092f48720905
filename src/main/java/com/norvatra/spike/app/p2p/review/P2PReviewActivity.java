/*
 * Hosts the point-to-point review screen. It reads two step image paths, a PointToPointResult, and
 * an optional partner flag and capture id from the launch intent or the saved state, then hands
 * them to a presenter that fills the screen. The partner flag selects PartnerP2PReviewPresenter
 * instead of the plain presenter. Taps, the back key and the home item go to the presenter, which
 * calls back through P2PReviewUI to show images and figures, ask about discarding, or finish with
 * a result.
 */
package com.norvatra.spike.app.p2p.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.PointToPointResult;
import com.norvatra.spike.app.p2p.twostepdisplay.P2PTwoStepDisplayView;
import com.norvatra.spike.app.utils.UnitHelper;

public class P2PReviewActivity extends Activity implements P2PReviewUI {
    private static final String TAG = P2PReviewActivity.class.getSimpleName();

    /**
     * getNewIntent, getNewPartnerIntent, getStateFromBundle and onSaveInstanceState all use these
     * keys, and they must agree for recreation to restore the screen.
     */
    private static final String KEY_P2P_RESULT = "P2P_RESULT";
    private static final String KEY_STEP1_IMAGE_PATH = "STEP1_IMAGE_PATH";
    private static final String KEY_STEP2_IMAGE_PATH = "STEP2_IMAGE_PATH";
    private static final String KEY_IS_FOR_PARTNER = "PARTNER";
    private static final String KEY_SPIKE_CAPTURE_ID = "CAPTURE_ID";

    // Views and click handlers are bound by P2PReviewActivity$$ViewBinder
    LinearLayout discardButtonContainer;
    LinearLayout saveButtonContainer;
    P2PTwoStepDisplayView p2pTwoStepDisplayView;

    private P2PReviewPresenter presenter;
    private String step1ImagePath;
    private String step2ImagePath;
    private String captureId;
    private PointToPointResult p2pResult;
    private boolean isForPartner;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_review);
        // Views must be bound before the presenter starts, because its onCreate immediately sets
        // the title and distance texts on them.
        ButterKnife.bind(this);

        // A non-null saved state takes precedence over the intent, because onSaveInstanceState
        // stores the same keys. A missing required value throws here, so the activity fails to
        // start.
        getStateFromBundle(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        if (isForPartner) {
            // Only the partner presenter has the five-argument onCreate that also takes the
            // capture id, which is why the cast follows creation.
            presenter = createPresenterForPartner();
            ((PartnerP2PReviewPresenter) presenter).onCreate(savedInstanceState, captureId, step1ImagePath, step2ImagePath, p2pResult);
        } else {
            presenter = createPresenter();
            presenter.onCreate(savedInstanceState, step1ImagePath, step2ImagePath, p2pResult);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Both image paths and the result are required, and each missing one throws
     * IllegalArgumentException naming its key. A null bundle throws at the first check. The
     * partner flag defaults to false, and a missing capture id is only logged and leaves the field
     * null.
     */
    private void getStateFromBundle(final Bundle bundle) {
        if (bundle == null || (step1ImagePath = bundle.getString(KEY_STEP1_IMAGE_PATH)) == null) {
            throw new IllegalArgumentException(TAG + " must be given " + KEY_STEP1_IMAGE_PATH + " in bundle");
        }
        if ((step2ImagePath = bundle.getString(KEY_STEP2_IMAGE_PATH)) == null) {
            throw new IllegalArgumentException(TAG + " must be given " + KEY_STEP2_IMAGE_PATH + " in bundle");
        }
        if ((p2pResult = bundle.getParcelable(KEY_P2P_RESULT)) == null) {
            throw new IllegalArgumentException(TAG + " must be given " + KEY_P2P_RESULT + " in bundle");
        }
        if (isForPartner = bundle.getBoolean(KEY_IS_FOR_PARTNER)) {
            Log.i(TAG, "Using partner mode for P2P");
        }
        if ((captureId = bundle.getString(KEY_SPIKE_CAPTURE_ID)) == null) {
            Log.i(TAG, "No Spike capture ID for P2P");
        }
    }

    /**
     * Both factories pass this activity as the Context and as the P2PReviewUI, together with the
     * application's event bus.
     */
    public P2PReviewPresenter createPresenter() {
        return new P2PReviewPresenter(this, this, SpikeApplication.getEventBus());
    }

    public P2PReviewPresenter createPresenterForPartner() {
        return new PartnerP2PReviewPresenter(this, this, SpikeApplication.getEventBus());
    }

    /**
     * Writes back every value that getStateFromBundle reads, including a null capture id for a
     * non-partner review, so the recreated activity takes the same presenter path.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SPIKE_CAPTURE_ID, captureId);
        outState.putString(KEY_STEP1_IMAGE_PATH, step1ImagePath);
        outState.putString(KEY_STEP2_IMAGE_PATH, step2ImagePath);
        outState.putParcelable(KEY_P2P_RESULT, p2pResult);
        outState.putBoolean(KEY_IS_FOR_PARTNER, isForPartner);
    }

    /**
     * The argument order puts step2ImagePath before step1ImagePath. No partner flag is added, so
     * getStateFromBundle reads false.
     */
    public static Intent getNewIntent(final Context context, final String step2ImagePath, final String step1ImagePath, final PointToPointResult p2PResult) {
        final Intent intent = new Intent(context, P2PReviewActivity.class);
        intent.putExtra(KEY_STEP1_IMAGE_PATH, step1ImagePath);
        intent.putExtra(KEY_STEP2_IMAGE_PATH, step2ImagePath);
        intent.putExtra(KEY_P2P_RESULT, p2PResult);
        return intent;
    }

    /**
     * Adds the same extras as getNewIntent, plus the capture id and a partner flag of true, which
     * makes onCreate choose PartnerP2PReviewPresenter.
     */
    public static Intent getNewPartnerIntent(final Context context, final String captureId,
            final String step2ImagePath, final String step1ImagePath, final PointToPointResult p2PResult) {
        final Intent intent = new Intent(context, P2PReviewActivity.class);
        intent.putExtra(KEY_SPIKE_CAPTURE_ID, captureId);
        intent.putExtra(KEY_STEP1_IMAGE_PATH, step1ImagePath);
        intent.putExtra(KEY_STEP2_IMAGE_PATH, step2ImagePath);
        intent.putExtra(KEY_P2P_RESULT, p2PResult);
        intent.putExtra(KEY_IS_FOR_PARTNER, true);
        return intent;
    }

    /**
     * super is not called, so the back key never closes the screen directly; the presenter shows
     * the discard confirmation instead.
     */
    @Override
    public void onBackPressed() {
        presenter.onBackButtonPressed();
    }

    public void onDiscardButtonPressed() {
        presenter.onDiscardButtonPressed();
    }

    public void onSaveButtonPressed() {
        presenter.onSaveButtonPressed();
    }

    /**
     * The action bar home item takes the same route as the back key, and other items fall through
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            presenter.onBackButtonPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setStep1Image(final Bitmap image1) {
        p2pTwoStepDisplayView.setStep1Image(image1);
    }

    @Override
    public void setStep2Image(final Bitmap image2) {
        p2pTwoStepDisplayView.setStep2Image(image2);
    }

    @Override
    public void setTitle(final int resId) {
        getActionBar().setTitle(resId);
    }

    /**
     * UnitHelper formats each length and the angle. The grade percentage is computed from the
     * horizontal and vertical distances rather than from gradient, and UnitHelper also receives a
     * fallback string resource to display.
     */
    @Override
    public void setPointToPointDetails(final double p2pDistance, final double horizontalDistance, final double verticalDistance, final double gradient) {
        p2pTwoStepDisplayView.setDistanceText(UnitHelper.getLengthForDisplay(p2pDistance));
        p2pTwoStepDisplayView.setHorizontalDistanceText(UnitHelper.getLengthForDisplay(horizontalDistance));
        p2pTwoStepDisplayView.setVerticalDistanceText(UnitHelper.getLengthForDisplay(verticalDistance));
        p2pTwoStepDisplayView.setGradeAngleText(UnitHelper.getAngleForDisplay(gradient));
        p2pTwoStepDisplayView.setGradePercentageText(UnitHelper.getGradientPercentageMeasurementForDisplay(horizontalDistance, verticalDistance, getString(R.string.p2p_measurement_gradient_too_step)));
    }

    @Override
    public void showDiscardCaptureConfirmation() {
        // Only the Yes button calls back into the presenter. No has no listener, so it just closes
        // the dialog and leaves the review open.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_warning_black_48dp)
                .setTitle(R.string.fragment_p2p_confirm_dialog_discard_capture)
                .setMessage(R.string.fragment_p2p_confirm_dialog_do_you_want_to_discard_capture)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                presenter.onDiscardCaptureConfirmed();
                            }
                        }
                )
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Saving maps to RESULT_OK and discarding to RESULT_CANCELED. The result is set before finish
     * so that it is delivered to the caller.
     */
    @Override
    public void finishWithSaveResult(final boolean shouldSave) {
        setResult(shouldSave ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
