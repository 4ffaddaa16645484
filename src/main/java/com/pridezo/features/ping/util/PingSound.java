/*
 * Plays a sound from the local player at volume 1 and pitch 1, queued on the client thread, and
 * does nothing when field_1687 or the player is null or ping sounds are disabled.
 */
package com.pridezo.features.ping.util;

import com.pridezo.config.ConfigCache;
import com.pridezo.utils.McUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3414;

@Environment(EnvType.CLIENT)
public class PingSound {
    public static void playSound(class_3414 soundEvent) {
        class_310 minecraft = McUtils.getClient();
        class_1657 player = minecraft.field_1724;
        if (minecraft.field_1687 == null || player == null || !ConfigCache.pingSoundEnabled) {
            return;
        }
        minecraft.execute(() -> player.method_5783(soundEvent, 1f, 1f));
    }
}
