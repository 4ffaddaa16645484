package com.pridezo.features.ping.models;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Gson writes and reads this by field name, so uuid and playerName are the wire format.
 */
@Environment(EnvType.CLIENT)
public class PingAuthor {
    private final UUID uuid;
    private final String playerName;

    public PingAuthor(UUID uuid, String playerName) {
        this.uuid = uuid;
        this.playerName = playerName;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPlayerName() {
        return playerName;
    }
}
