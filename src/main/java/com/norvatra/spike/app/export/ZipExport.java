/*
 * Writes a capture into a zip archive on disk. The capture folder's files and every step image go
 * under a directory named after the capture folder, and a small XML manifest is then written at
 * the archive root. Each entry is read fully into memory and added through ZipUtils. The zip
 * stream is returned open so the caller can finish and close it.
 */
package com.norvatra.spike.app.export;

import android.content.Context;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class ZipExport {

    private final Context context;

    public ZipExport(Context context) {
        this.context = context;
    }

    public OutputStream writeIntoFile(SpikeCapture capture, File file) throws Exception {
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
        ZipOutputStream zipStream = new ZipOutputStream(outputStream);

        try {
            addEntriesToZipFile(capture, zipStream);
        } catch (Exception e) {
            try {
                zipStream.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            file.delete();
            throw e;
        }

        // Not closed here; the caller owns the stream and must close it so the zip's central
        // directory gets written.
        return zipStream;
    }

    private void addEntriesToZipFile(SpikeCapture capture, ZipOutputStream zipStream) throws IOException {
        addCaptureFiles(capture, zipStream);
        addManifestFile(zipStream);
    }

    private void addManifestFile(ZipOutputStream zipStream) throws IOException {
        // The manifest only holds the root element and the format version
        final String manifestXMLTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<%s version=\"%d\"/>";
        // Example: with root element Root and version 2, the second line becomes <Root
        // version="2"/>; %d needs an integer version.
        String manifest = String.format(
                manifestXMLTemplate,
                SpikeApplication.getCaptureFileConstants().getManifestXMLRoot(),
                SpikeApplication.getCaptureFileConstants().getManifestVerison());

        String filename = SpikeApplication.getCaptureFileConstants().getManifestFilename();
        // No charset is given, so the platform default is used; on Android that is UTF-8, which
        // matches the declared encoding.
        byte[] fileBytes = manifest.getBytes();

        ZipUtils.addBytesToZip(zipStream, fileBytes, filename);
    }

    private void addCaptureFiles(SpikeCapture capture, ZipOutputStream zipStream) throws IOException {
        // Add the files of the capture folder
        for (File file : capture.listFiles()) {
            // Loads the whole file into memory; an unreadable file throws, and writeIntoFile then
            // closes and deletes the partly written archive.
            byte[] bytes = FileUtils.readFileToByteArray(file);
            String filename = capture.getCaptureFolderName() + "/" + file.getName();

            ZipUtils.addBytesToZip(zipStream, bytes, filename);
        }

        // Write images into Zip file
        for (SpikeStep step : capture.getSpikeSteps()) {
            for (SpikeImage image : step.getImages()) {
                File f = new File(image.getImagePath());

                byte[] bytes = FileUtils.readFileToByteArray(f);
                // Only the base name is kept, so images land in the same folder entry as the
                // capture folder's own files.
                String filename = capture.getCaptureFolderName() + "/" + f.getName();

                ZipUtils.addBytesToZip(zipStream, bytes, filename);
            }
        }
    }

}
