// Stand-in for the screen AutoConfig builds with Cloth Config: a plain screen that lists the
// options by category with their values. The console edits them through set(option, value);
// "Save" writes the pending values and saves through the holder, "Cancel" (or Esc) drops them.
package me.shedaniel.autoconfig.gui;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigScreen<T extends ConfigData> extends class_437 {
    private final ConfigHolder<T> holder;
    private final class_437 parent;
    private final Map<String, List<Field>> categories = new LinkedHashMap<>();
    private final Map<String, Field> options = new LinkedHashMap<>();
    private final Map<Field, Object> pending = new LinkedHashMap<>();

    public ConfigScreen(ConfigHolder<T> holder, class_437 parent) {
        super(class_2561.method_43470(titleOf(holder)));
        this.holder = holder;
        this.parent = parent;
        // Declaration order, as the real screen shows them; excluded fields are never shown or set.
        for (Field field : holder.getConfigClass().getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()
                    || field.isAnnotationPresent(ConfigEntry.Gui.Excluded.class)) continue;
            field.setAccessible(true);
            ConfigEntry.Category category = field.getAnnotation(ConfigEntry.Category.class);
            categories.computeIfAbsent(category == null ? "default" : category.value(), k -> new ArrayList<>()).add(field);
            options.put(field.getName(), field);
        }
    }

    private static String titleOf(ConfigHolder<?> holder) {
        return holder.getConfigClass().getAnnotation(Config.class).name() + " config";
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(field_22789 / 2 - 154, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 - 28, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // One line per category and option, no scrolling: the console reads the draw calls.
        int line = field_22793.field_2000 + 2;
        int y = 8;
        context.method_27535(field_22793, class_2561.method_43470(titleOf(holder)), 8, y, 0xFFFFFFFF);
        for (Map.Entry<String, List<Field>> category : categories.entrySet()) {
            y += line + 4;
            context.method_51439(field_22793, class_2561.method_43470(category.getKey()), 8, y, 0xFFFFFF55, true);
            for (Field field : category.getValue()) {
                boolean changed = pending.containsKey(field);
                String text = field.getName() + " = " + show(changed ? pending.get(field) : read(field));
                context.method_51439(field_22793, class_2561.method_43470(text + (changed ? " (unsaved)" : "")),
                        16, y += line, changed ? 0xFFFFAA00 : 0xFFE0E0E0, false);
            }
        }
        super.method_25394(context, mouseX, mouseY, delta); // the buttons
    }

    /** Parses value to the option's type and keeps it until Save; returns a one-line result. */
    public String set(String option, String value) {
        Field field = options.get(option);
        if (field == null) return "Unknown option: " + option;
        try {
            Object parsed = parse(field, value.strip());
            pending.put(field, parsed);
            return option + " = " + show(parsed);
        } catch (NumberFormatException e) {
            return "Bad value for " + option + ": " + value + " (not a number)";
        } catch (IllegalArgumentException e) {
            return "Bad value for " + option + ": " + value + " (" + e.getMessage() + ")";
        }
    }

    /** The Save button: pending values go into the config, and the save fires the listeners. */
    public void save() {
        try {
            for (Map.Entry<Field, Object> entry : pending.entrySet()) entry.getKey().set(holder.getConfig(), entry.getValue());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e); // cannot happen: every field was made accessible
        }
        pending.clear();
        holder.save();
        backToParent();
    }

    // The Cancel button, and Esc: the pending values are dropped.
    @Override
    public void method_25419() {
        pending.clear();
        backToParent();
    }

    private void backToParent() {
        (field_22787 != null ? field_22787 : class_310.method_1551()).method_1507(parent);
    }

    private Object read(Field field) {
        try {
            return field.get(holder.getConfig());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e); // cannot happen: every field was made accessible
        }
    }

    // Enums by name (what set() takes back), everything else as Java prints it.
    private static String show(Object value) {
        return value instanceof Enum<?> e ? e.name() : String.valueOf(value);
    }

    private static Object parse(Field field, String value) {
        Class<?> type = field.getType();
        if (type == String.class) return value;
        if (type.isEnum()) {
            return Arrays.stream(type.getEnumConstants()).filter(c -> ((Enum<?>) c).name().equalsIgnoreCase(value))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("one of "
                            + String.join(", ", Arrays.stream(type.getEnumConstants()).map(c -> ((Enum<?>) c).name()).toList())));
        }
        Object parsed = switch (type.getSimpleName().toLowerCase()) {
            case "boolean" -> switch (value.toLowerCase()) {
                case "true", "false" -> Boolean.parseBoolean(value);
                default -> throw new IllegalArgumentException("expected true or false");
            };
            case "int", "integer" -> Integer.parseInt(value);
            case "long" -> Long.parseLong(value);
            case "float" -> Float.parseFloat(value);
            case "double" -> Double.parseDouble(value);
            default -> throw new IllegalArgumentException("cannot edit a " + type.getSimpleName());
        };
        // The real screen's slider cannot leave these bounds, so neither can the console.
        ConfigEntry.BoundedDiscrete bounds = field.getAnnotation(ConfigEntry.BoundedDiscrete.class);
        if (bounds != null && parsed instanceof Number n && (n.doubleValue() < bounds.min() || n.doubleValue() > bounds.max())) {
            throw new IllegalArgumentException("must be " + bounds.min() + ".." + bounds.max());
        }
        return parsed;
    }
}
