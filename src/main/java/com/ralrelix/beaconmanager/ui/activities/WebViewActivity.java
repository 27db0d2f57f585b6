/*
 * Hosts one WebView for the URL passed in the intent and keeps its navigation history for the back
 * button.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrelix.beaconmanager.R;

/**
 * Shows the page of the "URL" extra, web or bundled asset. Links open in the same view, and back
 * goes to the previous page before it closes the screen.
 */
public class WebViewActivity extends Activity {

    /**
     * Kept as a field because onBackPressed needs the view's history.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on, so pages that need scripts render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
