/*
 * Connects the review screen's layout to P2PReviewActivity. It looks up the discard and save
 * button containers and the two-step display view by id, stores them in the activity's fields, and
 * routes taps on the two containers to the activity's handlers. A missing required id makes the
 * finder fail, and unbind clears the same three fields.
 */
package com.norvatra.spike.app.p2p.review;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.p2p.twostepdisplay.P2PTwoStepDisplayView;

public class P2PReviewActivity$$ViewBinder<T extends P2PReviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.discard_button_container, "field 'discardButtonContainer' and method 'onDiscardButtonPressed'");
    target.discardButtonContainer = finder.castView(view, R.id.discard_button_container, "field 'discardButtonContainer'");
    // The debouncing listener drops rapid repeat taps, so a quick double tap reaches
    // onDiscardButtonPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscardButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.save_button_container, "field 'saveButtonContainer' and method 'onSaveButtonPressed'");
    target.saveButtonContainer = finder.castView(view, R.id.save_button_container, "field 'saveButtonContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.two_step_display_view, "field 'p2pTwoStepDisplayView'");
    target.p2pTwoStepDisplayView = finder.castView(view, R.id.two_step_display_view, "field 'p2pTwoStepDisplayView'");
  }

  /**
   * Nulls the fields that bind set, so the activity no longer holds the views afterwards.
   */
  @Override public void unbind(T target) {
    target.discardButtonContainer = null;
    target.saveButtonContainer = null;
    target.p2pTwoStepDisplayView = null;
  }
}
