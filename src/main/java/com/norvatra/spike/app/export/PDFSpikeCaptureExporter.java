/*
 * Exports a capture as PDF by handing the rendered HTML export page to the Android print
 * framework; this class writes no file itself. When the page reports it is ready, the web view is
 * printed from the main thread under the generated file name. The listener hears success as soon
 * as a print job exists.
 */
package com.norvatra.spike.app.export;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class PDFSpikeCaptureExporter extends HTMLSpikeCaptureExporter {

    public PDFSpikeCaptureExporter(Context context, SpikeCapture capture, SpikeCaptureDescriptor captureDescriptor, ExportListener listener) {
        super(context, capture, captureDescriptor, listener);
    }

    @Override
    protected String getExportFileExtension() {
        return "pdf";
    }

    @Override
    @JavascriptInterface
    public void onExportReady(String value) {
        Handler handler = new Handler(Looper.getMainLooper());
        // the web view must be printed from the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = startPrintJob(getExportWebView());
                // The page's string is not used; the web view's current content is printed, and
                // success is reported with a null file because the print framework produces the
                // document.
                notifyListener(ok);
            }
        });
    }

    private void notifyListener(boolean ok) {
        if (ok) {
            getListener().onExportReady(null, getExportMimeType());
        } else {
            getListener().onExportFailed();
        }
    }

    private boolean startPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) webView.getContext()
                .getSystemService(Context.PRINT_SERVICE);
        // Without a print service the export counts as failed.
        if (printManager == null) return false;
        return doStartPrintJob(printManager, webView);
    }
    private boolean doStartPrintJob(PrintManager printManager, WebView webView) {
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        PrintJob printJob = printManager.print(getGeneratedOutputFilename(), printAdapter, builder.build());
        // print returns once the system print flow is shown, so whether the document is actually
        // saved is not known here.
        return printJob != null;
    }

    @Override
    public String getAnalyticsFormat() {
        return "PDF";
    }
}
