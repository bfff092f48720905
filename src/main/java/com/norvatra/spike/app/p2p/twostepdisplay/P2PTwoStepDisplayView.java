/*
 * Compound LinearLayout that shows the two step images and five labelled values of a
 * point-to-point measurement. Every constructor inflates the same child layout into itself and
 * binds the child views, so the setters can be used as soon as construction returns. Each setter
 * only forwards an already formatted string or a bitmap to one child; no formatting happens here.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.widgets.DetailItemRow;

public class P2PTwoStepDisplayView extends LinearLayout {

    ImageView step1ImageView;
    ImageView step2ImageView;
    DetailItemRow detailP2PDistance;
    DetailItemRow detailHorizontalDistance;
    DetailItemRow detailVerticalDistance;
    DetailItemRow detailGradeAngle;
    DetailItemRow detailGradePercentage;

    public P2PTwoStepDisplayView(Context context) {
        super(context);
        initView();
    }

    public P2PTwoStepDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public P2PTwoStepDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with this view as its parent, so its children are attached before
        // ButterKnife.bind searches for them by id.
        inflate(getContext(), R.layout.view_p2p_two_step_display, this);
        ButterKnife.bind(this);
    }

    public void setDistanceText(String text) {
        detailP2PDistance.setValueText(text);
    }

    public void setHorizontalDistanceText(String text) {
        detailHorizontalDistance.setValueText(text);
    }

    public void setVerticalDistanceText(String text) {
        detailVerticalDistance.setValueText(text);
    }

    public void setGradeAngleText(String text) {
        detailGradeAngle.setValueText(text);
    }

    public void setGradePercentageText(String text) {
        detailGradePercentage.setValueText(text);
    }

    public void setStep1Image(Bitmap bitmap) {
        step1ImageView.setImageBitmap(bitmap);
    }

    public void setStep2Image(Bitmap bitmap) {
        step2ImageView.setImageBitmap(bitmap);
    }
}
