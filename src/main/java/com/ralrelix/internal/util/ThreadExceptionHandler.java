/*
 * Used as a thread's uncaught-exception handler. The failure is only written to the Android error
 * log, with the thread's name and the stack trace, and nothing is rethrown.
 */
package com.ralrelix.internal.util;

import android.util.Log;

/**
 * Logs an exception that ended a thread.
 */
public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    public ThreadExceptionHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("ThreadExceptionHandler", "Uncaught exception in " + thread.getName(), e);
    }
}
