/*
 * Fills the distance bar's add and remove fields from their views and gives each a debounced
 * listener that calls the bar's onClick; unbind nulls both fields.
 */
package com.norvatra.spike.app.photomeasure;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class PhotoMeasureDistanceActionsBar$$ViewBinder<T extends PhotoMeasureDistanceActionsBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws when the layout lacks the view, so the ids in the layout and here must match.
    view = finder.findRequiredView(source, R.id.btn_add_line, "field 'mBtnAdd' and method 'onClick'");
    target.mBtnAdd = finder.castView(view, R.id.btn_add_line, "field 'mBtnAdd'");
    // Debouncing drops a quick second click, so one tap runs one callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_remove_line, "field 'mBtnRemove' and method 'onClick'");
    target.mBtnRemove = finder.castView(view, R.id.btn_remove_line, "field 'mBtnRemove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mBtnAdd = null;
    target.mBtnRemove = null;
  }
}
