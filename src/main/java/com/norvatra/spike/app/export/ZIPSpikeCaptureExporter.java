/*
 * Exports a spike capture as a zip archive: start passes the stored capture to the inherited
 * generate-and-notify helper, and writeIntoFile hands all archive content to ZipExport and returns
 * the stream it leaves open. The file extension comes from the shared capture file constants.
 */
package com.norvatra.spike.app.export;

import android.content.Context;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.io.File;
import java.io.OutputStream;

public class ZIPSpikeCaptureExporter extends AbstractSpikeCaptureExporter<SpikeCapture> implements SpikeCaptureExporter {

    public ZIPSpikeCaptureExporter(final Context context, final SpikeCapture capture,
                                   final SpikeCaptureDescriptor descriptor, final ExportListener listener) {
        super(context, capture, descriptor, listener);
    }

    @Override
    protected String getExportFileExtension() {
        return SpikeApplication.getCaptureFileConstants().getExportFileExtension();
    }

    @Override
    public void start() {
        generateOutputFileInBackgroundAndNotifyListener(getCapture());
    }

    @Override
    protected OutputStream writeIntoFile(SpikeCapture capture, File file) throws Exception {
        ZipExport zipExport = new ZipExport(getContext());
        return zipExport.writeIntoFile(capture, file);
    }

    @Override
    public String getAnalyticsFormat() {
        // Fixed label reported as the export format, the same for every capture.
        return "SpikeFile";
    }
}
