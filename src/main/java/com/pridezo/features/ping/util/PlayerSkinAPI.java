/*
 * Loads the class_8685 for a UUID at most once and caches it, taking it from the network handler's
 * entry for that UUID when one exists and otherwise from class_1068.method_4648.
 */
package com.pridezo.features.ping.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public class PlayerSkinAPI {
    /**
     * Public HashMap with no locking, and this class never removes entries, so a fallback value
     * stays cached even if an entry for that UUID appears later.
     */
    public static final Map<UUID, class_8685> playersSkinCache = new HashMap<>();

    public static void loadPlayerSkinByUUID(UUID uuid) {
        if (playersSkinCache.containsKey(uuid)) {
            return;
        }

        // Throws NullPointerException when method_1562 returns null, so this can only be called
        // while that handler exists.
        class_634 networkHandler = Objects.requireNonNull(class_310.method_1551().method_1562());
        class_640 playerListEntry = networkHandler.method_2871(uuid);

        class_8685 skin;
        if (playerListEntry != null) {
            skin = playerListEntry.method_52810();
        } else {
            skin = class_1068.method_4648(uuid);
        }

        playersSkinCache.put(uuid, skin);
    }
}
