/*
 * Wraps Gson to map objects to and from JSON. A single static Gson serves every instance, since
 * JsonMapper keeps no state of its own.
 */
package com.ralrelix.internal.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Maps objects to and from JSON with Gson, field by field.
 */
public class JsonMapper {
    static final Gson gson = new Gson();

    public JsonMapper() {
    }

    public String writeValueAsString(Object value) {
        return gson.toJson(value);
    }

    public <T> T readValue(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * A readable form for logs; a positive indent pretty-prints it.
     */
    public static String toString(Object value, int indent) {
        // Any positive indent gives the same pretty layout from a new Gson built on each call;
        // zero or less gives compact one-line JSON.
        return indent > 0 ? new GsonBuilder().setPrettyPrinting().create().toJson(value) : gson.toJson(value);
    }
}
