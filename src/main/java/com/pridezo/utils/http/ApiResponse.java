package com.pridezo.utils.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Carries the raw response body plus its HTTP status from a blocking call, together with the
 * status classification and response-body parsing helpers.
 *
 * <p>The parsing helpers ({@link #dataObject()} etc.) throw if the body is not the expected
 * JSON shape. {@link #isSuccess()}/{@link #failureKind()} classify the status.
 */
@Environment(EnvType.CLIENT)
public record ApiResponse(int status, String body) {

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    /**
     * Order matters: 2xx first, then the exact 401 and 429 checks before the >= 500 range. Every
     * other status, including 1xx, 3xx and 0, falls through to CLIENT_ERROR.
     */
    public ApiFailureKind failureKind() {
        if (isSuccess()) return ApiFailureKind.OK;
        if (status == 401) return ApiFailureKind.UNAUTHORIZED;
        if (status == 429) return ApiFailureKind.RATE_LIMITED;
        if (status >= 500) return ApiFailureKind.SERVER_ERROR;
        return ApiFailureKind.CLIENT_ERROR;
    }

    /**
     * Throws when the body is not a JSON object. The data helpers let that propagate; only the
     * error helpers catch it.
     */
    public JsonObject json() {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** The {@code data} child as an object, or {@code null} when it is missing/not an object. */
    public JsonObject dataObject() {
        JsonObject root = json();
        return root.has("data") && root.get("data").isJsonObject() ? root.getAsJsonObject("data") : null;
    }

    /** The {@code data} child as an array, or {@code null} when it is missing/not an array. */
    public JsonArray dataArray() {
        JsonObject root = json();
        return root.has("data") && root.get("data").isJsonArray() ? root.getAsJsonArray("data") : null;
    }

    /** The raw {@code data} child (object/array/primitive), or {@code null} when it is missing. */
    public JsonElement dataElement() {
        JsonObject root = json();
        return root.has("data") ? root.get("data") : null;
    }

    /** Machine error code from the response body, or {@code null} if absent / not parseable. */
    public String errorCode() {
        // Catching here lets a non-JSON body such as an HTML 5xx page, or a non-string code, yield
        // null instead of breaking errorSummary().
        try {
            JsonObject root = json();
            return root.has("code") && !root.get("code").isJsonNull() ? root.get("code").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Human error message from the response body ({@code message} as a string or a list), or
     * {@code null} when the body is not a JSON error envelope (e.g. a raw 5xx page).
     */
    public String errorMessage() {
        try {
            JsonObject root = json();
            if (!root.has("message") || root.get("message").isJsonNull()) return null;
            JsonElement message = root.get("message");
            if (message.isJsonArray()) {
                List<String> parts = new ArrayList<>();
                // Elements are joined with "; ", e.g. ["a","b"] gives "a; b". A single non-string
                // element makes the catch return null for the whole message.
                for (JsonElement part : message.getAsJsonArray())
                    parts.add(part.getAsString());
                return String.join("; ", parts);
            }
            return message.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One-line failure summary for a user-facing error: the human message and/or machine code
     * from the JSON error envelope when present, otherwise the raw body (truncated, so a raw
     * HTML 5xx page can't flood the chat) - so a non-2xx response is never rendered
     * as a bare status code with no context when a body is present.
     */
    public String errorSummary() {
        String code = errorCode();
        String message = errorMessage();
        // The status always leads, e.g. 400 with code BAD and message "x" gives "400 BAD: x".
        StringBuilder sb = new StringBuilder().append(status);
        if (code != null) sb.append(' ').append(code);
        if (message != null) {
            sb.append(": ").append(message);
        } else if (code == null) {
            String raw = body == null ? "" : body.strip();
            if (!raw.isEmpty()) {
                // Keeps 500 chars plus an ellipsis, so an 800-char page contributes 501 chars
                // after the status.
                sb.append(": ").append(raw.length() > 500 ? raw.substring(0, 500) + "…" : raw);
            }
        }
        return sb.toString();
    }
}
