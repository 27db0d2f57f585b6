/*
 * Tests the REST layer against a local server. It covers the path builder and user agent before
 * and after registration, and the four call shapes: typed body, typed, void body and void. Each
 * call reports success or its failure status through a callback. Setup points every base URL at
 * the server and takes the server's first API key, then builds the invoker from the factory.
 * Result turns each callback into a future, so the test thread can wait on the asynchronous call.
 */
package com.ralrelix.internal.rest.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.qsl.faar.service.ResponseCallback;
import com.ralrelix.internal.http.RestConfig;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.internal.util.FutureValue;
import com.ralrelix.standin.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RestCallTest {
    private StandInServer server;
    private String base;
    private PersistenceStore store;
    private GimbalUserAgentBuilder userAgent;
    private RestInvoker rest;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        base = "http://localhost:" + server.port + "/";
        Context context = RuntimeEnvironment.getApplication();
        store = new PersistenceStore(context);
        Map<String, String> urls = new HashMap<String, String>();
        // All four base URLs point at the same server, so every path builder resolves to it.
        for (String key : new String[] {"Context_Base_Url", "Registration_Base_Url", "Analytics_Base_Url", "Sdk_Configuration_Base_Url"}) {
            urls.put(key, base);
        }
        store.setBaseUrls(urls);
        // The server accepts the first key it lists; the registration test later replaces it to
        // get a refusal.
        store.setApiKey(server.registry.getAsJsonArray("sdkApiKeys").get(0).getAsString());
        userAgent = new GimbalUserAgentBuilder(context, store);
        rest = new RestClientFactory(new RestConfig(), userAgent, store, new JsonMapper()).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersThenBuildsPathsAndUserAgentFromRegistration() throws Exception {
        DefaultPathBuilder paths = new DefaultPathBuilder(store);
        // v10 URLs can be built before registration, but analytics URLs throw NotReadyException
        // until registration properties are stored.
        assertEquals(base + "v10/a/b", paths.buildV10Url("a", "b"));
        try {
            paths.buildAnalyticsUrl(RestPaths.eventsPath);
            fail();
        } catch (NotReadyException expected) {
        }
        // Before registration, the user agent carries UNKNOWN for the app instance.
        assertTrue(userAgent.getUserAgent().endsWith(" app-instance/UNKNOWN"));

        Result<RegistrationProperties> registered = new Result<RegistrationProperties>();
        // Posts with a null body; the decoded RegistrationProperties arrives in registered through
        // onSuccess.
        new TypedBodyRestCall<RegistrationProperties>(rest).post(store.getRegistrationUrl() + RestPaths.registrationPath, null, RegistrationProperties.class, registered);
        RegistrationProperties props = (RegistrationProperties) registered.get();
        // Storing the properties makes analytics URLs buildable and puts the instance id in the
        // user agent, which the next lines check.
        store.setRegistrationProperties(props);

        assertTrue(userAgent.getUserAgent().endsWith(" app-instance/" + props.getApplicationInstanceIdentifier()));
        // After registration the analytics path is built under v11.
        assertEquals(base + "v11/events", paths.buildAnalyticsUrl(RestPaths.eventsPath));
        assertEquals(base + "rest/place/user/" + props.getUserId() + "/x", paths.buildUserRestUrl("place", "x"));
        assertEquals(base + "v10/registration/reset", paths.buildRegistrationUrl("v10", "registration", "reset"));

        // The server refuses a key it does not know, so onFailure reports 401 and get returns the
        // failure message.
        store.setApiKey("unknown");
        Result<RegistrationProperties> refused = new Result<RegistrationProperties>();
        new TypedBodyRestCall<RegistrationProperties>(rest).post(store.getRegistrationUrl() + RestPaths.registrationPath, null, RegistrationProperties.class, refused);
        refused.get();
        assertEquals(401, refused.status);
    }

    @Test
    public void eachCallReachesTheServerAndReportsItsResult() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // Records each request's method and body. Paths ending in gone get a 410 with "gone" as
        // the body; all others get a 200 with a map holding the method.
        server.serve("/echo/", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Reply answer(HttpExchange exchange, String body) {
                seen.add(exchange.getRequestMethod() + " " + body);
                boolean gone = exchange.getRequestURI().getPath().endsWith("gone");
                return new StandInServer.Reply(gone ? 410 : 200, gone ? "gone" : Collections.singletonMap("method", exchange.getRequestMethod()));
            }
        });
        Result<Map> got = new Result<Map>();
        // The 200 body is decoded into a Map, so the method comes back as "GET".
        new TypedRestCall<Map>(rest).get(base + "echo/x", Map.class, got);
        assertEquals("GET", ((Map) got.get()).get("method"));

        Result<Void> put = new Result<Void>();
        // The PUT's reply body is discarded, so get returns null. status stays 0 because onFailure
        // never ran.
        new VoidBodyRestCall(rest).put(base + "echo/x", Collections.singletonMap("a", "b"), put);
        assertNull(put.get());
        assertEquals(0, put.status);

        Result<Void> deleted = new Result<Void>();
        // send issues a DELETE, as seen below. The 410 goes to onFailure with the reply body as
        // the message.
        new VoidRestCall(rest).send(base + "echo/gone", deleted);
        assertEquals("gone", deleted.get());
        assertEquals(410, deleted.status);
        // GET and DELETE arrive with empty bodies, and the PUT's map is sent as the JSON text
        // {"a":"b"}.
        assertEquals("[GET , PUT {\"a\":\"b\"}, DELETE ]", seen.toString());
    }

    /** Takes the result, or the failure's status and message. */
    static final class Result<T> implements ResponseCallback<T> {
        /**
         * Holds either the success result or the failure message, so get returns whichever
         * arrived. status tells them apart: it stays 0 on success.
         */
        final FutureValue<Object> done = new FutureValue<Object>();
        /**
         * Volatile because the callback thread writes it and the test thread reads it. It is set
         * before done, so it is in place when get returns.
         */
        volatile int status;

        @Override
        public void onSuccess(T result) {
            done.set(result);
        }

        @Override
        public void onFailure(int statusCode, String message) {
            status = statusCode;
            done.set(message);
        }

        Object get() throws Exception {
            // A call that never calls back fails the test with a TimeoutException after 5 seconds
            // instead of hanging.
            return done.get(5, TimeUnit.SECONDS);
        }
    }
}
