/*
 * An unchecked exception tagged with a ProximityErrorCode; RuntimeException keeps its message and
 * cause.
 */
package com.ralrelix.proximity.core.error;

public class ProximityException extends RuntimeException {
    public final ProximityErrorCode errorCode;

    public ProximityException(ProximityErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
