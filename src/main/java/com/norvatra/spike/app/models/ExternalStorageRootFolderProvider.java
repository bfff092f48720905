package com.norvatra.spike.app.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.norvatra.spike.app.utils.StorageState;

import java.io.File;

/**
 * A root folder in the app's external files area; it is handed out only while external storage
 * is mounted and both storage permissions are granted.
 */
public class ExternalStorageRootFolderProvider implements RootFolderProvider {

    private final Context mContext;
    private final String mFolderName;

    public ExternalStorageRootFolderProvider(Context context, String folderName) {
        mContext = context;
        mFolderName = folderName;
    }

    /**
     * The folder, created if needed; null while the storage is not usable.
     */
    @Override
    public File getFile() {
        if (!getStorageStatus().isOK()) {
            return null;
        }
        return mContext.getExternalFilesDir(mFolderName);
    }

    @Override
    public StorageState getStorageStatus() {
        return new StorageState(Environment.getExternalStorageState(),
                isGranted(StorageState.READ_PERMISSION),
                isGranted(StorageState.WRITE_PERMISSION));
    }

    private boolean isGranted(String permission) {
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
