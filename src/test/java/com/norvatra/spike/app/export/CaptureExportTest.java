/*
 * Exercises five share options the exporter factory offers (JPEG, annotated JPEG, an HTML page, a
 * ZIP of the capture folder, and KMZ) on a capture stored through TestCaptures. Each export is
 * started, and then the Listener is polled until it records a file or a failure. The helpers check
 * the output directory, the filename suffix, the MIME type and, for archives, the exact entries.
 * The HTML case drives the exporter's JavaScript bridge from the test. A final check maps
 * generated exports and model files to FileProvider content URIs.
 */
package com.norvatra.spike.app.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.gallery.GalleryShareOption;
import com.norvatra.spike.app.models.CaptureFileConstants;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Each share option exports a stored capture into its file under cacheDir/exports/generated. */
@RunWith(RobolectricTestRunner.class)
public class CaptureExportTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final CaptureFileConstants mFiles = SpikeApplication.getCaptureFileConstants();
    /**
     * The product flavor string ends the exported filenames checked below, just before the
     * extension, so the expected suffixes are built from it.
     */
    private final String mFlavor = mContext.getString(R.string.product_file_flavor);

    /** Records the one answer of an export. */
    static class Listener implements ExportListener {
        File file;
        String type;
        /**
         * Set by onExportFailed; an export that answers neither way leaves file null and failed
         * false, so await's condition stays false.
         */
        boolean failed;

        @Override
        public void onExportReady(File file, String filetype) {
            this.file = file;
            this.type = filetype;
        }

        @Override
        public void onExportFailed() {
            failed = true;
        }

        /** Runs the main looper until the export has answered; it writes on a background thread. */
        void await() throws Exception {
            TestCaptures.waitFor(() -> file != null || failed);
        }
    }

    /**
     * Starts the exporter the factory picks for the option and blocks until it answers. It fails
     * the test on an export failure or on output outside cacheDir/exports/generated, so callers
     * only ever get a successful listener back.
     */
    private Listener export(GalleryShareOption option, SpikeCaptureDescriptor descriptor) throws Exception {
        Listener listener = new Listener();
        AbstractSpikeCaptureExporter.exporterForShareOption(option, mContext, descriptor, listener).start();
        listener.await();
        assertFalse(listener.failed);
        assertEquals(new File(mContext.getCacheDir(), "exports/generated"), listener.file.getParentFile());
        return listener;
    }

    /**
     * Reads every archive entry fully into memory, keyed by its path, so tests can compare bytes
     * and count entries; two entries with the same name would keep only the later one.
     */
    private static Map<String, byte[]> entries(File zip) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                entries.put(entry.getName(), IOUtils.toByteArray(file.getInputStream(entry)));
            }
        }
        return entries;
    }

    @Test
    public void jpegIsTheShareImageNamedAfterFolderAndCaptureTime() throws Exception {
        SpikeCaptureDescriptor descriptor = TestCaptures.store("Site 1");
        SpikeCapture capture = descriptor.getSpikeCapture();
        Listener result = export(GalleryShareOption.SHARE_OPTION_JPEG, descriptor);

        assertEquals("image/jpeg", result.type);
        // The folder name "Site 1" appears without its space, followed by the capture time with
        // six time digits and uppercase letters, then the flavor, e.g.
        // Site1_<date>T143015Z_<flavor>.jpg.
        assertTrue(result.file.getName(), result.file.getName().matches("Site1_2026-03-0\\dT\\d{6}[A-Z]+_" + mFlavor + "\\.jpg"));
        // Byte equality shows that the plain JPEG export copies the share image as is, without
        // re-encoding it.
        assertArrayEquals(FileUtils.readFileToByteArray(capture.getShareImageFile()), FileUtils.readFileToByteArray(result.file));
    }

    @Test
    public void annotatedJpegIsAJpegFile() throws Exception {
        Listener result = export(GalleryShareOption.SHARE_OPTION_ANNOTATED_JPEG, TestCaptures.store("Site 1"));

        assertEquals("image/jpeg", result.type);
        assertTrue(result.file.getName().endsWith(".jpg"));
        // Only the extension and a non-empty size are checked here, not the image content.
        assertTrue(result.file.length() > 0);
    }

    @Test
    public void htmlPageReadsTheCaptureAndItsAnswerIsWritten() throws Exception {
        SpikeCaptureDescriptor descriptor = TestCaptures.store("Site 1");
        Listener listener = new Listener();
        // The factory returns the HTML exporter for this option; the cast gives access to its
        // WebView and its bridge methods.
        HTMLSpikeCaptureExporter exporter = (HTMLSpikeCaptureExporter) AbstractSpikeCaptureExporter
                .exporterForShareOption(GalleryShareOption.SHARE_OPTION_HTML, mContext, descriptor, listener);
        exporter.start();

        // The page runs only in a real WebView; here the test answers for it through the bridge.
        assertEquals("file:///android_asset/export.html", shadowOf(exporter.getExportWebView()).getLastLoadedUrl());
        // The object registered under SpikeDataAdapter is itself an HTMLSpikeCaptureExporter, so
        // calls from the page land on exporter methods.
        HTMLSpikeCaptureExporter adapter = (HTMLSpikeCaptureExporter)
                shadowOf(exporter.getExportWebView()).getJavascriptInterface("SpikeDataAdapter");
        // getData is expected to carry the capture's UUID as a captureid attribute, and the image
        // is handed over as a base64 JPEG data URI.
        assertTrue(adapter.getData().contains("captureid=\"" + descriptor.getUuid() + "\""));
        assertTrue(adapter.getCaptureImageAsDataUri().startsWith("data:image/jpeg;base64,"));
        // Returning markup through onExportReady makes the exporter write it verbatim to the .html
        // file on its background thread, which is why await follows.
        adapter.onExportReady("<html><body>12.5 m</body></html>");
        listener.await();

        assertEquals("application/zip", listener.type);
        assertTrue(listener.file.getName().endsWith("_" + mFlavor + ".html"));
        assertEquals("<html><body>12.5 m</body></html>", FileUtils.readFileToString(listener.file, StandardCharsets.UTF_8));
    }

    @Test
    public void htmlPageFailureFailsTheExport() throws Exception {
        Listener listener = new Listener();
        HTMLSpikeCaptureExporter exporter = (HTMLSpikeCaptureExporter) AbstractSpikeCaptureExporter
                .exporterForShareOption(GalleryShareOption.SHARE_OPTION_HTML, mContext, TestCaptures.store("Site 1"), listener);
        // The failure is reported without start() and without waiting, so onExportFailed reaches
        // the listener synchronously.
        exporter.onExportFailed("no data");

        assertTrue(listener.failed);
    }

    @Test
    public void zipHoldsTheCaptureFolderItsImagesAndTheManifest() throws Exception {
        SpikeCaptureDescriptor descriptor = TestCaptures.store("Site 1");
        SpikeCapture capture = descriptor.getSpikeCapture();
        Listener result = export(GalleryShareOption.SHARE_OPTION_ZIP, descriptor);

        assertEquals("application/zip", result.type);
        assertTrue(result.file.getName().endsWith("_" + mFlavor + "." + mFiles.getExportFileExtension()));
        Map<String, byte[]> entries = entries(result.file);
        // Capture files sit in the archive under a folder named from the UUID plus the capture
        // folder suffix, while the manifest sits at the archive root.
        String folder = descriptor.getUuid() + mFiles.getCaptureFolderSuffix() + "/";
        String xml = mFiles.getCaptureXMLFilename();
        assertArrayEquals(FileUtils.readFileToByteArray(new File(capture.getCaptureFolderPath(), xml)), entries.get(folder + xml));
        File image = capture.getShareImageFile();
        assertArrayEquals(FileUtils.readFileToByteArray(image), entries.get(folder + image.getName()));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + mFiles.getManifestXMLRoot()
                        + " version=\"" + mFiles.getManifestVerison() + "\"/>",
                new String(entries.get(mFiles.getManifestFilename()), StandardCharsets.UTF_8));
        // There are exactly three entries: the capture XML, the share image and the manifest.
        assertEquals(3, entries.size());
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale with a decimal comma still writes decimal points
    public void kmzHoldsTheKmlWithTargetAndOwnPositionAndTheImage() throws Exception {
        SpikeCaptureDescriptor descriptor = TestCaptures.store("Site 1");
        Listener result = export(GalleryShareOption.SHARE_OPTION_KMZ, descriptor);

        assertEquals("application/zip", result.type);
        assertTrue(result.file.getName().endsWith("_" + mFlavor + ".kmz"));
        Map<String, byte[]> entries = entries(result.file);
        String kml = new String(entries.get("spike.kml"), StandardCharsets.UTF_8);
        assertTrue(kml, kml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml"));
        // KML lists longitude before latitude with seven decimals, so the target at -36.85, 174.76
        // is written as 174.7600000,-36.8500000; a German decimal comma here would break the
        // coordinate pair.
        assertTrue(kml, kml.contains("<name>Target</name><Point><coordinates>174.7600000,-36.8500000</coordinates>"));
        // Own position is a second placemark, 0.0001 degrees away from the target on each axis.
        assertTrue(kml, kml.contains("<name>Own position</name><Point><coordinates>174.7601000,-36.8501000</coordinates>"));
        assertArrayEquals(FileUtils.readFileToByteArray(descriptor.getSpikeCapture().getShareImageFile()), entries.get("spike.jpg"));
    }

    @Test
    public void exportsAndModelFilesAreSharedThroughTheFileProvider() throws Exception {
        Listener result = export(GalleryShareOption.SHARE_OPTION_JPEG, TestCaptures.store("Site 1"));
        String authority = "com.norvatra.spike.app.fileprovider";

        // The URI names only exports/ and the file name, so the provider's exports path must be
        // rooted at cacheDir/exports/generated; model files likewise map to the external cache's
        // models folder.
        Uri export = FileProvider.getUriForFile(mContext, authority, result.file);
        assertEquals("content://" + authority + "/exports/" + result.file.getName(), export.toString());
        Uri model = FileProvider.getUriForFile(mContext, authority, new File(mContext.getExternalCacheDir(), "models/output.dae"));
        assertEquals("content://" + authority + "/models/output.dae", model.toString());
    }
}
