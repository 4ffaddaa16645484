// Stand-in for Minecraft's MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * The game's MutableText is not itself an OrderedText; this stub serves as its own ordered line.
 */
public class class_5250 implements class_2561, class_5481 {
    /**
     * Only a plain string, where the game's text holds a TextContent such as a translation.
     */
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String content) {
        this.content = content;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String standin$content() {
        return content;
    }

    @Override
    public class_2561 standin$text() {
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String literal) {
        return method_10852(class_2561.method_43470(literal));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        return method_10862(styler.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_10977(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) method_27692(formatting);
        return this;
    }

    public class_5250 method_54663(int rgb) {
        return method_10862(style.method_36139(rgb));
    }

    /** Texts are equal by content, style and siblings, as the game's are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && content.equals(t.content) && style.equals(t.style) && siblings.equals(t.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(content, style, siblings);
    }

    @Override
    public String toString() {
        return "literal{" + content + "}" + (siblings.isEmpty() ? "" : siblings);
    }
}
