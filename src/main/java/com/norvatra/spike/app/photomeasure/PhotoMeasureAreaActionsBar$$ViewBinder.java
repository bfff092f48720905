/*
 * Fills the area bar's three buttons and two containers from its views. It gives each button a
 * debounced click listener that sends the clicked view to the bar's onClick, where the view id
 * chooses the action. unbind sets every field back to null.
 */
package com.norvatra.spike.app.photomeasure;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class PhotoMeasureAreaActionsBar$$ViewBinder<T extends PhotoMeasureAreaActionsBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the layout lacks this id, so every id here must be in the bar's layout.
    view = finder.findRequiredView(source, R.id.btn_add_cutout, "field 'mBtnAddCutout' and method 'onClick'");
    // castView turns the found view into the field's type and fails if the view is of another
    // type.
    target.mBtnAddCutout = finder.castView(view, R.id.btn_add_cutout, "field 'mBtnAddCutout'");
    // DebouncingOnClickListener drops extra clicks that come too fast after one it has just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_point, "field 'mBtnAddPoint' and method 'onClick'");
    target.mBtnAddPoint = finder.castView(view, R.id.btn_add_point, "field 'mBtnAddPoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_remove_point, "field 'mBtnRemovePoint' and method 'onClick'");
    target.mBtnRemovePoint = finder.castView(view, R.id.btn_remove_point, "field 'mBtnRemovePoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The containers only get fields and no click listener, since they only switch visibility.
    target.noAreaMessageContainer = finder.castView(finder.<View>findRequiredView(source, R.id.no_area_container, "field 'noAreaMessageContainer'"), R.id.no_area_container, "field 'noAreaMessageContainer'");
    target.buttonsContainer = finder.castView(finder.<View>findRequiredView(source, R.id.btn_container, "field 'buttonsContainer'"), R.id.btn_container, "field 'buttonsContainer'");
  }

  @Override public void unbind(T target) {
    target.mBtnAddCutout = null;
    target.mBtnAddPoint = null;
    target.mBtnRemovePoint = null;
    target.noAreaMessageContainer = null;
    target.buttonsContainer = null;
  }
}
