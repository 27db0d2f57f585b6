/*
 * Stand-in for the content search and events servers the SDK calls (part of the stand-in server, see
 * StandInServer): content search answers with the communications the registry holds for the posted
 * place event's place and event type; events decodes the posted breadcrumb payloads with the sender's
 * app instance id, as the SDK's PayloadEncoder encodes them, and keeps them under "events" in the
 * registry.
 */
package com.ralrelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrelix.internal.util.AesCipher;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class ContentEndpoints {
    private ContentEndpoints() {
    }

    static void register(final StandInServer server) {
        server.registry.add("events", new JsonArray());
        server.serve("/v4/content/search", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Reply answer(HttpExchange exchange, String body) {
                JsonObject event = JsonParser.parseString(body).getAsJsonObject();
                JsonArray found = new JsonArray();
                for (JsonElement element : server.registry.getAsJsonArray("communications")) {
                    JsonObject communication = element.getAsJsonObject();
                    if (communication.get("placeUuid").equals(event.get("placeUuid"))
                            && communication.get("eventType").equals(event.get("eventType"))) {
                        JsonObject descriptor = communication.deepCopy();
                        descriptor.remove("placeUuid");
                        descriptor.remove("eventType");
                        found.add(descriptor);
                    }
                }
                return new StandInServer.Reply(200, found);
            }
        });
        server.serve("/v11/events", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Reply answer(HttpExchange exchange, String body) throws Exception {
                String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                String appInstance = userAgent.substring(userAgent.indexOf("app-instance/") + "app-instance/".length());
                AesCipher cipher = new AesCipher(appInstance);
                for (JsonElement payload : JsonParser.parseString(body).getAsJsonArray()) {
                    byte[] json = cipher.decrypt(Base64.getDecoder().decode(payload.getAsString()));
                    JsonObject stored = new JsonObject();
                    stored.addProperty("appInstance", appInstance);
                    stored.add("fix", JsonParser.parseString(new String(json, StandardCharsets.UTF_8)));
                    server.registry.getAsJsonArray("events").add(stored);
                }
                return new StandInServer.Reply(200, "");
            }
        });
    }
}
