/*
 * Stand-in server endpoints that the app's own networking calls (part of the stand-in server, see
 * StandInServer): the beacon manager's sign-in (token, token info), its applications API and the beacon
 * configuration API (LoginService, ApplicationApi, BeaconManagerService). Answers come from the registry's
 * users, organizations, applications and beacons and from the request:
 * - a firmware image's CRC is the CRC-32 of its decoded bytes, as 8 upper-case hex digits; a beacon's
 *   firmware list holds its rounds in order, the last being the desired firmware;
 * - an update status is recorded in the registry's "updateStatuses"; the action answered is "success"
 *   when the status (or every secure update result) is "success" or "done", else "failed".
 * Issued tokens are kept in the registry's "tokens" (token -> user name); an application's API key is an
 * SDK API key (registry "sdkApiKeys") too.
 */
package com.ralrelix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

final class AppEndpoints {
    private static final Pattern BEACON_PATH = Pattern.compile(
            "/api/mbr/v1/transmitters/(secureconfig/)?(?:organization/([^/]+)/)?(configuration|firmware)/([^/]+)");

    private AppEndpoints() {
    }

    static void register(final StandInServer server) {
        final JsonObject registry = server.registry;
        registry.add("tokens", new JsonObject());
        registry.add("updateStatuses", new JsonArray());

        server.serve("/login/gimbal_beacon_manager/token", (exchange, body) -> {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject user = find(registry, "users", "username", string(request, "username"));
            if (user == null || !"password".equals(string(request, "grant_type"))
                    || !string(user, "password").equals(string(request, "password"))) {
                return new StandInServer.Reply(401, error("invalid_grant"));
            }
            // Issued tokens stay valid for the life of the registry, whatever the expires_in of
            // 7200 in the answer says; the refresh token is never stored, so nothing here can
            // exchange it for a new access token.
            String token = UUID.randomUUID().toString();
            registry.getAsJsonObject("tokens").addProperty(token, string(user, "username"));
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("refresh_token", UUID.randomUUID().toString());
            answer.addProperty("token_type", "bearer");
            answer.addProperty("expires_in", 7200);
            return new StandInServer.Reply(200, answer);
        });

        server.serve("/login/gimbal_beacon_manager/token/info", (exchange, body) -> {
            JsonObject user = userOf(registry, query(exchange).get("access_token"));
            if (user == null) {
                return new StandInServer.Reply(401, error("invalid_token"));
            }
            JsonArray organizations = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("organizations")) {
                organizations.add(find(registry, "organizations", "id", id.getAsString()));
            }
            JsonObject answer = new JsonObject();
            answer.add("organizations", organizations);
            return new StandInServer.Reply(200, answer);
        });

