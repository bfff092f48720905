/*
 * Binds the view with id two_step_display_view into the fragment's displayView field, throwing if
 * the layout lacks it, and sets the field back to null on unbind.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class P2PTwoStepDisplayFragment$$ViewBinder<T extends P2PTwoStepDisplayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.two_step_display_view, "field 'displayView'");
    target.displayView = finder.castView(view, R.id.two_step_display_view, "field 'displayView'");
  }

  @Override public void unbind(T target) {
    target.displayView = null;
  }
}
