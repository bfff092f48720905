/*
 * Turns a capture into a shareable export file in the app cache and reports the result to an
 * ExportListener. Subclasses supply the extension and writeIntoFile, which fills the file from
 * input of type T. This class names the file from the descriptor's folder name and the capture's
 * creation time, runs the write on an AsyncTask and passes the file, or a failure, to the listener
 * on the main thread. The static factory picks the concrete exporter for a gallery share option.
 */
package com.norvatra.spike.app.export;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.gallery.GalleryShareOption;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractSpikeCaptureExporter<T> implements SpikeCaptureExporter {
    private final static String TAG = AbstractSpikeCaptureExporter.class.getSimpleName();

    public static final String XML_FILEPATHS_CACHE_FOLDER_EXPORTS = "/exports/generated/";
    /**
     * Fields in order: cleaned folder name, timestamp, time zone initials with no separator before
     * them, product flavor string, extension.
     */
    private static final String EXPORT_FILENAME_TEMPLATE = "%s_%s%s_%s.%s";
    private static final String EXPORT_FILENAME_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HHmmss";
    private static final String EXPORT_FILENAME_TIMEZONE_FORMAT = "zzzzzzz";

    private final Context context;
    protected final SpikeCapture capture;
    private final SpikeCaptureDescriptor captureDescriptor;
    private final ExportListener listener;

    protected abstract String getExportFileExtension();

    protected String getExportMimeType() {
        return "application/zip";
    }

    /**
     * Must create and fill fileToBeEncoded and return the stream it wrote through;
     * generateOutputFile closes that stream, so implementations may leave it open.
     */
    abstract protected OutputStream writeIntoFile(T dataToWriteIntoFile, File fileToBeEncoded) throws Exception;

    public AbstractSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor, ExportListener listener) {
        this.context = context;
        this.capture = capture;
        this.captureDescriptor = captureDescriptor;
        this.listener = listener;
    }
    public AbstractSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor) {
        this(context, capture, captureDescriptor, null);
    }

    public Context getContext() {
        return context;
    }
    protected String getString(int resId) {
        return context.getString(resId);
    }

    public SpikeCapture getCapture() {
        return capture;
    }
    public ExportListener getListener() {
        return listener;
    }

    /**
     * The name depends only on the capture and the format, so exporting the same capture twice in
     * one format targets the same path and overwrites the earlier file.
     */
    protected File generateTemporalFile() {
        return new File(getOutputCacheFolder(), getGeneratedOutputFilename());
    }

    private File getOutputCacheFolder() {
        File outputFolder = new File(getContext().getCacheDir() + XML_FILEPATHS_CACHE_FOLDER_EXPORTS);
        // The return value is ignored: mkdirs gives false when the folder already exists, which is
        // the usual case after the first export.
        outputFolder.mkdirs();
        return outputFolder;
    }

    public String getGeneratedOutputFilename() {
        // \W+ removes every run of non-word characters, so a folder named "My Survey #2" becomes
        // "MySurvey2".
        String anonymisedProjectName = captureDescriptor.getFolderName().replaceAll("\\W+", "");
        Date createdTimestamp = getCapture().getCreatedTimestamp();
        String formattedTimestamp =  createSimpleDateFormat().format(createdTimestamp);
        String formattedTimezone = createSimpleTimeZoneFormat().format(createdTimestamp);
        String timezoneCode = getTimeZoneAbbreviation(formattedTimezone);

        // Example: folder "My Survey #2", a creation time in Pacific Standard Time and extension
        // jpg give MySurvey2_<yyyy-MM-dd'T'HHmmss>PST_<flavor>.jpg, with both parts formatted in
        // the device's default zone.
        return String.format(EXPORT_FILENAME_TEMPLATE, anonymisedProjectName, formattedTimestamp, timezoneCode, getContext().getString(R.string.product_file_flavor), getExportFileExtension());
    }

    public SimpleDateFormat createSimpleDateFormat() {
        return new SimpleDateFormat(EXPORT_FILENAME_TIMESTAMP_FORMAT, Locale.US);
    }
    public SimpleDateFormat createSimpleTimeZoneFormat() {
        // format that generates the full time zone name, which is abbreviated to its initials
        return new SimpleDateFormat(EXPORT_FILENAME_TIMEZONE_FORMAT, Locale.US);
    }

    /**
     * Keeps the first character of each space-separated word: "Pacific Standard Time" gives "PST".
     */
    public String getTimeZoneAbbreviation(final String fullName) {
        String abrev = "";
        String[] words = fullName.split(" ");
        for (int i = 0; i < words.length; i++) {
            abrev += words[i].substring(0,1);
        }
        return abrev;
    }

    /**
     * A null file stands for failure; any other value is passed on with this exporter's MIME type.
     */
    protected void notifyListener(File file) {
        if (file == null) getListener().onExportFailed();
        else getListener().onExportReady(file, getExportMimeType());
    }

    /**
     * Returns null when creating or writing the file throws. The stream is closed in finally
     * either way, and a failed close is only logged, so the file is still returned.
     */
    public File generateOutputFile(T dataToWriteIntoFile) {
        File tempFile = null;
        OutputStream out = null;
        try {
            tempFile = generateTemporalFile();
            out = writeIntoFile(dataToWriteIntoFile, tempFile);
        } catch (Exception e) {
            Log.e(TAG, "Error while closing stream", e);
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while closing stream", e);
            }
        }
        return tempFile;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so listener
     * callbacks arrive on the main thread. The catch turns any exception escaping an overriding
     * generateOutputFile into a null result, which notifyListener reports as a failure.
     */
    protected void generateOutputFileInBackgroundAndNotifyListener(final T dataToWriteIntoFile) {
        AsyncTask<T, Void, File> at = new AsyncTask<T, Void, File>() {
            @Override
            protected File doInBackground(T... params) {
                try {
                    return generateOutputFile(dataToWriteIntoFile);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                notifyListener(file);
            }
        };
        at.execute();
    }

    /**
     * Each exporter receives the capture held by the descriptor. KMZ also gets the KML template
     * from resources, and any option without its own case falls back to a ZIP export.
     */
    public static SpikeCaptureExporter exporterForShareOption(GalleryShareOption option, Context context, SpikeCaptureDescriptor captureDescriptor, ExportListener listener) {
        switch (option) {
            case SHARE_OPTION_JPEG:
                return new JPEGSpikeCaptureExporter(context, captureDescriptor.getSpikeCapture(), captureDescriptor, listener);
            case SHARE_OPTION_ANNOTATED_JPEG:
                return new AnnotatedJPEGSpikeCaptureExporter(context, captureDescriptor.getSpikeCapture(), captureDescriptor, listener);
            case SHARE_OPTION_HTML:
                return new HTMLSpikeCaptureExporter(context, captureDescriptor.getSpikeCapture(), captureDescriptor, listener);
            case SHARE_OPTION_PDF:
                return new PDFSpikeCaptureExporter(context, captureDescriptor.getSpikeCapture(), captureDescriptor, listener);
            case SHARE_OPTION_KMZ:
                String kmlTemplate = context.getString(R.string.kml_template);
                return new KmzSpikeExporter(context, captureDescriptor.getSpikeCapture(), captureDescriptor, listener, kmlTemplate);
            default:
                return new ZIPSpikeCaptureExporter(context, captureDescriptor.getSpikeCapture(), captureDescriptor, listener);
        }
    }

}
