/*
 * Maps a WebSocket close to a category; a close started locally is always LOCAL_INTENTIONAL
 * whatever its code, and any code other than going-away or auth-expired counts as ABNORMAL.
 */
package com.pridezo.features.ping.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CloseClassifier {
    private CloseClassifier() {}

    public static CloseCategory classify(int code, boolean isLocalClose) {
        if (isLocalClose) return CloseCategory.LOCAL_INTENTIONAL;
        return switch (code) {
            case WsProtocol.CLOSE_GOING_AWAY -> CloseCategory.GOING_AWAY;
            case WsProtocol.CLOSE_AUTH_EXPIRED -> CloseCategory.AUTH_EXPIRED;
            default -> CloseCategory.ABNORMAL;
        };
    }
}
