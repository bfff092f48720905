/*
 * Binds the seven child views of the two-step display by resource id into the fields of
 * P2PTwoStepDisplayView. These are two step image views and five detail rows, for distance,
 * horizontal and vertical distance, grade angle and grade percentage. Each lookup goes through
 * findRequiredView, so a layout missing any of these ids fails at bind time instead of leaving a
 * null field. unbind sets all seven fields back to null, so the view's setters must not be called
 * after it.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class P2PTwoStepDisplayView$$ViewBinder<T extends P2PTwoStepDisplayView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is found first and then cast to the field's declared type; the description string
    // appears only in the error message if either step fails.
    view = finder.findRequiredView(source, R.id.step1_image, "field 'step1ImageView'");
    target.step1ImageView = finder.castView(view, R.id.step1_image, "field 'step1ImageView'");
    view = finder.findRequiredView(source, R.id.step2_image, "field 'step2ImageView'");
    target.step2ImageView = finder.castView(view, R.id.step2_image, "field 'step2ImageView'");
    view = finder.findRequiredView(source, R.id.detail_p2p_distance, "field 'detailP2PDistance'");
    target.detailP2PDistance = finder.castView(view, R.id.detail_p2p_distance, "field 'detailP2PDistance'");
    view = finder.findRequiredView(source, R.id.detail_horizontal_distance, "field 'detailHorizontalDistance'");
    target.detailHorizontalDistance = finder.castView(view, R.id.detail_horizontal_distance, "field 'detailHorizontalDistance'");
    view = finder.findRequiredView(source, R.id.detail_vertical_distance, "field 'detailVerticalDistance'");
    target.detailVerticalDistance = finder.castView(view, R.id.detail_vertical_distance, "field 'detailVerticalDistance'");
    view = finder.findRequiredView(source, R.id.detail_grade_angle, "field 'detailGradeAngle'");
    target.detailGradeAngle = finder.castView(view, R.id.detail_grade_angle, "field 'detailGradeAngle'");
    view = finder.findRequiredView(source, R.id.detail_grade_percentage, "field 'detailGradePercentage'");
    target.detailGradePercentage = finder.castView(view, R.id.detail_grade_percentage, "field 'detailGradePercentage'");
  }

  @Override public void unbind(T target) {
    target.step1ImageView = null;
    target.step2ImageView = null;
    target.detailP2PDistance = null;
    target.detailHorizontalDistance = null;
    target.detailVerticalDistance = null;
    target.detailGradeAngle = null;
    target.detailGradePercentage = null;
  }
}
