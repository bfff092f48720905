package com.norvatra.spike.app.utils.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.IntentHelper;

/**
 * Shows a web page inside the app, such as the licences.
 */
public class WebViewActivity extends AbstractActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open in this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(IntentHelper.EXTRA_URL));
    }
}
