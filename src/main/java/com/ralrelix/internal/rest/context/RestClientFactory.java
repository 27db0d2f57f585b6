/*
 * Creates REST invokers from the configuration, user agent builder, JSON mapper and persistence
 * store given at construction.
 */
package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.http.RestConfig;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.PersistenceStore;

public final class RestClientFactory implements RestClientProvider {
    private RestConfig httpConfig;
    private final GimbalUserAgentBuilder userAgentBuilder;

    private PersistenceStore store;
    private JsonMapper jsonMapper; 

    public RestClientFactory(RestConfig restConfig, GimbalUserAgentBuilder builder, PersistenceStore ds, JsonMapper jsonMapper) {
        this.httpConfig = restConfig;
        this.userAgentBuilder = builder;
        this.store = ds;
        this.jsonMapper = jsonMapper;
    }

    @Override
    public RestInvoker create() {
        return new RestClientImpl(httpConfig, userAgentBuilder, jsonMapper, store);
    }
}
