/*
 * Fills the alignment bar's help button field from its view and sends debounced clicks to
 * onBtnAlignmentHelpPressed; unbind clears the field again.
 */
package com.norvatra.spike.app.photomeasure;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class PhotoMeasureAlignmentActionsBar$$ViewBinder<T extends PhotoMeasureAlignmentActionsBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, so the layout and this
    // binding must agree.
    view = finder.findRequiredView(source, R.id.btn_alignment_help, "field 'alignmentHelpButton'");
    target.alignmentHelpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnAlignmentHelpPressed();
      }
    });
  }

  @Override public void unbind(T target) {
    target.alignmentHelpButton = null;
  }
}
