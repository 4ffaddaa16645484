package com.pridezo.utils.http;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Broad classification of a failed server call, so callers react to the same condition with
 * consistent copy regardless of which endpoint produced it.
 */
@Environment(EnvType.CLIENT)
public enum ApiFailureKind {
    OK,
    UNAUTHORIZED,
    RATE_LIMITED,
    SERVER_ERROR,
    // non-auth, non-rate-limit 4xx: a malformed request, missing/invalid field, or unknown id - neither input the player can change to fix it nor a transient infrastructure-level outage
    CLIENT_ERROR,
    /**
     * Not returned by ApiResponse.failureKind(), which only classifies a status that was actually
     * received.
     */
    TRANSPORT
}
