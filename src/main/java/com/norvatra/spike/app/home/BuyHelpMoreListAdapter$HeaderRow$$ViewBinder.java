/*
 * Binds a HeaderRow to its row view: bind finds the view with id item_name, casts it to TextView
 * and stores it in tvItemName, and unbind clears it. It is reached through each HeaderRow.getView
 * call.
 */
package com.norvatra.spike.app.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class BuyHelpMoreListAdapter$HeaderRow$$ViewBinder<T extends BuyHelpMoreListAdapter.HeaderRow> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_name, "field 'tvItemName'");
    view = finder.castView(view, R.id.item_name, "field 'tvItemName'");
    target.tvItemName = (TextView) view;
  }

  @Override
  public void unbind(T target) {
    target.tvItemName = null;
  }
}
