/*
 * Unchecked exception that carries a status code alongside the message; the code field is
 * package-private.
 */
package com.ralrelix.internal.rest.context;

public final class RestException extends RuntimeException {
    int statusCode;

    public RestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
