// Stand-in for Minecraft's TextRenderer (class_327): a fixed 6-pixel advance and 9-pixel lines,
// enough for the mod's layout arithmetic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int ADVANCE = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_27525(text.standin$text());
    }

    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / ADVANCE);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Word-wraps to lines no wider than maxWidth, keeping the text's style on each line. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && method_1727(candidate) > maxWidth) {
                lines.add(class_2561.method_43470(line.toString()).method_10862(text.method_10866()));
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        lines.add(class_2561.method_43470(line.toString()).method_10862(text.method_10866()));
        return lines;
    }
}
