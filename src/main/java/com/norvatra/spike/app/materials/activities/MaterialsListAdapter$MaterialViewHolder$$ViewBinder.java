/*
 * Binds a MaterialViewHolder's longName field to the material_long_name view in its row.
 * findRequiredView fails if the row lacks that view. unbind clears the field again.
 */
package com.norvatra.spike.app.materials.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class MaterialsListAdapter$MaterialViewHolder$$ViewBinder<T extends MaterialsListAdapter.MaterialViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.material_long_name, "field 'longName'");
    // castView assigns the found view to the holder's TextView field.
    target.longName = finder.castView(view, R.id.material_long_name, "field 'longName'");
  }

  @Override public void unbind(T target) {
    target.longName = null;
  }
}
