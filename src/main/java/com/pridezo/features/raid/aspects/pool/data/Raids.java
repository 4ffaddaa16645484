/*
 * Fixed list of known raids, each a short key with its display name, in the order other code
 * iterates them.
 */
package com.pridezo.features.raid.aspects.pool.data;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class Raids {

    private Raids() {}

    @Environment(EnvType.CLIENT)
    public record RaidConfig(String key, String fullName) {}

    public static final List<RaidConfig> RAIDS = List.of(
            new RaidConfig("notg", "Nest of the Grootslang"),
            new RaidConfig("nol", "Nexus of Light"),
            new RaidConfig("tcc", "The Canyon Colossus"),
            new RaidConfig("tna", "The Nameless Anomaly"),
            new RaidConfig("wtp", "Wartorn Palace")
    );

    public static List<String> keys() {
        return RAIDS.stream().map(RaidConfig::key).toList();
    }

    /**
     * Linear lookup by exact key; an unknown key is returned as is, so callers always get
     * printable text.
     */
    public static String fullName(String key) {
        for (RaidConfig raid : RAIDS) {
            if (raid.key().equals(key)) return raid.fullName();
        }
        return key;
    }

}
