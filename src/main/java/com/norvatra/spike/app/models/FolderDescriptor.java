/*
 * Immutable description of a folder (database id, name, thumbnail path, capture count, current
 * flag and object id) that can be passed between components as a Parcelable. The shorter
 * constructors fill the remaining fields with defaults through the six-argument one. writeToParcel
 * and the private Parcel constructor must keep the same field order.
 */
package com.norvatra.spike.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderDescriptor implements android.os.Parcelable {
    private final long id;
    private final String name;
    private final String thumbnailPath;
    private final int capturesCount;
    private final boolean isCurrent;
    private final String objectId;

    public FolderDescriptor(String objectId, String name) {
        // Identified by objectId only: id and capture count are 0, there is no thumbnail, and the
        // folder is not current.
        this(0, name, null, 0, false, objectId);
    }

    public FolderDescriptor(long id, String name, String thumbnailPath, int capturesCount) {
        // Leaves objectId null and isCurrent false.
        this(id, name, thumbnailPath, capturesCount, false, null);
    }

    public FolderDescriptor(long id, String name, String thumbnailPath, int capturesCount, boolean isCurrent) {
        this(id, name, thumbnailPath, capturesCount, isCurrent, null);
    }

    public FolderDescriptor(long id, String name, String thumbnailPath, int capturesCount, boolean isCurrent, String objectId) {
        this.id = id;
        this.name = name;
        this.thumbnailPath = thumbnailPath;
        this.capturesCount = capturesCount;
        this.isCurrent = isCurrent;
        this.objectId = objectId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getCapturesCount() {
        return capturesCount;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the reads in the private constructor; a mismatch shifts every
        // later field.
        out.writeLong(id);
        out.writeString(name);
        out.writeString(thumbnailPath);
        out.writeInt(capturesCount);
        // writeValue stores the boolean boxed with a type tag, which readValue reads back.
        out.writeValue(isCurrent);
        out.writeString(objectId);
    }

    public static final Parcelable.Creator<FolderDescriptor> CREATOR = new Parcelable.Creator<FolderDescriptor>() {
        public FolderDescriptor createFromParcel(Parcel in) {
            return new FolderDescriptor(in);
        }

        public FolderDescriptor[] newArray(int size) {
            return new FolderDescriptor[size];
        }
    };

    private FolderDescriptor(Parcel in) {
        id = in.readLong();
        name = in.readString();
        thumbnailPath = in.readString();
        capturesCount = in.readInt();
        // readValue returns a Boolean, which the cast unboxes into the final field.
        isCurrent = (Boolean) in.readValue(null);
        objectId = in.readString();
    }
}
