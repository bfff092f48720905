/*
 * Produces an HTML export by letting a page in ExportWebView build the document. start loads the
 * page. The methods marked @JavascriptInterface are exposed to its script as SpikeDataAdapter and
 * supply the capture XML, the share image, the logo and per-step images as data URIs. The page
 * hands its finished text back through onExportReady, which writes it to the cache file in the
 * background and notifies the listener. It reports a failure through onExportFailed.
 */
package com.norvatra.spike.app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.ImageHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTMLSpikeCaptureExporter extends AbstractSpikeCaptureExporter<String> {

    private static final String TAG = HTMLSpikeCaptureExporter.class.getSimpleName();

    /**
     * Target size given to ImageHelper when choosing a sample factor for each step image.
     */
    private static final int PDF_IMG_EXPECTED_SIZE = 285;
    private static final int EXPORT_JPEG_QUALITY = 80;
    private static final String BASE64_JPEG_IMG_TAG = "data:image/jpeg;base64,";

    public static final String SAMSUNG = "samsung";

    private static final int EXPORT_JPEG_SAMPLE_SIZE_SAMSUNG = 2;
    private static final int EXPORT_JPEG_SAMPLE_SIZE_QUARTER = 4;

    @Override
    protected String getExportFileExtension() {
        return "html";
    }

    private ExportWebView mExportWebView;

    public HTMLSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor, ExportListener listener) {
        super(context, capture, captureDescriptor, listener);
        // The web view keeps a reference to this exporter for its script bridge and its error
        // callback.
        mExportWebView = new ExportWebView(context, this, captureDescriptor);
    }

    public HTMLSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor) {
        this(context, capture, captureDescriptor, null);
    }

    @Override
    public void start() {
        getExportWebView().load();
    }

    @JavascriptInterface
    public String getData() {
        String xml = "";
        BufferedReader reader = null;
        try {
            // Lines are joined without line breaks. On any error the text read so far, possibly
            // empty, is returned; the reader is closed in finally.
            File file = new File(getCapture().getCaptureFolderPath() + "/" + SpikeApplication.getCaptureFileConstants().getCaptureXMLFilename());
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                xml += line;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while reading the capture XML", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the capture XML", e);
                }
            }
        }
        return xml;
    }

    @JavascriptInterface
    public String getCaptureImageAsDataUri() {
        File shareImageFile = getCapture().getShareImageFile();
        if ((shareImageFile != null) && shareImageFile.exists()) {
            // Samsung devices decode at factor 2 and all others at 4; the match is a
            // case-sensitive substring test on Build.MANUFACTURER.
            int sampleFactor = (Build.MANUFACTURER.contains(SAMSUNG))
                    ? EXPORT_JPEG_SAMPLE_SIZE_SAMSUNG
                    : EXPORT_JPEG_SAMPLE_SIZE_QUARTER;
            Bitmap b = ImageHelper.decodeBitmap(shareImageFile.getPath(),
                    sampleFactor);
            // A missing share image and a failed decode both give null to the script.
            if (b == null) {
                return null;
            }

            String encodedImgString = ImageHelper
                    .encodeJpegToBase64(b, EXPORT_JPEG_QUALITY);
            // The bitmap is recycled once encoded, since only the Base64 text is returned.
            b.recycle();
            return BASE64_JPEG_IMG_TAG + encodedImgString;
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public String getLogoTag() {
        Bitmap b = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.spike_logo);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG compression is lossless, so the quality argument of 100 has no effect; NO_WRAP keeps
        // the Base64 on one line for use in a data URI.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        String encodedImgString =  Base64.encodeToString(byteArray, Base64.NO_WRAP);
        b.recycle();

        return BASE64_JPEG_IMG_TAG + encodedImgString;
    }

    /**
     * Returns {"encoded": [...]} with one JPEG data URI per decoded step image, in step order.
     */
    @JavascriptInterface
    public String getP2PIBase64EncodedImages() {
        Log.d(TAG, "getting the P2P image");
        JSONObject jObj = new JSONObject();
        JSONArray encodedImages = new JSONArray();
        int sampleSize;
        Bitmap decodedBitmap;
        String encodedImage;
        String tag;
        // Steps whose image fails to decode are skipped with a warning, so the array can hold
        // fewer entries than there are steps and positions need not match step indexes.
        for (SpikeStep step : getCapture().getSpikeSteps()) {
            sampleSize = ImageHelper.closestInsSampleFactorForImageSize(step.getImagePath(), PDF_IMG_EXPECTED_SIZE);
            Log.d(TAG, String.format(Locale.US, "image %s read with in sample factor %d", step.getImagePath(), sampleSize));
            decodedBitmap = ImageHelper.decodeBitmap(step.getImagePath(), sampleSize);
            if (decodedBitmap != null) {
                encodedImage = ImageHelper.encodeJpegToBase64(decodedBitmap, EXPORT_JPEG_QUALITY);

                tag = BASE64_JPEG_IMG_TAG + encodedImage;
                encodedImages.put(tag);
                decodedBitmap.recycle();

            } else {
                Log.w(TAG,
                        String.format(Locale.US,
                                "Error encoding image referenced by path '%s",
                                step.getImagePath()));
            }
        }
        try {
            jObj.put("encoded", encodedImages);
        } catch (JSONException e) {
            Log.e(TAG, "Error passing image path to JavaScript", e);
        } finally {
            // Returning from finally always yields a JSON string; if the put failed, it is the
            // empty object.
            return jObj.toString();
        }
    }

    @JavascriptInterface
    public void onExportReady(String dataFromExport) {
        // The string from the page becomes the file content unchanged.
        generateOutputFileInBackgroundAndNotifyListener(dataFromExport);
    }

    @Override
    protected OutputStream writeIntoFile(String dataFromExport, File fileToWriteIn) throws Exception {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(fileToWriteIn));
        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] dataToWrite = dataFromExport.getBytes();
        out.write(dataToWrite);
        return out;
    }

    @JavascriptInterface
    public void onExportFailed(String message) {
        Log.e(TAG, "Error while export from js " + message);
        // null routes to the listener's onExportFailed in the base class.
        notifyListener(null);
    }

    /**
     * Lets the page write debug lines to the Android log under this class's tag.
     */
    @JavascriptInterface
    public void log(String message) {
        Log.d(TAG, message);
    }

    protected ExportWebView getExportWebView() {
        return mExportWebView;
    }

    @Override
    public String getAnalyticsFormat() {
        return "HTML";
    }
}
