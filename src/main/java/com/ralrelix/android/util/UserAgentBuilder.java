/*
 * Formats a user agent from the app's package name and version name, the Android release, the
 * device model and the caller's token, for example pkg/1.2 (Android 11; ModelX) token.
 */
package com.ralrelix.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds a user agent from the app's package and version, the Android release and the device
 * model, followed by an extra token.
 */
public class UserAgentBuilder {
    private final Context context;

    public UserAgentBuilder(Context context) {
        this.context = context;
    }

    protected String getUserAgent(String extraToken) {
        String version = "unknown";
        try {
            // If the package lookup fails, the version stays unknown rather than the whole string
            // failing.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the version stays unknown
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + extraToken;
    }
}
