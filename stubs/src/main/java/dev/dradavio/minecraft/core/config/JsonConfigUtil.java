package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Replacement of the core library's JSON readers: a null object, a missing key or a value of the
 * wrong type gives null or the fallback.
 */
public final class JsonConfigUtil {
    private JsonConfigUtil() {
    }

    public static JsonObject object(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    public static boolean bool(JsonObject json, String key, boolean fallback) {
        JsonPrimitive value = primitive(json, key);
        return value != null && value.isBoolean() ? value.getAsBoolean() : fallback;
    }

    public static String string(JsonObject json, String key, String fallback) {
        JsonPrimitive value = primitive(json, key);
        return value != null && value.isString() ? value.getAsString() : fallback;
    }

    private static JsonPrimitive primitive(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
    }
}
