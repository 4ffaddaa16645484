/*
 * Builds JSON request bodies fluently: object() starts a Builder that collects properties into one
 * JsonObject, which build() returns or toJson() serializes, and arrayOfStrings makes string arrays
 * for putIfNotEmpty or put.
 */
package com.pridezo.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared JSON-building helpers for server request bodies.
 *
 * <p>Building through Gson's {@link JsonObject} escapes every value correctly, including
 * values containing {@code "}, {@code \}, or newlines.
 */
@Environment(EnvType.CLIENT)
public final class Json {

    private Json() {}

    public static Builder object() {
        return new Builder();
    }

    /** Builds a {@link JsonArray} of string elements, escaping each one. */
    public static JsonArray arrayOfStrings(Iterable<String> strings) {
        JsonArray array = new JsonArray();
        for (String s : strings) array.add(s);
        return array;
    }

    @Environment(EnvType.CLIENT)
    public static final class Builder {
        /**
         * Each Builder owns one JsonObject; build() returns that same instance, so puts made after
         * build() still change the returned object.
         */
        private final JsonObject obj = new JsonObject();

        /**
         * A null value is stored as JSON null, so the key still appears; putIfNotNull leaves the
         * key out instead. Repeating a key replaces the earlier value.
         */
        public Builder put(String key, String value) {
            obj.addProperty(key, value);
            return this;
        }

        public Builder put(String key, Number value) {
            obj.addProperty(key, value);
            return this;
        }

        public Builder put(String key, Boolean value) {
            obj.addProperty(key, value);
            return this;
        }

        public Builder put(String key, JsonElement value) {
            obj.add(key, value);
            return this;
        }

        public Builder putIfNotNull(String key, String value) {
            if (value != null) obj.addProperty(key, value);
            return this;
        }

        public Builder putIfNotEmpty(String key, JsonArray value) {
            // Null and empty arrays both leave the key out; for example, arrayOfStrings over an
            // empty list adds nothing.
            if (value != null && !value.isEmpty()) obj.add(key, value);
            return this;
        }

        public JsonObject build() {
            return obj;
        }

        public String toJson() {
            // Compact output with no pretty-printing, ready for a request body.
            return obj.toString();
        }
    }
}
