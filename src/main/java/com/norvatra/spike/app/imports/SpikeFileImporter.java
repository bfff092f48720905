/*
 * Imports a capture archive: the zip stream is unpacked into two fresh, randomly named folders
 * under the external cache dir, with .jpg entries going to an images folder and all other entries
 * to a capture folder. The capture folder is then checked for enough files, a compatible manifest
 * (deleted once checked) and a compatible capture XML whose captureid is rewritten to the folder's
 * UUID. After that, both folders' contents move into the application's gallery roots and a
 * SpikeCapture is built from the moved folder. The two folder fields carry state between these
 * steps, so loadCaptureFromStream runs them in order and, on any failure, deletes both folders and
 * rethrows.
 */
package com.norvatra.spike.app.imports;

import android.util.Log;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.imports.streams.SpikeFileStream;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class SpikeFileImporter {
    private static final String TAG = SpikeFileImporter.class.getSimpleName();

    private static final int BUFFER_SIZE = 4096;
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Set by extraction to the cache folder, then repointed at the gallery folder by
     * moveSpikeToGallery; later steps and handleError use whichever location it holds at that
     * moment.
     */
    private File mSpikeRootFolder;
    /**
     * Cache folder holding the extracted .jpg entries until moveImagesToGallery renames them into
     * the images root.
     */
    private File imagesCacheFolder;

    public SpikeFileImporter() {

    }

    /**
     * Returns the capture built from the moved folder; on any exception both folders are deleted
     * and the same exception is rethrown, so callers see either a SpikeImportException with its
     * result or the original error.
     */
    public SpikeCapture loadCaptureFromStream(SpikeFileStream inputSpikeFileStream) throws Exception {
        try {
            extractSpikeFromInputStream(inputSpikeFileStream);
            validateUnzippedContent();
            return verifyAndSaveCapture();
        } catch (Exception e) {
            // After moveSpikeToGallery the field points at the gallery folder, so a failure while
            // building the capture deletes the moved capture too; images already moved are no
            // longer in the cache folder and are left in place.
            handleError();
            throw e;
        }
    }

    private void extractSpikeFromInputStream(SpikeFileStream inputSpikeFileStream) throws Exception {
        mSpikeRootFolder = createNewSpikeFolder();
        imagesCacheFolder = createImagesCacheFolder();
        Log.d(TAG, "outDir: " + mSpikeRootFolder.getPath());

        InputStream inputStream = null;
        ZipInputStream zis = null;
        try {
            inputStream = inputSpikeFileStream.open();
            zis = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            byte[] buffer = new byte[BUFFER_SIZE];
            // getNextEntry positions the stream at the next entry and each extract call reads to
            // that entry's end, so entries are handled strictly in archive order with one shared
            // buffer.
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (shouldExtractEntry(zipEntry)) {
                    if (entryIsImage(zipEntry)) {
                        extractEntryToImagesFolder(zis, zipEntry, buffer);
                    } else {
                        extractEntryToCaptureFolder(zis, zipEntry, buffer);
                    }
                }
            }
        } finally {
            // The underlying stream is closed first and its failure propagates; errors from
            // closing the zip stream afterwards are ignored.
            if (inputStream != null) inputStream.close();
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private SpikeCapture verifyAndSaveCapture() throws Exception {
        // Verification runs before the move, so a rejected archive never reaches the gallery; the
        // move keeps the folder name, so the captureid written from that name still matches
        // afterwards.
        verifySpikeContents();
        moveSpikeToGallery();
        moveImagesToGallery();
        return verifySpikeCaptureCreation();
    }

    private void verifySpikeContents() throws Exception {
        Log.d(TAG, "verifying: " + mSpikeRootFolder);
        verifySpikeManifest();
        verifySpikeFile();
    }

    private void moveSpikeToGallery() throws IOException {
        File newSpikeFolder = new File(SpikeApplication.getCapturesRootFolder(), mSpikeRootFolder.getName());
        boolean success = mSpikeRootFolder.renameTo(newSpikeFolder);
        if (!success) throw new IOException();
        // The field switches to the gallery location only after a successful rename.
        mSpikeRootFolder = newSpikeFolder;
    }

    private void moveImagesToGallery() throws IOException {
        File imageGalleryRoot = SpikeApplication.getImagesRootFolder();

        // Each image keeps its file name in the images root, so images with equal names from
        // different imports target the same path.
        for (File imageFile : imagesCacheFolder.listFiles()) {
            File newFile = new File(imageGalleryRoot, imageFile.getName());
            Log.d(TAG, "Importing image file to: " + newFile.getPath());
            imageFile.renameTo(newFile);
        }
    }

    private void verifySpikeFile() throws Exception {
        File spikeFile = new File(mSpikeRootFolder, SpikeApplication.getCaptureFileConstants().getCaptureXMLFilename());
        // A missing capture XML is reported as not compatible rather than as corrupted.
        if (!spikeFile.exists()) throw new SpikeImportException(SpikeFileImporterResult.ERROR_SPIKE_CAPTURE_NOT_COMPATIBLE);

        // Folder name up to its last dot; with a suffix starting with a dot this is the UUID from
        // createNewSpikeFolder, e.g. abc-123.cap gives abc-123. A name with no dot makes
        // lastIndexOf return -1 and substring throw.
        String newUUID = mSpikeRootFolder.getName()
                .substring(0, mSpikeRootFolder.getName().lastIndexOf("."));

        String fileContents = FileUtils.readFileToString(spikeFile, UTF8_CHARSET);
        if (!spikeXMLIsCompatible(fileContents))
            throw new SpikeImportException(SpikeFileImporterResult.ERROR_SPIKE_CAPTURE_NOT_COMPATIBLE);

        // Rewrite the capture id to match the new capture folder name
        String filteredString = fileContents.replaceAll("captureid=\"[a-zA-Z0-9-]+\"", "captureid=\"" + newUUID + "\"");

        // Overwrites the capture XML in full with the id-rewritten text.
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(spikeFile));
        try {
            bufferedWriter.write(filteredString, 0, filteredString.length());
            bufferedWriter.flush();
        } finally {
            bufferedWriter.close();
        }

        Log.d(TAG, "" + filteredString);
    }

    /**
     * True if any supported schema string appears anywhere in the XML text as a plain substring;
     * an empty schema list rejects every file.
     */
    private boolean spikeXMLIsCompatible(String spikeXML) {
        String[] supportedXmlSchemas = SpikeApplication.getCaptureFileConstants().getSupportedXmlSchemas();
        for (String schema : supportedXmlSchemas) {
            if (spikeXML.contains(schema)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The manifest must exist and name a supported version; once accepted it is deleted, so it is
     * not part of what moves to the gallery.
     */
    private void verifySpikeManifest() throws Exception {
        File manifestFile = new File(mSpikeRootFolder, SpikeApplication.getCaptureFileConstants().getManifestFilename());
        Log.d(TAG, "verify manifest: " + manifestFile.getName());

        if (!manifestFile.exists()) {
            throw new SpikeImportException(SpikeFileImporterResult.ERROR_MANIFEST_NOT_COMPATIBLE);
        }

        InputStream is = new BufferedInputStream(new FileInputStream(manifestFile));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            // Only this single read of up to BUFFER_SIZE bytes is decoded, so the version marker
            // must fall within the bytes it returns.
            is.read(buffer, 0, buffer.length);
            if (!manifestIsCompatible(new String(buffer, UTF8_CHARSET))) {
                throw new SpikeImportException(SpikeFileImporterResult.ERROR_MANIFEST_NOT_COMPATIBLE);
            }
        } finally {
            is.close();
        }

        manifestFile.delete();
    }

    /**
     * Searches for the root element name followed by a version attribute, e.g. root m and version
     * 2 give the text m version="2"; the spacing and quotes must match exactly.
     */
    private boolean manifestIsCompatible(String str) {
        int[] supportedManifestVersions = SpikeApplication.getCaptureFileConstants().getSupportedManifestVersions();
        for (int version : supportedManifestVersions) {
            boolean compatible = str.contains(String.format("%s version=\"%d\"",
                    SpikeApplication.getCaptureFileConstants().getManifestXMLRoot(),
                    version));
            if (compatible) return true;
        }
        return false;
    }

    /**
     * Any exception from the SpikeCapture constructor is mapped to ERROR_SPIKE_FILE_CORRUPTED, and
     * the original cause is dropped.
     */
    private SpikeCapture verifySpikeCaptureCreation() throws SpikeImportException {
        try {
            return new SpikeCapture(mSpikeRootFolder);
        } catch (Exception e) {
            throw new SpikeImportException(SpikeFileImporterResult.ERROR_SPIKE_FILE_CORRUPTED);
        }
    }

    private File createNewSpikeFolder() throws IOException {
        File captureCacheFolder = SpikeApplication.getAppContext().getExternalCacheDir();
        File outputDirectory = new File(captureCacheFolder, UUID.randomUUID().toString()
                + SpikeApplication
                .getCaptureFileConstants()
                .getCaptureFolderSuffix());

        // mkdirs returns false if the folder cannot be created or already exists; either case
        // raises an IOException.
        if (!outputDirectory.mkdirs()) {
            throw new IOException();
        }

        return outputDirectory;
    }

    /**
     * Same naming scheme as createNewSpikeFolder with its own UUID, so the two folders are
     * siblings sharing the suffix.
     */
    private File createImagesCacheFolder() throws IOException {
        File captureCacheFolder =
                SpikeApplication.getAppContext().getExternalCacheDir();
        File outputDirectory = new File(captureCacheFolder, UUID.randomUUID()
                .toString() + SpikeApplication
                .getCaptureFileConstants()
                .getCaptureFolderSuffix());

        if (!outputDirectory.mkdirs()) {
            throw new IOException();
        }

        return outputDirectory;
    }

    private void extractEntryToCaptureFolder(ZipInputStream zis, ZipEntry zipEntry, byte[] buffer) throws IOException {
        // Only the last segment of the entry name is kept, so a/b/c.xml lands as c.xml directly in
        // the capture folder, and entries with the same file name overwrite each other.
        File fileToExtract = new File(mSpikeRootFolder, zipEntry.getName());
        File outputFile = new File(mSpikeRootFolder, fileToExtract.getName());

        extractEntry(zis, buffer, outputFile);
    }

    private void extractEntryToImagesFolder(ZipInputStream zis, ZipEntry zipEntry, byte[] buffer) throws IOException {
        File fileToExtract = new File(imagesCacheFolder, zipEntry.getName());
        File outputFile = new File(imagesCacheFolder, fileToExtract.getName());

        extractEntry(zis, buffer, outputFile);
    }

    private boolean entryIsImage(ZipEntry zipEntry) {
        // Case-sensitive: only names ending in lowercase .jpg count as images; others, including
        // .JPG, go to the capture folder.
        return zipEntry.getName().endsWith(".jpg");
    }

    private boolean shouldExtractEntry(ZipEntry zipEntry) {
        // Skips directories and entries whose full name starts with a dot or underscore; the check
        // is on the whole path, so dir/.hidden is still extracted.
        return !zipEntry.isDirectory()
                && !zipEntry.getName().startsWith(".")
                && !zipEntry.getName().startsWith("_");
    }

    private void extractEntry(ZipInputStream zis, byte[] buffer, File outputFile) throws IOException {
        Log.d(TAG, "Extracting zip entry to output file: " + outputFile.getPath());
        BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(outputFile), BUFFER_SIZE);
        try {
            int numBytesRead = 0;
            // ZipInputStream returns -1 at the end of the current entry, not the archive, so this
            // loop copies exactly one entry.
            while ((numBytesRead = zis.read(buffer, 0, buffer.length)) != -1) {
                fout.write(buffer, 0, numBytesRead);
            }
            fout.flush();
        } finally {
            fout.close();
        }
    }

    private void validateUnzippedContent() throws SpikeImportException {
        File[] files = mSpikeRootFolder.listFiles();
        // At least two files must be in the capture folder, images excluded; e.g. an archive
        // holding only images leaves zero files and fails as corrupted.
        if (files.length < 2) throw new SpikeImportException(SpikeFileImporterResult.ERROR_SPIKE_FILE_CORRUPTED);
    }

    /**
     * Deletes whatever the two folder fields currently point at.
     */
    public void handleError() {
        FileHelper.deleteDirectory(mSpikeRootFolder);
        FileHelper.deleteDirectory(imagesCacheFolder);
    }
}
