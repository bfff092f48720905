/*
 * Fills EditFolderActivity's folder name EditText from R.id.folder_name when
 * ButterKnife.bind(this) runs. It fails if the layout lacks that view, and clears the field again
 * on unbind.
 */
package com.norvatra.spike.app.gallery.folders;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class EditFolderActivity$$ViewBinder<T extends EditFolderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.folder_name, "field 'etFolderName'");
    target.etFolderName = finder.<EditText>castView(view, R.id.folder_name, "field 'etFolderName'");
  }

  @Override public void unbind(T target) {
    target.etFolderName = null;
  }
}
