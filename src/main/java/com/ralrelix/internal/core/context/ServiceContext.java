/*
 * Holds the Android Context handed to the SDK's services in one public, mutable field.
 */
package com.ralrelix.internal.core.context;

import android.content.Context;

/**
 * The application context the SDK's services run in.
 */
public class ServiceContext {
    public Context context;

    public ServiceContext(Context context) {
        this.context = context;
    }
}
