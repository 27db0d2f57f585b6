/*
 * Reports an asynchronous outcome: a value on success, or a status code and message on failure.
 */
package com.ralrelix.proximity;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int statusCode, String statusMessage);
}
