package com.pridezo.utils.logger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PrefixGenerator {

    /**
     * Converts letters to the escape text of Wynncraft Unicode characters.
     * A-Z and a-z both map to U+E040 through U+E059.
     */
    private static String letterToUnicode(char c) {
        if (c >= 'A' && c <= 'Z') {
            int offset = c - 'A';
            int unicodeCode = 0xE040 + offset;
            return "\\u" + String.format("%04X", unicodeCode);
        } else if (c >= 'a' && c <= 'z') {
            int offset = c - 'a';
            int unicodeCode = 0xE040 + offset;
            return "\\u" + String.format("%04X", unicodeCode);
        }
        return "";
    }

    /**
     * Case-insensitive: 'a' and 'A' both give U+E040, and 'z' gives U+E059. Anything else becomes
     * a space.
     */
    private static char getUnicodeChar(char c) {
        if (c >= 'A' && c <= 'Z') {
            int offset = c - 'A';
            return (char) (0xE040 + offset);
        } else if (c >= 'a' && c <= 'z') {
            int offset = c - 'a';
            return (char) (0xE040 + offset);
        }
        return ' ';
    }

    /**
     * Static so callers can use it without an instance. getCustomPrefix only delegates here.
     */
    public static String getPrefix(String input, String backgroundColor, String textColor) {
        StringBuilder unicodeString = new StringBuilder();

        // Start with the frame color
        unicodeString.append(backgroundColor);

        // Add the frame start
        unicodeString.append("\ue010");

        // Switch to background color for letters
        unicodeString.append(backgroundColor);

        // Add invisible marker for the start
        unicodeString.append("\u2064");

        // Process each character
        for (char c : input.toCharArray()) {
            // Non-letters such as digits, spaces and punctuation are dropped. Non-ASCII letters
            // pass this check, then become a space wrapped in the same codes.
            if (Character.isLetter(c)) {
                char unicoded = getUnicodeChar(c);

                // For each letter, we need:
                // 1.xE00F: V movement
                // 2.xE012: Custom text color marker
                // 3.Text color code
                // 4.The unicode character
                // 5.Back to background color

                unicodeString.append("\ue00f"); // V movement
                unicodeString.append("\ue012"); // Custom text color marker
                unicodeString.append(textColor); // Text color
                unicodeString.append(unicoded); // Letter
                // Restoring the background color after every letter keeps the next letter's codes
                // and the frame end in the frame color.
                unicodeString.append(backgroundColor); // Back to background color
            }
        }

        // Add frame end
        unicodeString.append("\ue011");

        return unicodeString.toString();
    }

    public String getCustomPrefix(String input, String backgroundColor, String textColor) {
        return getPrefix(input, backgroundColor, textColor);
    }
}
