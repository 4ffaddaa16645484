/*
 * Checks ColorUtils' reading of hex colours, both into float RGBA shares and into a packed int
 * with full alpha. Also checks its translation of '&' codes into a list of styled text parts.
 */
package com.pridezo.utils;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ColorUtilsTest {
    @Test
    void hexGivesRgbaSharesWithOpaqueAlphaUnlessEightDigits() {
        // With six digits alpha defaults to 1, and 0x80 gives a green share of 128/255.
        assertArrayEquals(new float[]{1f, 128 / 255f, 0f, 1f}, ColorUtils.hexToRgba("#FF8000"));
        assertArrayEquals(new float[]{0x11 / 255f, 0x22 / 255f, 0x33 / 255f, 0x44 / 255f}, ColorUtils.hexToRgba("11223344"));
        assertArrayEquals(new float[]{1f, 1f, 1f, 1f}, ColorUtils.hexToRgba("#FFFFFFFF"));
        // Three digits fail the length check with IllegalArgumentException, while six non-hex
        // digits pass it and fail only when parsed.
        assertThrows(IllegalArgumentException.class, () -> ColorUtils.hexToRgba("#FFF"));
        assertThrows(NumberFormatException.class, () -> ColorUtils.hexToRgba("#GG0000"));
    }

    @Test
    void minecraftColorForcesFullAlpha() {
        assertEquals(0xFF00FF00, ColorUtils.hexToMinecraftColor("#00FF00"));
        // With eight digits the given alpha byte 7F is replaced by FF, giving 0xFF123456.
        assertEquals(0xFF123456, ColorUtils.hexToMinecraftColor("7F123456"));
        // An eight-digit value whose first digit is 8 or above is expected to throw
        // NumberFormatException rather than be forced opaque.
        assertThrows(NumberFormatException.class, () -> ColorUtils.hexToMinecraftColor("80123456"));
    }

    /** Each part as text|rgb|bold (rgb -1: the default white). */
    private static List<String> parts(String coded) {
        // Reads the root component's siblings; an rgb of -1 prints as ffffffff through
        // toHexString.
        return ((class_5250) ColorUtils.parseColorCodes(coded)).method_10855().stream()
                .map(t -> t.getString() + "|" + Integer.toHexString(t.method_10866().standin$rgb()) + "|" + t.method_10866().standin$bold())
                .toList();
    }

    @Test
    void ampersandCodesColourAndBoldTheTextThatFollows() {
        // &c makes the text red (ff5555), and &l adds bold while keeping red. &6 switches to gold
        // with bold still on. &r resets both colour and bold.
        assertEquals(List.of("Red |ff5555|false", "Bold|ff5555|true", "Gold|ffaa00|true", " plain|ffffffff|false"),
                parts("&cRed &lBold&6Gold&r plain"));
        // unknown and upper-case codes are dropped with their '&'; a trailing '&' stays
        assertEquals(List.of("a|ffffffff|false", "b|ffffffff|false", "c&|ffffffff|false"), parts("a&zb&Cc&"));
        // Codes with no text after them produce no parts, so the whole string is empty.
        assertEquals("", ColorUtils.parseColorCodes("&a&l").getString());
    }
}
