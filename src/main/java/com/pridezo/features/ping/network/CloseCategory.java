package com.pridezo.features.ping.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Four-way close category. User intent wins over the wire.
 */
@Environment(EnvType.CLIENT)
public enum CloseCategory {
    LOCAL_INTENTIONAL,
    AUTH_EXPIRED,
    GOING_AWAY,
    ABNORMAL
}
