// Stand-in for Minecraft's Screen (class_437): size, font, buttons, and the input calls the
// mod's screens override, with the game's defaults (Esc closes, a click presses a button).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    private final class_2561 title;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    public final List<Object> standin$children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return title;
    }

    /** Opening or resizing: the client, the size, then init. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        standin$children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T> T method_37063(T widget) {
        standin$children.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (Object child : standin$children) {
            if (child instanceof class_4185 button) button.standin$render(context, field_22793);
        }
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    /**
     * Any mouse button presses a button here, with no focus change, unlike Minecraft, where
     * widgets take only the left button and the clicked child gains focus.
     */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (Object child : standin$children) {
            if (child instanceof class_4185 button && button.standin$contains(click.comp_4798(), click.comp_4799())) {
                button.method_25306();
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /**
     * Only Esc is handled here; Minecraft also moves focus with Tab and the arrow keys.
     */
    public boolean method_25404(class_11908 key) {
        if (key.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_16803(class_11908 key) {
        return false;
    }
}
