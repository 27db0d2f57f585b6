/*
 * Base for asynchronous REST calls. execute runs the subclass's invokeProtected on a shared cached
 * thread pool and turns the outcome into exactly one callback.
 */
package com.ralrelix.internal.rest.context;

import com.qsl.faar.service.ResponseCallback;
import com.ralrelix.internal.util.NamedThreadFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a call off the caller's thread and reports its result, or its failure status and message,
 * to the callback.
 */
public abstract class RestCall<T> {
    /**
     * A cached pool reuses idle threads and starts new ones when all are busy, so concurrent calls
     * do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("RestCall", "{0}-{1}"));

    protected Map<String, String> queryParams;

    protected abstract T invokeProtected(String path, Map<String, String> queryParams, Object payload, Class<T> expectedReturn);

    protected final void execute(final String path, final Object payload, final Class<T> expectedReturn, final ResponseCallback<T> handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // queryParams is read when the task runs, not when execute is called, so a
                    // change made in between is seen.
                    result = invokeProtected(path, queryParams, payload, expectedReturn);
                } catch (RestException e) {
                    handler.onFailure(e.statusCode, e.getMessage());
                    return;
                } catch (RuntimeException e) {
                    // Other runtime failures get status 0 and the exception's text.
                    handler.onFailure(0, String.valueOf(e));
                    return;
                }
                // Outside the try, so an exception thrown by onSuccess is not reported again as a
                // failure.
                handler.onSuccess(result);
            }
        });
    }
}
