/*
 * Turns each FolderDescriptor into a gallery folder row showing the name, image count, thumbnail
 * or folder icon, and a chevron, and highlights the current folder. Rows are recycled through a
 * ViewHolder kept in the view's tag, so views are looked up once per inflated row. Two flags, set
 * by the owning list, hide the description or chevron on every row. They only take effect on the
 * next getView, so callers notify the adapter after changing them.
 */
package com.norvatra.spike.app.gallery.folders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.ImageHelper;

import java.util.List;

public class FoldersListAdapter extends ArrayAdapter<FolderDescriptor> {

    private boolean rowChevronVisible = true;

    private boolean rowDescriptionVisible = true;

    // Constructors

    public FoldersListAdapter(Context context, List<FolderDescriptor> objects) {
        // Resource id 0 because getView inflates its own row layout; ArrayAdapter keeps this list
        // by reference, so changes the owner makes to it show after notifyDataSetChanged.
        super(context, 0, objects);
    }

    // Implemented Behaviors

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Initialize View and ViewHolder
        if (convertView != null) {
            // A recycled view always carries the ViewHolder set in the branch below, and every
            // field is rebound afterwards because it may still show another folder.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_gallery_folder, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Bind View
        FolderDescriptor folderDescriptor = getItem(position);
        viewHolder.name.setText(folderDescriptor.getName());
        viewHolder.description.setText(getFolderDescription(folderDescriptor));
        viewHolder.description.setVisibility(rowDescriptionVisible ? View.VISIBLE : View.GONE);
        viewHolder.rightChevron.setVisibility(rowChevronVisible ? View.VISIBLE : View.GONE);
        // Non-current folders are reset to transparent because a recycled row may still carry the
        // highlight.
        viewHolder.container.setBackgroundColor(folderDescriptor.isCurrent() ? getContext().getResources().getColor(R.color.folder_list_row_highlight) : Color.TRANSPARENT);

        // Set Thumbnail
        if (folderDescriptor.getThumbnailPath() != null) {
            // A folder without a thumbnail path gets the default folder icon instead, which also
            // replaces any bitmap left on a recycled row.
            Bitmap cameraBitmap = ImageHelper.decodeBitmap(folderDescriptor.getThumbnailPath());
            viewHolder.thumbnail.setImageBitmap(cameraBitmap);
        } else {
            viewHolder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_folder_light));
        }

        // Return View
        return convertView;
    }

    // Configuration

    public void setFolderRowChevronVisibility(boolean visible) {
        rowChevronVisible = visible;
    }

    public void setFolderRowDescriptionVisibility(boolean visible) {
        rowDescriptionVisible = visible;
    }

    // Helpers

    /**
     * Retrieve the description for the FolderDescriptor
     */
    private String getFolderDescription(FolderDescriptor folderDescriptor) {
        // Exactly one capture picks the singular format and any other count, zero included, picks
        // the plural; for example, 3 captures format the plural string with 3.
        String imageString = folderDescriptor.getCapturesCount() == 1 ? getContext().getString(R.string.image_singular) : getContext().getString(R.string.images_plural);
        return String.format(imageString, folderDescriptor.getCapturesCount());
    }

    // ViewHolder, bound by FoldersListAdapter$ViewHolder$$ViewBinder

    static class ViewHolder {
        ViewGroup container;
        TextView name;
        TextView description;
        ImageView thumbnail;
        ImageView rightChevron;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
