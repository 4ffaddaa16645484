package com.pridezo.api.auth;

import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.models.WynnUser;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.ApiResponse;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.http.Observable;
import com.pridezo.utils.json.Json;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mints short-lived <b>satellite JWTs</b> for the {@code ws} audience. Minting requires the
 * long-lived session JWT ({@code WynnUser.jwt}) at {@code POST /auth/jwt/satellite}.
 *
 * <p>The last minted token is cached in memory and reused until within a small safety margin of
 * expiry. Callers check {@link #freshCached()} first and only call {@link #mint()} when no
 * reusable cached token exists.
 */
@Environment(EnvType.CLIENT)
public final class SatelliteAuth {

    /** A minted satellite token plus its expiry (epoch millis) for freshness checks. */
    @Environment(EnvType.CLIENT)
    public record SatelliteToken(String jwt, long expiresAtEpochMs) {}

    /**
     * One client is shared by all mint calls.
     */
    private static final HttpClient http = new HttpClient();

    /** A cached token with less than this long left is not reused. */
    private static final long REUSE_MARGIN_MS = 2 * 60 * 1000L; // 120 s

    /** In-memory cache of the last minted token. */
    private static volatile SatelliteToken cached;

    private SatelliteAuth() {}

    /**
     * Returns a cached token that is still fresh enough to reuse (with {@link #REUSE_MARGIN_MS} to
     * spare), or {@code null}.
     */
    public static SatelliteToken freshCached() {
        SatelliteToken t = cached;
        // Example: a token with 90 s left returns null, since that is under the 120 s margin, so
        // the caller mints a new one.
        return t != null && t.expiresAtEpochMs() > System.currentTimeMillis() + REUSE_MARGIN_MS ? t : null;
    }

    /**
     * Mints a satellite JWT for the {@code ws} audience. The caller is responsible for caching the
     * result via {@link #parseAndCache(ApiResponse)}.
     *
     * @return an Observable that emits the ApiResponse (or fails if no session exists).
     */
    public static Observable<ApiResponse> mint() {
        WynnUser user = PrideZoInitService.getUser();
        String session = user != null ? user.getJwt() : null;
        // With no session, mint returns an already-failed Observable instead of sending a request.
        if (session == null) {
            return new Observable<>(
                    CompletableFuture.failedFuture(
                            new IllegalStateException("no session to mint a satellite JWT")));
        }
        // Requests only the ws audience.
        String body = Json.object()
                .put("audiences", Json.arrayOfStrings(List.of("ws")))
                .toJson();
        return http.exchange("POST", PrideZoClient.ENV.apiBaseUrl() + "/auth/jwt/satellite", body,
                "Authorization", "Bearer " + session);
    }

    /** Parses a successful mint response and caches it. Returns the token, or null on parse failure. */
    public static SatelliteToken parseAndCache(ApiResponse res) {
        try {
            // A failed or empty response returns null and leaves any earlier cached token in
            // place.
            if (!res.isSuccess() || res.dataObject() == null) return null;
            JsonObject d = res.dataObject();
            String jwt = d.get("token").getAsString();
            // expiresAt must be an ISO-8601 instant. Other formats, or a missing token or
            // expiresAt, throw and are caught below.
            long expMs = Instant.parse(d.get("expiresAt").getAsString()).toEpochMilli();
            SatelliteToken token = new SatelliteToken(jwt, expMs);
            // The cache is only replaced after both fields parse.
            cached = token;
            return token;
        } catch (Exception e) {
            Logger.warn("satellite mint parse failed", e);
            return null;
        }
    }

    /**
     * After this, freshCached returns null until the next successful parseAndCache.
     */
    public static void invalidate() { cached = null; }
}
