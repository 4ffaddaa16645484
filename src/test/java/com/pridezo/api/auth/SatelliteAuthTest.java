/*
 * Checks the token cache kept by SatelliteAuth: what parseAndCache stores and returns, when
 * freshCached hands it back, and that minting needs a session.
 */
package com.pridezo.api.auth;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.http.ApiResponse;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SatelliteAuthTest {
    /**
     * Builds a 201 mint reply whose expiresAt is an ISO-8601 instant secondsLeft seconds from now,
     * e.g. 130 gives a token two minutes and ten seconds from expiry.
     */
    private static ApiResponse minted(String token, long secondsLeft) {
        String expiresAt = Instant.ofEpochMilli(System.currentTimeMillis() + secondsLeft * 1000).toString();
        return new ApiResponse(201, "{\"data\":{\"token\":\"" + token + "\",\"expiresAt\":\"" + expiresAt + "\"}}");
    }

    @Test
    void aCachedTokenIsReusedOnlyWithMoreThanTwoMinutesLeft() {
        // The cache is static and outlives each test, so it is emptied first.
        SatelliteAuth.invalidate();
        assertNull(SatelliteAuth.freshCached());
        assertEquals("a", SatelliteAuth.parseAndCache(minted("a", 130)).jwt());
        assertEquals("a", SatelliteAuth.freshCached().jwt());
        // Failed, empty or unparsable mints return null and keep the cached token.
        assertNull(SatelliteAuth.parseAndCache(new ApiResponse(500, "{\"code\":\"X\"}")));
        assertNull(SatelliteAuth.parseAndCache(new ApiResponse(201, "{\"data\":null}")));
        assertNull(SatelliteAuth.parseAndCache(new ApiResponse(201, "{\"data\":{\"token\":\"b\",\"expiresAt\":\"tomorrow\"}}")));
        assertEquals("a", SatelliteAuth.freshCached().jwt());
        // 110 s left is inside the 120 s margin: cached, but not reused.
        assertEquals("c", SatelliteAuth.parseAndCache(minted("c", 110)).jwt());
        assertNull(SatelliteAuth.freshCached());
        SatelliteAuth.parseAndCache(minted("d", 600));
        SatelliteAuth.invalidate();
        assertNull(SatelliteAuth.freshCached());
    }

    @Test
    void mintingWithoutASessionFailsWithoutARequest() {
        // resetAuthState leaves no session token, so mint fails at once and its future is already
        // completed exceptionally when checked.
        PrideZoInitService.resetAuthState();
        assertTrue(SatelliteAuth.mint().future().isCompletedExceptionally());
    }
}
