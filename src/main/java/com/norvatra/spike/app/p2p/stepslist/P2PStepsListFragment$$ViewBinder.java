/*
 * Links the fragment's detailListView field to the view with id android.R.id.list and sets the
 * field back to null on unbind; ButterKnife's finder throws if that view is missing or is not a
 * ListView.
 */
package com.norvatra.spike.app.p2p.stepslist;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class P2PStepsListFragment$$ViewBinder<T extends com.norvatra.spike.app.p2p.stepslist.P2PStepsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'detailListView'");
    target.detailListView = (ListView) finder.castView(view, android.R.id.list, "field 'detailListView'");
  }

  @Override public void unbind(T target) {
    target.detailListView = null;
  }
}
