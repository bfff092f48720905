/*
 * Gives access to all captures stored as folders under one root folder supplied by a
 * RootFolderProvider. Every public operation first resolves the root through getValidRootFolder,
 * so it throws CaptureNotFoundException while storage is unavailable or the root is not a
 * directory; construction itself only logs a warning. Capture folders are recognised by the
 * capture folder suffix, and their uuid is the folder name without its last dot-extension.
 * Reading, saving and overwriting delegate the file format to SpikeCapture.
 */
package com.norvatra.spike.app.models;

import android.util.Log;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.utils.FileHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class represents the entire set of captures locally saved
 */
public class SpikeCaptureRepository {

    /**
     * Thrown both when the storage root is unusable and when a given uuid does not match exactly
     * one folder.
     */
    public static class CaptureNotFoundException extends Exception {
        public CaptureNotFoundException(String reason) {
            super(reason);
        }
    }

    private static final String TAG = SpikeCaptureRepository.class.getSimpleName();
    private final RootFolderProvider mStorageRootFolder;

    /**
     * Storage may not be ready yet; this only warns, and later calls fail until the provider
     * returns a file.
     */
    public SpikeCaptureRepository(RootFolderProvider storageRootFolder) {
        mStorageRootFolder = storageRootFolder;
        if ( mStorageRootFolder.getFile() == null ) {
            Log.w(TAG, String.format(
                    Locale.US, "Root folder provider is still not ready. Status: '%s'",
                    mStorageRootFolder.getStorageStatus())
            );
        }
    }

    /**
     * A null file means storage is not ready, and the exception message carries the provider's
     * status.
     */
    private File getValidRootFolder() throws CaptureNotFoundException {
        File file = mStorageRootFolder.getFile();
        if ( file == null ) {
            throw new CaptureNotFoundException(mStorageRootFolder.getStorageStatus().toString());
        }
        if ( !file.isDirectory() ) {
            throw new CaptureNotFoundException("Root storage folder should be a folder but is not.");
        }
        return file;
    }

    public List<SpikeCapture> allCaptures() throws CaptureNotFoundException {
        List<SpikeCapture> captures = new ArrayList<>();
        File spikeFolders[] = this.getSpikeFolders();
        // Folders that fail to load are left out rather than failing the whole list.
        readSpikeFiles(captures, spikeFolders);
        return captures;
    }

    public int getCapturesCount() throws CaptureNotFoundException {
        return getSpikeFolders().length;
    }

    public List<String> getCaptureUUIDs() throws CaptureNotFoundException {
        List<String> uuids = new ArrayList<>();

        File[] spikeFolders = getSpikeFolders();

        for (File spikeFolder : spikeFolders) {
            // Removes the final dot and everything after it, e.g. a folder named a.b.c gives a.b;
            // a name without a dot stays unchanged.
            String uuid = spikeFolder.getName().replaceFirst("[.][^.]+$", "");
            uuids.add(uuid);
        }

        return uuids;
    }

    public SpikeCapture getCapture(final String captureUUID) throws CaptureNotFoundException {
        // The name must equal uuid plus suffix exactly, so only a folder for that uuid can match.
        File[] filteredFiles = getValidRootFolder().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String folderName = captureUUID + SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix();
                return filename.equals(folderName);
            }
        });

        // Both no match and more than one match are reported as not found.
        if (filteredFiles.length != 1) {
            throw new CaptureNotFoundException( String.format(
                            Locale.US, "Capture with capture ID '%s' not found", captureUUID )
            );
        }
        return new SpikeCapture(filteredFiles[0]);
    }

    public String getCapturePath(final String captureUUID) throws CaptureNotFoundException {
        File[] filteredFiles = getValidRootFolder().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String folderName = captureUUID + SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix();
                return filename.equals(folderName);
            }
        });

        if (filteredFiles.length != 1) {
            throw new CaptureNotFoundException("Not exactly one file found");
        }
        return filteredFiles[0].getAbsolutePath();
    }

    /**
     * Scans every capture folder name on each call rather than looking up the one uuid.
     */
    public boolean captureExists(String captureUUID) throws CaptureNotFoundException {
        return getCaptureUUIDs().contains(captureUUID);
    }

    /**
     * With onlyIncomplete false, every entry under the root is deleted, capture or not. With it
     * true, an entry is deleted only when it lacks a child whose name is the capture folder
     * suffix.
     */
    public void clearAllCaptures(boolean onlyIncomplete) throws CaptureNotFoundException {
        for (File file : getValidRootFolder().listFiles()) {
            File manifestFile = new File(file.getPath(), SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix());
            if (!onlyIncomplete || !manifestFile.exists()) {
                FileHelper.deleteDirectory(file);
            }
        }
    }

    /**
     * Writes the capture into the root folder and returns the folder path that the capture reports
     * afterwards.
     */
    public String save(SpikeCapture capture) throws CaptureNotFoundException, IllegalArgumentException, IllegalStateException, IOException {
        capture.save(getValidRootFolder());
        return capture.getCaptureFolderPath();
    }

    private File[] getSpikeFolders() throws CaptureNotFoundException {
        return this.getValidRootFolder().listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        String ext = SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix();
                        return name.endsWith(ext);
                    }
                }
        );
    }

    /**
     * Any exception while loading one folder is logged and that folder is skipped, so the rest
     * still load.
     */
    private static void readSpikeFiles(List<SpikeCapture> captures, File[] files) {
        for (File file : files) {
            try {
                Log.d(TAG, "Spike file: " + file.getAbsolutePath());
                SpikeCapture captureToAdd = new SpikeCapture(file);
                captures.add(captureToAdd);
            } catch (Exception e) {
                // Continue and skip if one file fails to load
                Log.e(TAG, "Error while trying to read Spike file from disk", e);
            }
        }
    }

    /**
     * Overwrite the stored measurements of each given capture with those of the provided SpikeCaptures.
     * Stops overwriting after the first failure.
     *
     * @param captures The captures to save
     * @return True if all captures were overwritten successfully, false otherwise
     */
    public boolean overwriteCaptures(List<SpikeCapture> captures) throws CaptureNotFoundException {
        // The && short-circuits, so after the first false no further overwriteCapture calls run; a
        // CaptureNotFoundException stops the loop and propagates. An empty list returns true.
        boolean allSucceeded = true;
        for (SpikeCapture capture : captures) {
            allSucceeded = allSucceeded && overwriteCapture(capture);
        }
        return allSucceeded;
    }

    /**
     * Loads the stored capture, replaces only its measurements with the given ones and saves it
     * back, keeping its other stored data. Only IOException becomes false; a missing capture
     * throws CaptureNotFoundException, and the unchecked exceptions declared by save pass through.
     */
    public boolean overwriteCapture(SpikeCapture capture) throws CaptureNotFoundException {
        try {
            SpikeCapture persistedCapture = getCapture(capture.getCaptureUUID());
            persistedCapture.setMeasurements(capture.getSpikeMeasurements());
            this.save(persistedCapture);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the same extension rule as getCaptureUUIDs, taking only the last path element.
     */
    public static String pathToUUID(String capturePath) {
        File folder = new File(capturePath);
        return folder.getName().replaceFirst("[.][^.]+$", "");
    }

    @Override
    public String toString() {
        try {
            // Falls back to the storage status message instead of throwing when the root is
            // unavailable.
            return "SpikeCaptureRepository : " + getValidRootFolder().getAbsolutePath();
        } catch (CaptureNotFoundException e) {
            return String.format(Locale.US, "SpikeCaptureRepository : Not yet initialized. Current state: %s", e.getMessage());
        }
    }
}
