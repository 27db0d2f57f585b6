/*
 * The outcome of each send is reported through the callback rather than returned.
 */
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.proximity.ResultCallback;

/**
 * Sends a request body to the server and reports the result.
 */
public interface ProtocolSender {

    void send(Object request, ResultCallback callback);
}
