/*
 * Adapts the internal REST stack to ProtocolSender. Each send builds a new TypedBodyRestCall on
 * the shared RestInvoker and posts the body to the v10 URL built from the fixed path. It then
 * relays the ResponseCallback outcome unchanged to the caller's ResultCallback.
 */
package com.ralrelix.proximity.core.service.protocol;

import com.qsl.faar.service.ResponseCallback;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.rest.context.RestInvoker;
import com.ralrelix.internal.rest.context.TypedBodyRestCall;
import com.ralrelix.internal.rest.endpoint.RestEndpointBase;
import com.ralrelix.proximity.ResultCallback;

/**
 * Posts each request as JSON to one path of the server's v10 API and reports the answer, or the
 * failure status and message, to the callback.
 */
public class ProtocolSenderImpl extends RestEndpointBase implements ProtocolSender {
    private final RestInvoker restInvoker;
    /**
     * The same path is used for every send; the full URL comes from getV10ApiBase, inherited from
     * RestEndpointBase with the store given to super.
     */
    private final String path;

    public ProtocolSenderImpl(PersistenceStore store, RestInvoker restInvoker, String path) {
        super(store);
        this.restInvoker = restInvoker;
        this.path = path;
    }

    @Override
    public void send(Object request, final ResultCallback callback) {
        // A new call object per send keeps call state apart between requests; Object.class asks
        // for no specific response type.
        new TypedBodyRestCall<Object>(restInvoker).post(getV10ApiBase(path), request, Object.class, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                callback.onFailure(statusCode, statusMessage);
            }
        });
    }
}
