/*
 * Unchecked exception for URL lookups made before the SDK holds its registration.
 */
package com.ralrelix.internal.rest.context;

/**
 * Thrown when a URL needs the registration and the SDK is not registered yet.
 */
public final class NotReadyException extends IllegalStateException {
    public NotReadyException() {
        super("Not registered yet");
    }
}
