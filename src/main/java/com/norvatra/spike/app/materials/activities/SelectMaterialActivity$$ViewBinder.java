/*
 * Assigns SelectMaterialActivity's materialsListView field from the materials_list view when
 * ButterKnife.bind(this) runs in onCreate. It fails if the layout lacks that id, and unbind clears
 * the field again.
 */
package com.norvatra.spike.app.materials.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class SelectMaterialActivity$$ViewBinder<T extends SelectMaterialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.materials_list, "field 'materialsListView'");
    target.materialsListView = finder.castView(view, R.id.materials_list, "field 'materialsListView'");
  }

  @Override public void unbind(T target) {
    target.materialsListView = null;
  }
}
