/*
 * Stand-in for the servers the app and the SDK call (they cannot be had here): a small JDK HTTP server
 * on this machine, on the port that src/main/assets/properties/reference.properties names. Its state is
 * in memory, loaded from stubs/registry.json; each endpoint computes its answer from that state and the
 * request. Endpoints are registered by SdkEndpoints and AppEndpoints.
 */
package com.ralrelix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class StandInServer {
    public static final Gson GSON = new Gson();
    private static final String RUNNING = "standin.server";
    private static StandInServer current;

    /** The registry (users, organizations, applications, beacons, ...); endpoints read and change it. */
    public final JsonObject registry;
    public final int port;
    private final HttpServer http;

    /** A reply: HTTP status and JSON body. */
    public static final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body);
        }
    }

    /** One endpoint: the request's method, path, query, headers and body give the reply. */
    public interface Endpoint {
        Reply answer(HttpExchange exchange, String body) throws Exception;
    }

    /** Starts a fresh server with the registry as the data file holds it; a running one is stopped. */
    public static synchronized StandInServer start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        current = new StandInServer();
        System.getProperties().put(RUNNING, current.http);
        return current;
    }

    public static StandInServer current() {
        return current;
    }

    private StandInServer() throws IOException {
        registry = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/registry.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/properties/reference.properties")) {
            settings.load(in);
        }
        port = URI.create(settings.getProperty("gbm.server.url")).getPort();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SdkEndpoints.register(this);
        AppEndpoints.register(this);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves every request whose path starts with the prefix. */
    public void serve(String pathPrefix, final Endpoint endpoint) {
        http.createContext(pathPrefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = endpoint.answer(exchange, read(exchange.getRequestBody()));
                } catch (Exception e) {
                    reply = new Reply(500, e.toString());
                }
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
