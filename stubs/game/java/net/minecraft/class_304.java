// Stand-in for Minecraft's KeyBinding (class_304): a named binding to a keyboard key or mouse
// button that counts presses and holds state; the console presses and releases them.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    public static final List<class_304> standin$ALL = new CopyOnWriteArrayList<>();
    /** Keys and buttons held down now, as "KEYSYM:74" or "MOUSE:2". */
    public static final Set<String> standin$held = ConcurrentHashMap.newKeySet();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final class_11900 category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        standin$ALL.add(this);
    }

    public String standin$name() {
        return translationKey;
    }

    public boolean standin$isMouse() {
        return type == class_3675.class_307.field_1672;
    }

    public int standin$code() {
        return code;
    }

    public String standin$heldKey() {
        return type.name() + ":" + code;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void standin$press() {
        timesPressed++;
        pressed = true;
    }

    public void standin$release() {
        pressed = false;
    }

    public boolean method_1417(class_11908 key) {
        return !standin$isMouse() && code != -1 && key.comp_4795() == code;
    }

    public boolean method_1433(class_11909 click) {
        return standin$isMouse() && click.method_74245() == code;
    }

    /** Sets every binding's state from the keys held now. */
    public static void method_1424() {
        for (class_304 binding : standin$ALL) binding.pressed = standin$held.contains(binding.standin$heldKey());
    }

    /**
     * Returns literal English text here, showing a code from 33 to 126 as its character and any
     * other as Key plus the code, unlike Minecraft, which gives translatable key names.
     */
    public class_2561 method_16007() {
        if (code == -1) return class_2561.method_43470("Not Bound");
        if (standin$isMouse()) return class_2561.method_43470(switch (code) {
            case 0 -> "Left Button";
            case 1 -> "Right Button";
            case 2 -> "Middle Button";
            default -> "Button " + (code + 1);
        });
        return class_2561.method_43470(code > 32 && code < 127 ? String.valueOf((char) code) : "Key " + code);
    }

    /** A key binding category (class_11900). */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
