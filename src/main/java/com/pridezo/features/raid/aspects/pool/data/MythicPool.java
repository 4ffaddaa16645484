/*
 * Immutable snapshot of which aspect names each raid key offers, plus the latest update stamp seen
 * at load.
 */
package com.pridezo.features.raid.aspects.pool.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record MythicPool(Map<String, List<String>> aspectsByRaid, String updatedAt) {

    /**
     * An unknown key gives an empty list, never null.
     */
    public List<String> forRaid(String raidKey) {
        return aspectsByRaid.getOrDefault(raidKey, Collections.emptyList());
    }

}
