/*
 * There is no setter, so error is filled only by deserialization and stays null when the body has
 * no error object.
 */
package com.ralrelix.proximity.core.service.protocol;

/**
 * The server's JSON error body: {"error":{"code":...,"reason":"..."}}.
 */
public class ServerErrorResponse {
    private ServerError error;

    public ServerError getError() {
        return error;
    }
}
