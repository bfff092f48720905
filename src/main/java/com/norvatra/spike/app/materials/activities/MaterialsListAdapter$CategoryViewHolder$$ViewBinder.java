/*
 * Binds a CategoryViewHolder's categoryName field to the category_name view in its row.
 * findRequiredView fails if the row lacks that view. unbind clears the field again.
 */
package com.norvatra.spike.app.materials.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class MaterialsListAdapter$CategoryViewHolder$$ViewBinder<T extends MaterialsListAdapter.CategoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryName'");
    // castView assigns the found view to the holder's TextView field.
    target.categoryName = finder.castView(view, R.id.category_name, "field 'categoryName'");
  }

  @Override public void unbind(T target) {
    target.categoryName = null;
  }
}
