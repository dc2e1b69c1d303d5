package com.ixtatec.assistant;

import com.google.gson.Gson;

/**
 * JSON to beans and back; the field names are the JSON keys. Null or bad input gives null.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.warn("JsonParser", "bad json for " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
