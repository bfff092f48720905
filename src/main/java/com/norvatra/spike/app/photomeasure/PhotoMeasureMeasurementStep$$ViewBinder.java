/*
 * Fills the measurement step's two tab fields from the action bar's custom view and clears them on
 * unbind. It adds no click listeners, since show sets those itself.
 */
package com.norvatra.spike.app.photomeasure;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class PhotoMeasureMeasurementStep$$ViewBinder<T extends PhotoMeasureMeasurementStep> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the custom view lacks either tab id, so actionbar_photomeasure_measurement must
    // contain both.
    view = finder.findRequiredView(source, R.id.btn_area, "field 'mActionBarBtnArea'");
    target.mActionBarBtnArea = finder.castView(view, R.id.btn_area, "field 'mActionBarBtnArea'");
    view = finder.findRequiredView(source, R.id.btn_distance, "field 'mActionBarBtnDistance'");
    target.mActionBarBtnDistance = finder.castView(view, R.id.btn_distance, "field 'mActionBarBtnDistance'");
  }

  @Override public void unbind(T target) {
    target.mActionBarBtnArea = null;
    target.mActionBarBtnDistance = null;
  }
}
