/*
 * Bundles the endpoint base and its RestInvoker, so SightingEmitterImpl can both build a v10 URL
 * and issue the GET through one object.
 */
package com.ralrelix.proximity.core.settings;

import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.rest.context.RestInvoker;
import com.ralrelix.internal.rest.endpoint.RestEndpointBase;

/**
 * The server side of this receiver: the v10 API base from the store and the REST client that
 * reaches it.
 */
public class ReceiverConfig extends RestEndpointBase {
    public final RestInvoker restInvoker;

    public ReceiverConfig(PersistenceStore store, RestInvoker restInvoker) {
        super(store);
        this.restInvoker = restInvoker;
    }
}
