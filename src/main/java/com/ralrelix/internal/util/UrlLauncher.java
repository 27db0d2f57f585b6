/*
 * Opens a URL outside the app with an ACTION_VIEW intent, passing the given WebSettings' user
 * agent to the receiving browser as a request header.
 */
package com.ralrelix.internal.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.webkit.WebSettings;

import com.ralrelix.internal.WebViewHelper;

public final class UrlLauncher {
    private UrlLauncher() {
    }

    /**
     * Opens the link in a browser as a new task, sending the web view's user agent.
     */
    public static void launch(String url, WebSettings settings) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context used below is the Application stored by ServiceLocator, not an Activity, and
        // starting an activity from a non-activity context fails without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle headers = new Bundle();
        headers.putString("User-Agent", settings.getUserAgentString());
        intent.putExtra(Browser.EXTRA_HEADERS, headers);
        // WebViewHelper.context must already be set, which ServiceLocator.start does.
        WebViewHelper.context.startActivity(intent);
    }
}
