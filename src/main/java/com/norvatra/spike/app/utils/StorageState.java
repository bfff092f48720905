/*
 * Captures a snapshot of the external storage state string and whether read and write permissions
 * were granted, and derives a single isOK verdict from them. The mounted flag is computed once in
 * the constructor, so later changes to the real storage state are not reflected and a new instance
 * is needed to observe them.
 */
package com.norvatra.spike.app.utils;

import android.Manifest;
import android.os.Environment;

import java.util.Locale;

/**
 * Immutable class containing status information about a shared external storage (aka sdcard).
 */
public class StorageState {

    public static final String READ_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private boolean mMounted = false;
    private String mExternalStorageStateString;
    private boolean mReadPermissionGranted;
    private boolean mWritePermissionGranted;


    /**
     * Passing a null state throws NullPointerException when the string is copied.
     */
    public StorageState(String state, boolean readPermissionGranted, boolean writePermissionGranted) {
        mExternalStorageStateString = new String(state);
        mReadPermissionGranted = readPermissionGranted;
        mWritePermissionGranted = writePermissionGranted;

        // Only the exact mounted state counts, so a read-only mount gives false.
        mMounted = Environment.MEDIA_MOUNTED.equals(mExternalStorageStateString);
    }

    public boolean isReadPermissionGranted() {
        return mReadPermissionGranted;
    }

    public boolean isWritePermissionGranted() {
        return mWritePermissionGranted;
    }

    public String getExternalStorageStateString() {
        return mExternalStorageStateString;
    }

    /**
     * True only when storage is mounted and both permissions are granted.
     */
    public boolean isOK() {
        return mMounted
                && mReadPermissionGranted
                && mWritePermissionGranted;
    }

    @Override
    public final String toString() {
        // Locale.US keeps the text independent of the device locale.
        String result = String.format(Locale.US,
                "External storage state: '%s'\n%s: %s\n%s: %s\n",
                mExternalStorageStateString,
                READ_PERMISSION, mReadPermissionGranted ? "GRANTED" : "NOT GRANTED",
                WRITE_PERMISSION, mWritePermissionGranted ? "GRANTED" : "NOT GRANTED");
        return result;
    }
}
