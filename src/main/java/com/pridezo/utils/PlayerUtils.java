package com.pridezo.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3414;

@Environment(EnvType.CLIENT)
public class PlayerUtils {

    /**
     * sendMessage sends a message to the local player.
     *
     * @param message need to be sent
     */
    public static void sendMessage(class_2561 message) {

        // Nothing is sent while field_1724 is null, so calling this before it is set is a no-op.
        if (class_310.method_1551().field_1724 != null) {
            class_310.method_1551().field_1724.method_43496(message);
        }
    }

    /**
     * Plays the sound to the local player on the client thread; without a player nothing plays.
     */
    public static void playSound(class_3414 soundEvent) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player != null) {
            class_310.method_1551().execute(() -> player.method_5783(soundEvent, 1f, 1f));
        }
    }
}
