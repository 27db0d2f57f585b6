/*
 * Static holder: context must be assigned before initialize, which builds a WebView only to take
 * its settings; getWebSettings returns null until then.
 */
package com.ralrelix.internal;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view settings links of communications open with; the composition root sets the context.
 */
public final class WebViewHelper {
    public static Context context;
    private static WebSettings webSettings;

    private WebViewHelper() {
    }

    /**
     * Creates the settings once, on the first call.
     */
    public static synchronized void initialize() {
        // Checking for null under the class lock makes repeated or concurrent calls reuse the
        // first settings.
        if (webSettings == null) {
            webSettings = new WebView(context).getSettings();
        }
    }

    public static synchronized WebSettings getWebSettings() {
        return webSettings;
    }
}
