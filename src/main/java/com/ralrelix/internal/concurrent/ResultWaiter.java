/*
 * Lets a blocking job thread wait for a callback-style result. The callback side calls onSuccess
 * or onFailure, and await blocks on the shared FutureValue, in which null stands for success and
 * text stands for the failure.
 */
package com.ralrelix.internal.concurrent;

import com.ralrelix.internal.util.FutureValue;

import java.util.concurrent.TimeUnit;

/**
 * Lets a job thread wait for an asynchronous result. await returns after onSuccess, and throws
 * after onFailure or when no result came within the time limit.
 */
public class ResultWaiter {
    public static final long TIMEOUT_MILLIS = 60000L;

    private final FutureValue<String> failure = new FutureValue<String>();

    public ResultWaiter() {
    }

    public void onSuccess(Object result) {
        failure.set(null);
    }

    public void onFailure(int code, String message) {
        // Example: code 404 with message "Not Found" becomes "404 Not Found", and await then
        // throws "Failed: 404 Not Found".
        failure.set(code + " " + message);
    }

    public void await() throws Exception {
        String message = failure.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        if (message != null) {
            throw new Exception("Failed: " + message);
        }
    }
}
