/*
 * Builds a KMZ archive for a capture: a ZIP that holds the capture's share image and a KML
 * document made from a text template. The template is filled with the first step's target and
 * local coordinates. start passes the capture to the base background runner, which calls
 * writeIntoFile. A failure there deletes the partial archive and reaches the listener as an export
 * failure.
 */
package com.norvatra.spike.app.export;

import android.content.Context;

import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class KmzSpikeExporter extends AbstractSpikeCaptureExporter<SpikeCapture> {

    /**
     * Seven decimal places, so a latitude of 51.5 is written as 51.5000000.
     */
    public static final String DECIMAL_DEGREES_FORMAT = "%.7f";

    private final String mKmlTemplate;

    public KmzSpikeExporter(
            Context context,
            SpikeCapture capture,
            SpikeCaptureDescriptor captureDescriptor,
            ExportListener listener,
            String kmlTemplate) {
        super(context, capture, captureDescriptor, listener);
        mKmlTemplate = kmlTemplate;
    }

    @Override
    protected String getExportFileExtension() {
        return "kmz";
    }

    /**
     * Replaces placeholders by regular expression, so the placeholder names must hold no regex
     * metacharacters. The format uses Locale.US, so every locale writes a decimal point.
     */
    public String ExportCaptureToKmlString(SpikeData spikeData) {
        String tempTemplate = mKmlTemplate;
        // TARGET_ placeholders are replaced before LOCAL_ ones; no placeholder name contains
        // another, so the order does not change the result.
        tempTemplate = tempTemplate.replaceAll("TARGET_LATITUDE", String.format(Locale.US, DECIMAL_DEGREES_FORMAT, spikeData.getTargetLocation().getLatitude()));
        tempTemplate = tempTemplate.replaceAll("TARGET_LONGITUDE", String.format(Locale.US, DECIMAL_DEGREES_FORMAT, spikeData.getTargetLocation().getLongitude()));
        tempTemplate = tempTemplate.replaceAll("LOCAL_LATITUDE", String.format(Locale.US, DECIMAL_DEGREES_FORMAT, spikeData.getLocalLocation().getLatitude()));
        tempTemplate = tempTemplate.replaceAll("LOCAL_LONGITUDE", String.format(Locale.US, DECIMAL_DEGREES_FORMAT, spikeData.getLocalLocation().getLongitude()));
        return tempTemplate;
    }

    @Override
    protected OutputStream writeIntoFile(SpikeCapture dataToWriteIntoFile, File fileToWriteIn) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileToWriteIn)));
        try {
            addEntriesToZipFile(dataToWriteIntoFile, out);
        } catch (Exception e) {
            // The stream is closed before delete so the file handle is released, and the exception
            // is rethrown so generateOutputFile returns null.
            out.close();
            fileToWriteIn.delete();
            throw e;
        }
        return out;
    }

    private void addEntriesToZipFile(SpikeCapture spikeCapture, ZipOutputStream zipOut) throws IOException {
        // Only the first step's data goes into the KML. A capture with no steps makes get(0)
        // throw, and that ends as an export failure.
        SpikeData spikeData = spikeCapture.getSpikeSteps().get(0).getSpikeData();
        String dataFileName = "spike.kml";
        String kmlEntryContents = ExportCaptureToKmlString(spikeData);
        ZipUtils.addStringToZip(zipOut, kmlEntryContents, dataFileName);

        // Entries use fixed names, so an archive that is written without error holds exactly
        // spike.kml and spike.jpg.
        String imageFileName = "spike.jpg";
        byte[] imageBytes = FileUtils.readFileToByteArray(spikeCapture.getShareImageFile());
        ZipUtils.addBytesToZip(zipOut, imageBytes, imageFileName);
    }

    @Override
    public void start() {
        generateOutputFileInBackgroundAndNotifyListener(getCapture());
    }

    @Override
    public String getAnalyticsFormat() {
        return "KMZ";
    }
}
