/*
 * Sends REST requests with OkHttp on the calling thread, serializing bodies and parsing answers
 * with JsonMapper. Every verb builds a Request.Builder and hands it to call, which adds the
 * headers, runs the request, reads the whole body and turns failures into RestException. get and
 * post then map the body with read, while put and delete discard it.
 */
package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.http.RestConfig;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.PersistenceStore;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP with JSON bodies. Every request carries the user agent and the SDK's API key; an answer
 * outside 2xx, or no answer, throws a RestException with the status (0 without one) and the body.
 */
public final class RestClientImpl implements RestInvoker {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final GimbalUserAgentBuilder userAgentBuilder;
    private final JsonMapper mapper;
    private final PersistenceStore store;

    public RestClientImpl(RestConfig config, GimbalUserAgentBuilder userAgentBuilder, JsonMapper mapper, PersistenceStore store) {
        // The client is built once per instance with the configured timeouts; an expired timeout
        // surfaces as an IOException and so as status 0.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        this.userAgentBuilder = userAgentBuilder;
        this.mapper = mapper;
        this.store = store;
    }

    @Override
    public <T> T get(String path, Class<T> expectedReturn) {
        return read(call(new Request.Builder().url(path).get()), expectedReturn);
    }

    @Override
    public <T> T getWithQuery(String path, Class<T> expectedReturn, Map<String, String> queryParams) {
        // HttpUrl.get throws IllegalArgumentException for a path that is not an absolute http or
        // https URL; each pair is then appended in encoded form.
        HttpUrl.Builder url = HttpUrl.get(path).newBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return read(call(new Request.Builder().url(url.build()).get()), expectedReturn);
    }

    @Override
    public <T> T post(String path, Object dto, Class<T> expectedReturn) {
        return read(call(new Request.Builder().url(path).post(toBody(dto))), expectedReturn);
    }

    @Override
    public void delete(String path) {
        // The answer's body is read and discarded, so only a status outside 2xx or an I/O failure
        // is reported.
        call(new Request.Builder().url(path).delete());
    }

    @Override
    public void put(String path, Object dto) {
        call(new Request.Builder().url(path).put(toBody(dto)));
    }

    private RequestBody toBody(Object dto) {
        return RequestBody.create(JSON, mapper.writeValueAsString(dto));
    }

    private <T> T read(String body, Class<T> expectedReturn) {
        // Example: a 204 answer with an empty body, or a null expectedReturn, yields null without
        // parsing.
        return expectedReturn == null || body.isEmpty() ? null : mapper.readValue(body, expectedReturn);
    }

    private String call(Request.Builder request) {
        request.header("User-Agent", userAgentBuilder.getUserAgent());
        String apiKey = store.getApiKey();
        if (apiKey != null) {
            // The key is sent only once one is stored; before that, requests go out without it.
            request.header("X-Api-Key", apiKey);
        }
        // try-with-resources closes the response and frees the connection, even when a
        // RestException is thrown.
        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                // Thrown inside the try but not an IOException, so it passes the catch below
                // unchanged.
                throw new RestException(response.code(), body);
            }
            return body;
        } catch (IOException e) {
            // Network errors, timeouts and failures reading the body have no HTTP status, so 0
            // marks them.
            throw new RestException(0, String.valueOf(e));
        }
    }
}
