/*
 * Renders a capture's HTML export page with JavaScript enabled, and gives the page the exporter
 * and a unit helper as JavaScript objects. The page asset is chosen from the descriptor's capture
 * type. Load errors are reported to the exporter as an export failure.
 */
package com.norvatra.spike.app.export;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.utils.WebViewUnitHelperProxy;

public class ExportWebView extends WebView {

    final SpikeCaptureType spikeCaptureType;

    public ExportWebView(Context context, final HTMLSpikeCaptureExporter spikeDataAdapter, SpikeCaptureDescriptor captureDescriptor) {
        super(context);
        // valueOf throws IllegalArgumentException if the stored type string matches no constant.
        spikeCaptureType = SpikeCaptureType.valueOf(captureDescriptor.getCaptureType());
        getSettings().setJavaScriptEnabled(true);

        addJavascriptInterface(spikeDataAdapter, "SpikeDataAdapter");
        addJavascriptInterface(WebViewUnitHelperProxy.getInstance(), "UnitHelper");
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                spikeDataAdapter.onExportFailed(description);
            }
        });
    }

    public void load() {
        // Capture types other than these two load no page.
        if (spikeCaptureType == SpikeCaptureType.PHOTO_MEASURE) {
            loadUrl("file:///android_asset/export.html");
        } else if (spikeCaptureType == SpikeCaptureType.POINT_TO_POINT) {
            loadUrl("file:///android_asset/p2p-export.html");
        }
    }
}
