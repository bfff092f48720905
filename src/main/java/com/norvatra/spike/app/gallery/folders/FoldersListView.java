/*
 * Lists folders sorted by a replaceable comparator and reports row taps through a Callbacks
 * listener. It owns the folder list and the adapter, both created in onFinishInflate, so it must
 * be inflated from a layout before clear, setFolders or the visibility setters are used. The
 * adapter shares the same list object, so every change is made to that list in place and followed
 * by notifyDataSetChanged.
 */
package com.norvatra.spike.app.gallery.folders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.folders.FolderDescriptorDefaultComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoldersListView extends ListView {

    private FoldersListAdapter adapter;

    private List<FolderDescriptor> folders;

    /**
     * Only read in setFolders, so a new comparator orders the next list passed in, not the rows
     * already shown.
     */
    private Comparator<FolderDescriptor> sortComparator = new FolderDescriptorDefaultComparator();

    // Callback Properties

    private Callbacks callbackListener;

    // Constructors

    public FoldersListView(Context context) {
        super(context);
    }

    public FoldersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Initialize Folders List
        folders = new ArrayList<>();
        adapter = new FoldersListAdapter(getContext(), folders);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header views the click position is the adapter index; taps are ignored
                // while no listener is set.
                FolderDescriptor folderDescriptor = adapter.getItem(position);
                if (callbackListener != null) {
                    callbackListener.onFolderSelected(folderDescriptor);
                }
            }
        });
    }

    // Behaviors

    public void clear() {
        folders.clear();
        adapter.notifyDataSetChanged();
    }

    public void setFolders(List<FolderDescriptor> newFolders) {
        // Cleared and refilled rather than replaced, since the adapter holds this same list object
        // and would keep showing a replaced one.
        folders.clear();
        folders.addAll(newFolders);
        Collections.sort(folders, sortComparator);
        adapter.notifyDataSetChanged();
    }

    public void setFolderRowChevronVisibility(boolean visible) {
        adapter.setFolderRowChevronVisibility(visible);
        adapter.notifyDataSetChanged();
    }

    public void setFolderRowCapturesCountVisibility(boolean visible) {
        adapter.setFolderRowDescriptionVisibility(visible);
        adapter.notifyDataSetChanged();
    }

    // Configuration Properties

    public void setSortComparator(Comparator<FolderDescriptor> comparator) {
        sortComparator = comparator;
    }

    public void setCallbackListener(Callbacks callbackListener) {
        this.callbackListener = callbackListener;
    }

    // Callbacks

    public interface Callbacks {
        void onFolderSelected(FolderDescriptor folderDescriptor);
    }

}
