/*
 * Supplies RestInvoker instances; the factory implementation returns a new client on each call.
 */
package com.ralrelix.internal.rest.context;

public interface RestClientProvider {
    public RestInvoker create();
}
