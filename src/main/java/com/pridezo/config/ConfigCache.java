package com.pridezo.config;

import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.models.PingType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Static copies of ping settings, filled in by
 * {@link ModConfig#validatePostLoad()}.
 *
 * <p>Read access directly; never write outside of {@link ModConfig}.
 */
@Environment(EnvType.CLIENT)
public class ConfigCache {
    /**
     * Until validatePostLoad first runs, these keep Java defaults: 0, false, or null.
     * pingFeedEnabled is a boxed Boolean and is null until then.
     */
    public static int pingWheelHoldDelay;
    public static PingType defaultWheelPing;
    public static Boolean pingFeedEnabled;
    public static int pingMarkerSize;
    public static boolean pingSoundEnabled;
    public static boolean pingSystemEnabled;
    public static PingAuth pingAuthMode;
    public static boolean pingPartyFeedEnabled;
    public static boolean offScreenPingEnabled;
    public static int maxActivePings;
    public static int pingDuration;
}
