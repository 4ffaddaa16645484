/*
 * Checks the Json builder. Strings with characters that need escaping must come back unchanged
 * through Gson's parser. Each put variant has its own rule for null and empty values, and build()
 * returns the builder's live object.
 */
package com.pridezo.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonTest {
    @Test
    void valuesWithQuotesBackslashesAndNewlinesSurviveTheRoundTrip() {
        // A quote, a backslash, a newline and a closing brace, each of which breaks JSON if not
        // escaped.
        String nasty = "a\"b\\c\nd}";
        String json = Json.object().put("name", nasty).put("list", Json.arrayOfStrings(List.of(nasty, "x"))).toJson();
        JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(nasty, parsed.get("name").getAsString());
        assertEquals(nasty, parsed.getAsJsonArray("list").get(0).getAsString());
        // The size of 2 shows the escaped string neither split nor merged array elements.
        assertEquals(2, parsed.getAsJsonArray("list").size());
    }

    @Test
    void nullAndEmptyValuesAreWrittenOrLeftOutAsEachPutSays() {
        JsonArray empty = new JsonArray();
        JsonArray one = Json.arrayOfStrings(List.of("a"));
        // put writes null as JSON null, and putIfNotNull skips null. putIfNotEmpty skips both a
        // null and an empty array. Putting "n" twice keeps the second value.
        Json.Builder builder = Json.object()
                .put("plain", (String) null)
                .putIfNotNull("skipped", null)
                .putIfNotNull("kept", "v")
                .putIfNotEmpty("noArray", null)
                .putIfNotEmpty("emptyArray", empty)
                .putIfNotEmpty("array", one)
                .put("n", 1).put("n", 2)
                .put("flag", true);
        JsonObject obj = builder.build();
        assertTrue(obj.get("plain").isJsonNull());
        assertFalse(obj.has("skipped"));
        assertEquals("v", obj.get("kept").getAsString());
        assertFalse(obj.has("noArray"));
        assertFalse(obj.has("emptyArray"));
        assertEquals(one, obj.get("array"));
        assertEquals(2, obj.get("n").getAsInt());
        // build() hands out the builder's own object: later puts show in it.
        builder.put("late", "x");
        assertSame(obj, builder.build());
        assertTrue(obj.has("late"));
    }
}
