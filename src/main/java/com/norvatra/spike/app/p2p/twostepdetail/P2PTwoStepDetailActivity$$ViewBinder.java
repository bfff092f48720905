/*
 * Binds the list view with the platform id android.R.id.list into the detail activity's
 * detailListView field, failing if the layout lacks it, and clears that field again on unbind.
 */
package com.norvatra.spike.app.p2p.twostepdetail;

import android.view.View;

import butterknife.ButterKnife;

public class P2PTwoStepDetailActivity$$ViewBinder<T extends P2PTwoStepDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'detailListView'");
    target.detailListView = finder.castView(view, android.R.id.list, "field 'detailListView'");
  }

  @Override public void unbind(T target) {
    target.detailListView = null;
  }
}
