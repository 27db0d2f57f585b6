/*
 * Stand-in for the SDK registration server (part of the stand-in server, see StandInServer): a POST to
 * v10/registration/ with a known API key (header X-Api-Key, one of the registry's "sdkApiKeys") creates
 * the registration properties of a new app instance, keeps them in the registry under "registrations"
 * and returns them; an unknown key is refused with 401.
 */
package com.ralrelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.util.UUID;

final class RegistrationEndpoints {
    private RegistrationEndpoints() {
    }

    static void register(final StandInServer server) {
        server.registry.add("registrations", new JsonArray());
        server.serve("/v10/registration/", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Reply answer(HttpExchange exchange, String body) {
                if (!"POST".equals(exchange.getRequestMethod()) || !"/v10/registration/".equals(exchange.getRequestURI().getPath())) {
                    return new StandInServer.Reply(404, error(404, "Not found"));
                }
                String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
                if (apiKey == null || !server.registry.getAsJsonArray("sdkApiKeys").contains(new JsonPrimitive(apiKey))) {
                    return new StandInServer.Reply(401, error(401, "Unknown API key"));
                }
                JsonObject properties = new JsonObject();
                properties.addProperty("userId", UUID.randomUUID().toString());
                properties.addProperty("applicationInstanceIdentifier", UUID.randomUUID().toString());
                properties.addProperty("receiverUUID", UUID.randomUUID().toString());
                JsonObject registration = properties.deepCopy();
                registration.addProperty("apiKey", apiKey);
                server.registry.getAsJsonArray("registrations").add(registration);
                return new StandInServer.Reply(200, properties);
            }
        });
    }

    /** The error body the SDK's error parser reads. */
    static JsonObject error(int code, String reason) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("reason", reason);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }
}
