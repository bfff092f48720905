package com.norvatra.spike.app.cloud;

import android.graphics.Bitmap;

/**
 * One cell of the cloud folder grid: a capture's title, description, object id and thumbnail.
 */
public class CloudListRowItem {
    private String mTitle;
    private String mDescription;
    private String mImageId;
    private Bitmap mImage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setImageId(String imageId) {
        mImageId = imageId;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }
}
