/*
 * Stand-in server endpoints for the SDK's sighting pipeline (part of the stand-in server, see
 * StandInServer): transmitter resolution from the registry's "transmitters", and the uploads of
 * proximity and iBeacon sightings, kept in the registry under "sightings" and "ibeaconSightings".
 */
package com.ralrelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class SightingEndpoints {
    private SightingEndpoints() {
    }

    static void register(final StandInServer server) {
        final JsonObject registry = server.registry;
        registry.add("sightings", new JsonArray());
        registry.add("ibeaconSightings", new JsonArray());

        // GET /v10/transmitters/<frame>: the frame is packet version (1 byte), payload (8 bytes) and
        // masked data (battery level, temperature as a signed byte), in hex.
        server.serve("/v10/transmitters/", (exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            String frame = path.substring(path.lastIndexOf('/') + 1);
            JsonObject transmitter = transmitter(registry, frame);
            if (transmitter == null) {
                return new StandInServer.Reply(404, "{\"reason\":\"unknown transmitter\"}");
            }
            JsonObject resolved = new JsonObject();
            resolved.add("identifier", transmitter.get("identifier"));
            resolved.add("name", transmitter.get("name"));
            resolved.addProperty("battery", Integer.parseInt(frame.substring(18, 20), 16));
            resolved.addProperty("temperature", (byte) Integer.parseInt(frame.substring(20, 22), 16));
            return new StandInServer.Reply(200, resolved);
        });

        // POST /v10/sightings: each sighting is stored with the identifier its payload resolves to.
        server.serve("/v10/sightings", (exchange, body) -> {
            JsonArray sightings = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("sightings");
            for (JsonElement element : sightings) {
                JsonObject sighting = element.getAsJsonObject();
                JsonObject transmitter = transmitter(registry, sighting.get("payload").getAsString());
                sighting.add("identifier", transmitter == null ? null : transmitter.get("identifier"));
                registry.getAsJsonArray("sightings").add(sighting);
            }
            return accepted(sightings.size());
        });

        server.serve("/v10/ibeacon/sightings", (exchange, body) -> {
            JsonArray sightings = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("ibeacon_sightings");
            registry.getAsJsonArray("ibeaconSightings").addAll(sightings);
            return accepted(sightings.size());
        });
    }

    private static JsonObject transmitter(JsonObject registry, String frame) {
        for (JsonElement element : registry.getAsJsonArray("transmitters")) {
            JsonObject transmitter = element.getAsJsonObject();
            if (frame.length() == 22 && frame.substring(2, 18).equalsIgnoreCase(transmitter.get("payload").getAsString())) {
                return transmitter;
            }
        }
        return null;
    }

    private static StandInServer.Reply accepted(int count) {
        JsonObject reply = new JsonObject();
        reply.addProperty("accepted", count);
        return new StandInServer.Reply(200, reply);
    }
}
