/*
 * Builds each grid cell as a CheckableLayout holding a square thumbnail with a transparent square
 * overlay on top, and reuses recycled cells when the grid offers one. The thumbnail shows the row
 * item's bitmap, or a placeholder drawable while none is set. Callers that set images later call
 * notifyDataSetChanged so the cells are redrawn.
 */
package com.norvatra.spike.app.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.widgets.CheckableLayout;
import com.norvatra.spike.app.widgets.SquareImageView;

import java.util.List;

public class CloudGalleryGridAdapter extends ArrayAdapter<CloudListRowItem> {
    private Context context;
    public CloudGalleryGridAdapter(Context context, int resourceID, List<CloudListRowItem> items) {
        super(context, resourceID, items);
        this.context =  context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView thumbnailImageView;
        CheckableLayout checkableLayout;

        if (view == null) {
            // have to create the view. The existing view is null in this case.
            thumbnailImageView = new SquareImageView(context);

            ImageView overlayView = new SquareImageView(context);
            overlayView.setBackgroundColor(Color.TRANSPARENT);

            checkableLayout = new CheckableLayout(context);
            checkableLayout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkableLayout.addView(thumbnailImageView);
            // The thumbnail must be added first, because the reuse branch reads it back as child
            // 0.
            checkableLayout.addView(overlayView);
        } else {
            // have an existing view we can reuse
            checkableLayout = (CheckableLayout) view;
            // Recycled views are taken to be cells built by this adapter; any other view type
            // would fail the cast.
            thumbnailImageView = (ImageView) checkableLayout.getChildAt(0);
        }

        Bitmap image = getItem(position).getImage();
        if (image != null) {
            thumbnailImageView.setImageBitmap(image);
        } else {
            // The placeholder is set on every call so a recycled cell does not keep the previous
            // row's bitmap.
            thumbnailImageView.setImageDrawable(getContext().getResources().getDrawable(
                    R.drawable.ic_capture_placeholder));
        }
        return checkableLayout;
    }
}
