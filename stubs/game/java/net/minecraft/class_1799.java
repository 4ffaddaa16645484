// Stand-in for Minecraft's ItemStack (class_1799): an item with a count, a custom name and lore.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Count, name and lore are fixed at construction. A nameless stack shows its id path where
 * Minecraft shows the translated item name, and tooltips leave out Minecraft's other lines.
 */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162);

    private final class_1792 item;
    private final int count;
    private final class_2561 name;
    private final List<class_2561> lore;

    public class_1799(class_1792 item) {
        this(item, 1, null, List.of());
    }

    public class_1799(class_1792 item, int count, class_2561 name, List<class_2561> lore) {
        this.item = item;
        this.count = count;
        this.name = name;
        this.lore = lore;
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public int method_7947() {
        return count;
    }

    public class_2561 method_7964() {
        return name != null ? name : class_2561.method_43470(item.standin$id().method_12832());
    }

    /** The tooltip is the name, then each lore line. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> tooltip = new ArrayList<>();
        if (method_7960()) return tooltip;
        tooltip.add(method_7964());
        tooltip.addAll(lore);
        return tooltip;
    }

    @Override
    public String toString() {
        return count + " " + item.standin$id() + (name != null ? " \"" + name.getString() + "\"" : "");
    }
}
