/*
 * Pairs each message level with an & color code and builds chat prefixes: a PrefixGenerator badge,
 * then a gray separator, then a reset to white.
 */
package com.pridezo.utils.logger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum LogType {
    INFO("&7"),
    WARNING("&6"),
    ERROR("&c"),
    SUCCESS("&a");

    private final String colorCode;

    LogType(String colorCode) {
        this.colorCode = colorCode;
    }

    public static String getPrefix() {
        PrefixGenerator generator = new PrefixGenerator();
        // The trailing &f makes the text after the prefix white unless a level color follows, as
        // ClientLogger adds.
        return generator.getCustomPrefix("PRIDEZO", "&3", "&f") + " &7››" + " &f";
    }

    public static String getCustomPrefix(String prefix, String color) {
        PrefixGenerator generator = new PrefixGenerator();
        return generator.getCustomPrefix(prefix, color, "&f") + " &7››" + " &f";
    }

    public static String getPingPrefix() {
        PrefixGenerator generator = new PrefixGenerator();
        return generator.getCustomPrefix("PING", "&4", "&f") + " &7››" + " &f";
    }

    public String getColor() {
        return colorCode;
    }
}
