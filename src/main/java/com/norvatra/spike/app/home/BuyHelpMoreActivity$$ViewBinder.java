/*
 * Binds a BuyHelpMoreActivity's list: bind finds the view with the stock Android list id, casts it
 * to ListView and assigns listView, and unbind sets it back to null.
 */
package com.norvatra.spike.app.home;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class BuyHelpMoreActivity$$ViewBinder<T extends BuyHelpMoreActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    view = finder.castView(view, android.R.id.list, "field 'listView'");
    target.listView = (ListView) view;
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
