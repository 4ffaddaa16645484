/*
 * Sends prefixed chat lines to the local player: text with & color codes gets a prefix and the
 * LogType color, is parsed, and is shown through a task passed to the client's execute. ERROR
 * messages can be dropped by a config switch, and nothing is queued when no player exists at call
 * time.
 */
package com.pridezo.utils.logger;

import com.pridezo.config.ModConfig;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.McUtils;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class ClientLogger {

    /**
     * Only ERROR can be suppressed; if reading the config throws, the message is shown rather than
     * lost.
     */
    private static boolean isSuppressed(LogType logType) {
        if (logType != LogType.ERROR) return false;
        try {
            ModConfig config =
                    AutoConfig.getConfigHolder(ModConfig.class).getConfig();
            return config.isSuppressErrorMessages();
        } catch (Exception e) {
            return false;
        }
    }

    public static void sendClientMessageWithColorCodes(String message, LogType logType) {
        if (isSuppressed(logType)) return;
        // For example, "Saved" with SUCCESS becomes the PRIDEZO prefix, then &a, then Saved,
        // before the color codes are parsed.
        String formattedMessage = LogType.getPrefix() + logType.getColor() + message;
        if (McUtils.getPlayer() != null) {
            McUtils.getClient()
                    .execute(() -> McUtils.getPlayer().method_7353(ColorUtils.parseColorCodes(formattedMessage), false));
        }
    }

    /**
     * The caller supplies the whole prefix, for example from LogType.getCustomPrefix or
     * getPingPrefix; the suppression rule still applies.
     */
    public static void sendClientMessageWithColorCodes(String message, LogType logType, String prefix) {
        if (isSuppressed(logType)) return;
        String formattedMessage = prefix + logType.getColor() + message;
        if (McUtils.getPlayer() != null) {
            McUtils.getClient()
                    .execute(() -> McUtils.getPlayer().method_7353(ColorUtils.parseColorCodes(formattedMessage), false));
        }
    }

    /**
     * Takes a ready-built component, so no suppression check applies and the component is not run
     * through color-code parsing; only the prefix is.
     */
    public static void sendClientMessage(class_2561 message) {
        String formattedMessage = LogType.getPrefix();
        if (McUtils.getPlayer() != null) {
            McUtils.getClient()
                    .execute(() ->
                            McUtils.getPlayer()
                                    .method_7353(
                                            ColorUtils.parseColorCodes(formattedMessage)
                                                    .method_27661()
                                                    .method_10852(message),
                                            false));
        }
    }
}
