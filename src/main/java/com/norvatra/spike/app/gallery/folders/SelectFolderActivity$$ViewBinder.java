/*
 * Fills SelectFolderActivity's FoldersListView from R.id.folders_list when ButterKnife.bind(this)
 * runs. It fails if that view is missing or has another type, and clears the field on unbind.
 */
package com.norvatra.spike.app.gallery.folders;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class SelectFolderActivity$$ViewBinder<T extends SelectFolderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.folders_list, "field 'foldersListView'");
    target.foldersListView = finder.<FoldersListView>castView(view, R.id.folders_list, "field 'foldersListView'");
  }

  @Override public void unbind(T target) {
    target.foldersListView = null;
  }
}
