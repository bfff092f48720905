/*
 * Exports the capture's share image as a JPEG with measurement annotations drawn over it. start
 * hands the share image file to the base background runner. The overriding generateOutputFile then
 * decodes that file and builds six labelled text lines from the first step's spike data.
 * AnnotatedImageFactory writes the annotated image to the generated cache path.
 */
package com.norvatra.spike.app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.AnnotatedImageFactory;
import com.norvatra.spike.app.utils.UnitHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.io.FileUtils;

public class AnnotatedJPEGSpikeCaptureExporter extends AbstractSpikeCaptureExporter<File> {
    private static final String TAG = AnnotatedJPEGSpikeCaptureExporter.class.getSimpleName();

    @Override
    protected String getExportFileExtension() {
        return "jpg";
    }

    @Override
    protected String getExportMimeType() {
        return "image/jpeg";
    }

    public AnnotatedJPEGSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor, ExportListener listener) {
        super(context, capture, captureDescriptor, listener);
    }

    @Override
    protected OutputStream writeIntoFile(File shareData, File fileToWriteIn) throws Exception {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(fileToWriteIn));
        out.write(FileUtils.readFileToByteArray(shareData));
        return out;
    }

    /**
     * This overrides the base version, so the background task takes this path and the result of
     * generateAnnotatedFile goes straight to the listener.
     */
    public File generateOutputFile(File temporaryImageFile) {
        File outputFile = generateTemporalFile();
        return drawCaptureDataOverlayOnJPG(getCapture(), temporaryImageFile, outputFile);
    }

    public File drawCaptureDataOverlayOnJPG(SpikeCapture capture, File originalFile, File outputFile) {
        Bitmap originalBitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath());
        // Only the first step's data is shown, and the lines appear in the order of the array
        // below.
        SpikeStep spikeStep = capture.getFirstStepOrNull();
        SpikeData spikeData = spikeStep.getSpikeData();
        // The timestamp line uses Date.toString, so it follows the device's default time zone and
        // not the file name format.
        String [] annotations = new String[]{
                getString(R.string.export_label_distance) + " " + UnitHelper.getLengthForDisplay(spikeData.getLaserDistance()),
                getString(R.string.export_label_bearing) + " " + UnitHelper.getBearingMeasurementForDisplay(spikeData.getTrueBearing(), true),
                getString(R.string.export_label_pitch) + " " + round(spikeData.getPitch(), 0),
                getString(R.string.export_label_location) + " " + generateLocationDescription(spikeData),
                getString(R.string.export_label_altitude) + " " + UnitHelper.getLengthForDisplay(spikeData.getTargetLocation().getAltitude()),
                getString(R.string.export_label_creation_timestamp) + " " + capture.getCreatedTimestamp()
        };
        return AnnotatedImageFactory.generateAnnotatedFile(annotations, originalBitmap, outputFile.getAbsolutePath());
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding, so 12.5 with 0
     * places gives 13.0 and 51.1234567 with 5 places gives 51.12346.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
    /**
     * Whether coordinates are shown depends on the local location's validity; when shown, they are
     * the target's latitude and longitude at five decimal places.
     */
    private String generateLocationDescription(SpikeData spikeData) {
        boolean isValidLocation = spikeData.getLocalLocation().isValidLocation();
        if (!isValidLocation) return getString(R.string.location_unknown);
        return round(spikeData.getTargetLocation().getLatitude(), 5) + ", " + round(spikeData.getTargetLocation().getLongitude(), 5);
    }

    public void start() {
        generateOutputFileInBackgroundAndNotifyListener(getCapture().getShareImageFile());
    }

    @Override
    public String getAnalyticsFormat() {
        return "JPEG";
    }
}
