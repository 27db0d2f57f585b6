/*
 * Timeouts in milliseconds, which RestClientImpl passes to its OkHttp client builder.
 */
package com.ralrelix.internal.http;

/**
 * HTTP settings of the SDK's REST client.
 */
public class RestConfig {
    public long connectTimeoutMillis = 15000;
    public long readTimeoutMillis = 30000;
}
