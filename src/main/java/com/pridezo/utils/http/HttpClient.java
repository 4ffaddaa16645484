package com.pridezo.utils.http;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Sends one API request and completes with its status and body, whatever the status; it completes
 * exceptionally only when no response came.
 */
@Environment(EnvType.CLIENT)
public class HttpClient {
    /** The response header on which the server hands out a rotated session token. */
    private static final String SESSION_TOKEN_HEADER = "X-Session-Token";

    /** One JDK client is shared by every instance. */
    private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newHttpClient();

    private static volatile Consumer<String> sessionTokenListener = token -> {};

    /**
     * The listener receives each session token the server sends back, before the response reaches
     * the caller.
     */
    public static void onSessionToken(Consumer<String> listener) {
        sessionTokenListener = listener;
    }

    /**
     * A null body sends none; any other body is sent as JSON. The trailing arguments are header
     * name/value pairs, e.g. "Authorization", "Bearer ...".
     */
    public Observable<ApiResponse> exchange(String method, String url, String body, String... headerNameValuePairs) {
        HttpRequest request;
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                    .method(method, body == null
                            ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(body));
            if (body != null) builder.header("Content-Type", "application/json");
            for (int i = 0; i + 1 < headerNameValuePairs.length; i += 2) {
                builder.header(headerNameValuePairs[i], headerNameValuePairs[i + 1]);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // A request that cannot be built gets no response, like a failed connection.
            return new Observable<>(CompletableFuture.failedFuture(e));
        }

        return new Observable<>(CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    response.headers().firstValue(SESSION_TOKEN_HEADER).ifPresent(sessionTokenListener);
                    return new ApiResponse(response.statusCode(), response.body());
                }));
    }
}
