// Stand-in for Minecraft's font source for styles (class_11719): the font ids the mod names.
package net.minecraft;

public record class_11719(class_2960 id) {
    public static final class_11719 field_61972 = new class_11719(class_2960.method_60654("minecraft:default"));
}
