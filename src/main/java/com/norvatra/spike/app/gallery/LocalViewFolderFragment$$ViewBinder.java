/*
 * Finds the required view with id galleryGrid in the source, casts it to GridView and assigns it
 * to the fragment's mGridView field, and unbind clears that field again. The fragment's
 * ButterKnife.bind call must run before mGridView is used.
 */
package com.norvatra.spike.app.gallery;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class LocalViewFolderFragment$$ViewBinder<T extends com.norvatra.spike.app.gallery.LocalViewFolderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.galleryGrid, "field 'mGridView'");
    target.mGridView = (GridView) finder.castView(view, R.id.galleryGrid, "field 'mGridView'");
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
  }
}
