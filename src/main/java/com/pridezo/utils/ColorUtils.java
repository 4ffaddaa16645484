/*
 * Turns hex color strings into float RGBA arrays or opaque packed ints, and turns text with
 * ampersand codes into a styled component. The methods share no state, and both hex methods accept
 * an optional leading '#'.
 */
package com.pridezo.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class ColorUtils {
    public static float[] hexToRgba(String hex) {
        // Remove # if present
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        // Parse hex to int
        int color = (int) Long.parseLong(hex, 16);

        // Default alpha value
        float a = 1.0f;
        float r, g, b;

        // Length is checked after the '#' is stripped. "#FF000080" gives r 1.0, g 0.0, b 0.0 and a
        // 128/255 ≈ 0.502, and any other length throws.
        if (hex.length() == 8) { // RRGGBBAA format
            r = ((color >> 24) & 0xFF) / 255.0f;  // Red
            g = ((color >> 16) & 0xFF) / 255.0f;  // Green
            b = ((color >> 8) & 0xFF) / 255.0f;   // Blue
            a = ((color) & 0xFF) / 255.0f;       // Alpha
        } else if (hex.length() == 6) { // RRGGBB format
            r = ((color >> 16) & 0xFF) / 255.0f;
            g = ((color >> 8) & 0xFF) / 255.0f;
            b = ((color) & 0xFF) / 255.0f;
            // Alpha remains 1.0 (fully opaque)
        } else {
            throw new IllegalArgumentException("Invalid hex color format: " + hex);
        }

        return new float[]{r, g, b, a};
    }

    public static int hexToMinecraftColor(String hex) {
        // Remove # if present
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        // Parse RGB value
        int rgb = Integer.parseInt(hex, 16);  // This gives us RGB component directly

        // Make it fully opaque
        return 0xFF000000 | rgb;  // Alpha = FF, RGB from hex
    }

    /**
     * Flushes the collected text as a child whenever an '&' code is met, so each child carries the
     * color and bold state in force while its text was read.
     */
    public static class_2561 parseColorCodes(String text) {
        class_5250 result = class_2561.method_43473();
        StringBuilder current = new StringBuilder();
        class_124 currentColor = class_124.field_1068;  // Default color
        boolean bold = false;

        for (int i = 0; i < text.length(); i++) {
            // A trailing '&' has no code after it and stays as literal text.
            if (text.charAt(i) == '&' && i + 1 < text.length()) {
                // Add accumulated text
                if (!current.isEmpty()) {
                    class_5250 textPart = class_2561.method_43470(current.toString()).method_27692(currentColor);
                    if (bold) textPart = textPart.method_27692(class_124.field_1067);
                    result.method_10852(textPart);
                    current = new StringBuilder();
                }

                // Check color code
                char code = text.charAt(i + 1);
                // Codes are case-sensitive, and unknown ones like '&A' are consumed with no
                // effect. A color code keeps bold on until '&r'. "&cHi &lthere" yields "Hi " in
                // field_1061 and "there" in field_1061 plus field_1067.
                switch (code) {
                    case '0' -> currentColor = class_124.field_1074;
                    case '1' -> currentColor = class_124.field_1058;
                    case '2' -> currentColor = class_124.field_1077;
                    case '3' -> currentColor = class_124.field_1062;
                    case '4' -> currentColor = class_124.field_1079;
                    case '5' -> currentColor = class_124.field_1064;
                    case '6' -> currentColor = class_124.field_1065;
                    case '7' -> currentColor = class_124.field_1080;
                    case '8' -> currentColor = class_124.field_1063;
                    case '9' -> currentColor = class_124.field_1078;
                    case 'a' -> currentColor = class_124.field_1060;
                    case 'b' -> currentColor = class_124.field_1075;
                    case 'c' -> currentColor = class_124.field_1061;
                    case 'd' -> currentColor = class_124.field_1076;
                    case 'e' -> currentColor = class_124.field_1054;
                    case 'f' -> currentColor = class_124.field_1068;
                    case 'l' -> bold = true;
                    case 'r' -> {
                        currentColor = class_124.field_1068;
                        bold = false;
                    }
                }
                i++;  // Skip the code character
            } else {
                current.append(text.charAt(i));
            }
        }

        // Add final segment
        if (!current.isEmpty()) {
            class_5250 textPart = class_2561.method_43470(current.toString()).method_27692(currentColor);
            if (bold) textPart = textPart.method_27692(class_124.field_1067);
            result.method_10852(textPart);
        }

        // Empty input returns the bare method_43473 root.
        return result;
    }
}