        server.serve("/api/v2/applications", (exchange, body) -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject user = authorization == null || !authorization.startsWith("Token token=") ? null
                    : userOf(registry, authorization.substring("Token token=".length()));
            if (user == null) {
                return new StandInServer.Reply(401, error("invalid_token"));
            }
            String username = string(user, "username");
            String id = exchange.getRequestURI().getPath().replaceFirst("^/api/v2/applications/?", "");
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonObject application = JsonParser.parseString(body).getAsJsonObject();
                application.addProperty("id", UUID.randomUUID().toString());
                application.addProperty("user", username);
                application.addProperty("api_key", UUID.randomUUID().toString().replace("-", ""));
                registry.getAsJsonArray("applications").add(application);
                // the SDK registers with an application's key
                registry.getAsJsonArray("sdkApiKeys").add(application.get("api_key"));
                return new StandInServer.Reply(201, application);
            }
            JsonArray owned = new JsonArray();
            for (JsonElement application : registry.getAsJsonArray("applications")) {
                if (username.equals(string(application.getAsJsonObject(), "user"))) {
                    if (id.equals(string(application.getAsJsonObject(), "id"))) {
                        return new StandInServer.Reply(200, application);
                    }
                    owned.add(application);
                }
            }
            return id.isEmpty() ? new StandInServer.Reply(200, owned) : new StandInServer.Reply(404, error("not_found"));
        });

        server.serve("/api/mbr/v1/transmitters/", (exchange, body) -> {
            Matcher path = BEACON_PATH.matcher(exchange.getRequestURI().getPath());
            Map<String, String> query = query(exchange);
            JsonObject user = userOf(registry, query.get("access_token"));
            if (!path.matches() || user == null) {
                return new StandInServer.Reply(user == null ? 401 : 404, error(user == null ? "invalid_token" : "not_found"));
            }
            boolean secure = path.group(1) != null;
            String organization = path.group(2);
            JsonObject beacon = find(registry, "beacons", "mac", path.group(4));
            if (beacon == null || !memberOf(user, string(beacon, "organization"))
                    || organization != null && !organization.equals(string(beacon, "organization"))) {
                return new StandInServer.Reply(404, error("unknown_beacon"));
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                return updateStatus(registry, beacon, secure, JsonParser.parseString(body).getAsJsonObject());
            }
            if ("firmware".equals(path.group(3))) {
                return firmware(beacon, query.get("firmware_crc"));
            }
            return configuration(beacon, secure, query);
        });
    }

    /** Desired configuration of the beacon against the current state the query reports. */
    private static StandInServer.Reply configuration(JsonObject beacon, boolean secure, Map<String, String> query) {
        JsonObject configuration = beacon.getAsJsonObject("configuration");
        JsonArray rounds = beacon.getAsJsonArray("firmware");
        JsonObject desired = rounds.get(rounds.size() - 1).getAsJsonObject();
        int current = round(rounds, query.get("firmware_crc"));
        JsonObject answer = new JsonObject();
        answer.addProperty("mac", string(beacon, "mac"));
        answer.addProperty("name", string(beacon, "name"));
        answer.addProperty("identifier", string(beacon, "identifier"));
        answer.addProperty("hardware_type", string(beacon, "hardware_type"));
        answer.addProperty("configuration_id", configuration.get("id").getAsLong());
        answer.addProperty("configuration_label", string(configuration, "label"));
        answer.addProperty("current_bootloader_crc", query.get("bootloader_crc"));
        answer.addProperty("desired_bootloader_crc", string(beacon, "bootloader_crc"));
        answer.addProperty("current_firmware_crc", query.get("firmware_crc"));
        answer.addProperty("desired_firmware_crc", crc(desired));
        answer.addProperty("current_firmware_version_label", current < 0 ? "None" : string(rounds.get(current).getAsJsonObject(), "label"));
        answer.addProperty("desired_firmware_version_label", string(desired, "label"));
        answer.addProperty("current_beacon_mode_label", string(beacon, "mode"));
        answer.addProperty("desired_beacon_mode_label", string(configuration, "mode"));
        answer.addProperty("software_upgrade_needed", "1".equals(query.get("empty_app_firmware")) || current != rounds.size() - 1);
        JsonArray options = configuration.getAsJsonArray("options").deepCopy();
        if (secure) {
            for (JsonElement option : options) {
                JsonElement label = option.getAsJsonObject().get("value_label");
                if (!label.isJsonArray()) {
                    JsonArray labels = new JsonArray();
                    labels.add(label);
                    option.getAsJsonObject().add("value_label", labels);
                }
            }
            answer.addProperty("visibility", string(beacon, "visibility"));
            answer.add("securedata", configuration.get("securedata"));
        }
        answer.add("options", options);
        return new StandInServer.Reply(200, answer);
    }

    /** The round after the one the beacon runs (the first when it runs none of them). */
    private static StandInServer.Reply firmware(JsonObject beacon, String firmwareCrc) {
        JsonArray rounds = beacon.getAsJsonArray("firmware");
        int next = round(rounds, firmwareCrc) + 1;
        if (next >= rounds.size()) {
            return new StandInServer.Reply(404, error("no_update"));
        }
        JsonObject image = rounds.get(next).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("firmware", string(image, "image"));
        answer.addProperty("label", string(image, "label"));
        answer.addProperty("crc", crc(image));
        answer.addProperty("type", "application");
        answer.addProperty("target_mac", string(beacon, "mac"));
        answer.addProperty("updates_complete", next == rounds.size() - 1);
        return new StandInServer.Reply(200, answer);
    }

    private static StandInServer.Reply updateStatus(JsonObject registry, JsonObject beacon, boolean secure, JsonObject status) {
        registry.getAsJsonArray("updateStatuses").add(status);
        boolean success = status.get("configuration_id").getAsLong() == beacon.getAsJsonObject("configuration").get("id").getAsLong();
        JsonArray results = new JsonArray();
        if (secure) {
            results = status.getAsJsonArray("secure_update_result");
            success &= results.size() == beacon.getAsJsonObject("configuration").getAsJsonArray("securedata").size();
        } else {
            results.add(status.get("status"));
        }
        for (JsonElement result : results) {
            String value = result.isJsonNull() ? null : result.getAsString();
            success &= "success".equals(value) || "done".equals(value);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("action", success ? "success" : "failed");
        return new StandInServer.Reply(200, answer);
    }

    /** Index of the firmware round whose CRC the beacon reports, or -1. */
    private static int round(JsonArray rounds, String firmwareCrc) {
        for (int i = 0; i < rounds.size(); i++) {
            if (crc(rounds.get(i).getAsJsonObject()).equalsIgnoreCase(firmwareCrc)) {
                return i;
            }
        }
        return -1;
    }

    private static String crc(JsonObject image) {
        CRC32 crc = new CRC32();
        crc.update(Base64.getDecoder().decode(string(image, "image")));
        return String.format("%08X", crc.getValue());
    }

    private static JsonObject userOf(JsonObject registry, String token) {
        JsonElement username = token == null ? null : registry.getAsJsonObject("tokens").get(token);
        return username == null ? null : find(registry, "users", "username", username.getAsString());
    }

    private static boolean memberOf(JsonObject user, String organization) {
        for (JsonElement id : user.getAsJsonArray("organizations")) {
            if (id.getAsString().equals(organization)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonObject registry, String list, String key, String value) {
        for (JsonElement entry : registry.getAsJsonArray(list)) {
            if (entry.getAsJsonObject().has(key) && string(entry.getAsJsonObject(), key).equalsIgnoreCase(String.valueOf(value))) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return query;
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }
}
