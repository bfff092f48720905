/*
 * Holds what identifies one stored capture (uuid, folder path, thumbnail, type name, folder name,
 * creation time) and passes it between Android components as a Parcelable. It can be built from a
 * uuid and path alone, from a database record, or from all fields; the full SpikeCapture is loaded
 * from disk only when getSpikeCapture is called. Static helpers index descriptors by uuid and
 * filter them by capture type.
 */
package com.norvatra.spike.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatra.spike.app.dao.CaptureRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents one capture that's locally saved
 */
public class SpikeCaptureDescriptor implements Parcelable {
    private final String uuid;
    private final String capturePath;
    private final String thumbnailPath;
    private final String captureType;
    private final String folderName;
    private final Date createdAt;

    /**
     * The short form leaves thumbnail, type, folder name and creation time null, so type filtering
     * cannot be used on it.
     */
    public SpikeCaptureDescriptor(String uuid, String capturePath) {
        this.uuid = uuid;
        this.capturePath = capturePath;
        this.thumbnailPath = null;
        this.folderName = null;
        this.captureType = null;
        this.createdAt = null;
    }

    /**
     * Reads the folder name through the record's folder record, so that record must have one.
     */
    public SpikeCaptureDescriptor(CaptureRecord captureRecord) {
        this(captureRecord.getUuid(), captureRecord.getCapturePath(), captureRecord.getThumbnailPath(),
                captureRecord.getType(), captureRecord.getFolderRecord().getName(), captureRecord.getCreatedAt());
    }

    public SpikeCaptureDescriptor(String uuid, String capturePath, String thumbnailPath,
                                  String captureType, String folderName, Date createdAt) {
        this.uuid = uuid;
        this.capturePath = capturePath;
        this.thumbnailPath = thumbnailPath;
        this.captureType = captureType;
        this.folderName = folderName;
        this.createdAt = createdAt;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCapturePath() {
        return capturePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getCaptureType() {
        return captureType;
    }

    public String getFolderName() {
        return folderName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Creates a new SpikeCapture from the capture folder on every call; nothing is cached.
     */
    public SpikeCapture getSpikeCapture() {
        return new SpikeCapture(new File(capturePath));
    }

    /**
     * When two descriptors share a uuid the later one in the list replaces the earlier; an empty
     * list gives an empty map.
     */
    public static Map<String, SpikeCaptureDescriptor> uuidMap(List<SpikeCaptureDescriptor> descriptors) {
        Map<String, SpikeCaptureDescriptor> descriptorMap = new HashMap<>();
        for (SpikeCaptureDescriptor descriptor : descriptors) {
            descriptorMap.put(descriptor.getUuid(), descriptor);
        }
        return descriptorMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(capturePath);
        dest.writeString(thumbnailPath);
        dest.writeString(captureType);
        dest.writeString(folderName);
        // A null date is written as -1 so that a long can always be written; the reading
        // constructor turns -1 back into null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
    }

    public static final Creator<SpikeCaptureDescriptor> CREATOR = new Creator<SpikeCaptureDescriptor>() {
        public SpikeCaptureDescriptor createFromParcel(Parcel in) {
            return new SpikeCaptureDescriptor(in);
        }

        public SpikeCaptureDescriptor[] newArray(int size) {
            return new SpikeCaptureDescriptor[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them: uuid, capture path,
     * thumbnail path, type, folder name, then the timestamp.
     */
    private SpikeCaptureDescriptor(Parcel in) {
        this.uuid = in.readString();
        this.capturePath = in.readString();
        this.thumbnailPath = in.readString();
        this.captureType = in.readString();
        this.folderName = in.readString();
        long timestamp = in.readLong();
        this.createdAt = timestamp != -1 ? new Date(timestamp) : null;
    }


    public static List<SpikeCaptureDescriptor> getListOfPhotoMeasurementsFromList(List<SpikeCaptureDescriptor> captures) {
        return filterCaptureListByType(captures, SpikeCaptureType.PHOTO_MEASURE);
    }

    public static List<SpikeCaptureDescriptor> getListOfP2PCapturesFromList(List<SpikeCaptureDescriptor> captures) {
        return filterCaptureListByType(captures, SpikeCaptureType.POINT_TO_POINT);
    }

    /**
     * A null list gives an empty result. The stored type is matched by enum constant name, not by
     * the XML tag text, so a type of "POINT_TO_POINT" matches while "Point To Point" makes valueOf
     * throw IllegalArgumentException, and a null type makes it throw NullPointerException.
     */
    private static List<SpikeCaptureDescriptor> filterCaptureListByType(List<SpikeCaptureDescriptor> captures, SpikeCaptureType type) {
        List<SpikeCaptureDescriptor> filteredCaptures = new ArrayList<>();
        if ( captures != null ) {
            for (SpikeCaptureDescriptor capture : captures) {
                if (SpikeCaptureType.valueOf(capture.getCaptureType()) == type)
                    filteredCaptures.add(capture);
            }
        }
        return filteredCaptures;
    }
}
