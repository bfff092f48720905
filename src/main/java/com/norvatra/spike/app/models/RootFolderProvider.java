/*
 * Supplies a root folder as a File, along with the state of its storage.
 */
package com.norvatra.spike.app.models;

import com.norvatra.spike.app.utils.StorageState;

import java.io.File;

public interface RootFolderProvider {
    public File getFile();
    public StorageState getStorageStatus();
}
