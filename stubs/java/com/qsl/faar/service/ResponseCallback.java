/*
 * Stand-in for the protocol library's REST callback (outside code that no registry serves): the
 * result of a call, or its failure status and message.
 */
package com.qsl.faar.service;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(int statusCode, String message);
}
