// Stand-in for Minecraft's Style (class_2583): immutable colour, bold, underline, font and click.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false, false, null, null);

    private final Integer color;
    private final boolean bold;
    private final boolean underline;
    private final class_2558 clickEvent;
    private final class_11719 font;

    private class_2583(Integer color, boolean bold, boolean underline, class_2558 clickEvent, class_11719 font) {
        this.color = color;
        this.bold = bold;
        this.underline = underline;
        this.clickEvent = clickEvent;
        this.font = font;
    }

    public class_2583 method_10977(class_124 formatting) {
        if (formatting == class_124.field_1067) return method_10978(true);
        if (formatting == class_124.field_1068) return field_24360;
        return method_36139(formatting.standin$rgb());
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, underline, clickEvent, font);
    }

    public class_2583 method_27703(class_5251 color) {
        return method_36139(color.standin$rgb());
    }

    /**
     * A null Boolean throws on unboxing here; Minecraft takes null as unset.
     */
    public class_2583 method_10978(Boolean bold) {
        return new class_2583(color, bold, underline, clickEvent, font);
    }

    public class_2583 method_30938(Boolean underline) {
        return new class_2583(color, bold, underline, clickEvent, font);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, underline, clickEvent, font);
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(color, bold, underline, clickEvent, font);
    }

    public class_2558 method_10970() {
        return clickEvent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(color, s.color) && bold == s.bold
                && underline == s.underline && java.util.Objects.equals(clickEvent, s.clickEvent) && java.util.Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, underline, clickEvent, font);
    }

    /** The colour as 0xRRGGBB, or -1 when none is set. */
    public int standin$rgb() {
        return color == null ? -1 : color;
    }

    public boolean standin$bold() {
        return bold;
    }
}
