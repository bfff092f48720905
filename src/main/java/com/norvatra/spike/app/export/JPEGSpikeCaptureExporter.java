/*
 * Exports the capture's share image as a plain JPEG copy. start passes the share image file to the
 * base background runner, and writeIntoFile copies its bytes into the generated cache file. The
 * listener then receives that file with the image/jpeg type.
 */
package com.norvatra.spike.app.export;

import android.content.Context;

import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class JPEGSpikeCaptureExporter extends AbstractSpikeCaptureExporter<File> {

    @Override
    protected String getExportFileExtension() {
        return "jpg";
    }

    @Override
    protected String getExportMimeType() {
        return "image/jpeg";
    }

    public JPEGSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor, ExportListener listener) {
        super(context, capture, captureDescriptor, listener);
    }

    @Override
    protected OutputStream writeIntoFile(File shareData, File fileToWriteIn) throws Exception {
        // The whole image is read into memory before the output file is opened, so a failed read
        // creates no output file.
        byte[] data = FileUtils.readFileToByteArray(shareData);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(fileToWriteIn));
        out.write(data);
        return out;
    }

    public void start() {
        generateOutputFileInBackgroundAndNotifyListener(getCapture().getShareImageFile());
    }

    @Override
    public String getAnalyticsFormat() {
        return "JPEG";
    }
}
