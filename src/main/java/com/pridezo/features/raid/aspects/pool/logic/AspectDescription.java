/*
 * Converts an aspect's HTML-like description into styled text by scanning characters, keeping a
 * stack of colour and underline frames for open tags, and flushing buffered text as one styled
 * piece whenever a tag starts or the input ends.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class AspectDescription {

    private static final int DEFAULT_COLOR = 0xFFAAAAAA;

    private AspectDescription() {}

    @Environment(EnvType.CLIENT)
    private record Frame(int color, boolean underline) {}

    /**
     * Null input gives an empty component, and text characters outside 32 to 126 are dropped. For
     * example `<span style="color:#ff5555">Hi</span> x` yields "Hi" in 0xFFFF5555 and " x" in
     * DEFAULT_COLOR. Closing tags never pop the root frame, and an unterminated tag ends parsing,
     * dropping the text after it.
     */
    public static class_2561 parse(String html) {
        class_5250 out = class_2561.method_43473();
        if (html == null) return out;

        Deque<Frame> stack = new ArrayDeque<>();
        stack.push(new Frame(DEFAULT_COLOR, false));

        StringBuilder buffer = new StringBuilder();
        int i = 0;
        int len = html.length();
        while (i < len) {
            char c = html.charAt(i);
            if (c != '<') {
                if (c >= 32 && c <= 126) buffer.append(c);
                i++;
                continue;
            }
            appendBuffer(out, buffer, stack.peek());
            int close = html.indexOf('>', i);
            if (close < 0) break;
            String tag = html.substring(i + 1, close);
            if (tag.startsWith("/")) {
                if (stack.size() > 1) stack.pop();
            } else {
                stack.push(openFrame(tag, stack.peek()));
            }
            i = close + 1;
        }
        appendBuffer(out, buffer, stack.peek());
        return out;
    }

    /**
     * A child inherits its parent's style; exactly six characters after "color:#" are read as hex,
     * and unparsable ones keep the parent colour. Any tag text containing "underline" turns
     * underline on, and nothing nested below turns it off.
     */
    private static Frame openFrame(String tag, Frame parent) {
        int color = parent.color();
        boolean underline = parent.underline();
        int colorIdx = tag.indexOf("color:#");
        if (colorIdx >= 0 && colorIdx + 13 <= tag.length()) {
            try {
                int rgb = Integer.parseInt(tag.substring(colorIdx + 7, colorIdx + 13), 16);
                color = 0xFF000000 | rgb;
            } catch (NumberFormatException ignored) {}
        }
        if (tag.contains("underline")) underline = true;
        return new Frame(color, underline);
    }

    /**
     * Empty buffers add nothing; after appending, the buffer is cleared so the next style run
     * starts fresh.
     */
    private static void appendBuffer(class_5250 out, StringBuilder buffer, Frame frame) {
        if (buffer.length() == 0) return;
        class_2583 style = class_2583.field_24360.method_36139(frame.color()).method_30938(frame.underline());
        out.method_10852(class_2561.method_43470(buffer.toString()).method_10862(style));
        buffer.setLength(0);
    }

}
