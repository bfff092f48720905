/*
 * Fills a FoldersListAdapter.ViewHolder from one inflated row by looking up the container, name,
 * description, thumbnail and chevron views by id. Each view is cast to its field type. Every
 * lookup is required, so a row layout missing any of these ids fails on the first bind rather than
 * leaving a null field. The string passed with each call names the field in that failure, and
 * unbind nulls all five fields.
 */
package com.norvatra.spike.app.gallery.folders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class FoldersListAdapter$ViewHolder$$ViewBinder<T extends FoldersListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.<ViewGroup>castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.folder_name, "field 'name'");
    target.name = finder.<TextView>castView(view, R.id.folder_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.folder_description, "field 'description'");
    target.description = finder.<TextView>castView(view, R.id.folder_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.folder_thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.<ImageView>castView(view, R.id.folder_thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.chevron_right, "field 'rightChevron'");
    target.rightChevron = finder.<ImageView>castView(view, R.id.chevron_right, "field 'rightChevron'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.name = null;
    target.description = null;
    target.thumbnail = null;
    target.rightChevron = null;
  }
}
