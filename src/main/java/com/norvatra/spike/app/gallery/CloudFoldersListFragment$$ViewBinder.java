/*
 * Connects CloudFoldersListFragment to its layout. bind looks up the view with id folders_list,
 * casts it to FoldersListView and stores it in mFoldersList, failing with the field name in the
 * message if the view is absent. unbind clears the field.
 */
package com.norvatra.spike.app.gallery;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.gallery.folders.FoldersListView;

public class CloudFoldersListFragment$$ViewBinder<T extends com.norvatra.spike.app.gallery.CloudFoldersListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.folders_list, "field 'mFoldersList'");
        target.mFoldersList = (FoldersListView) finder.castView(view, R.id.folders_list, "field 'mFoldersList'");
    }

    @Override
    public void unbind(T target) {
        target.mFoldersList = null;
    }
}
