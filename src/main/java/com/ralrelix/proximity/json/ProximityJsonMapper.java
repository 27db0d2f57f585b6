/*
 * Static front to one shared JsonMapper, so callers handle a ProximityException rather than Gson's
 * exception type.
 */
package com.ralrelix.proximity.json;

import com.google.gson.JsonParseException;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;

/**
 * Reads JSON for the proximity code; a body that is not valid JSON for the type becomes a
 * ProximityException with PROXIMITY_INTERNAL_JSON_PARSE_ERROR.
 */
public final class ProximityJsonMapper {
    private static final JsonMapper mapper = new JsonMapper();

    private ProximityJsonMapper() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Only JsonParseException is converted; any other runtime exception from readValue
            // passes through unchanged.
            return mapper.readValue(json, type);
        } catch (JsonParseException e) {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR, e.getMessage(), e);
        }
    }
}
