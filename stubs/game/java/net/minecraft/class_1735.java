// Stand-in for Minecraft's Slot (class_1735): one index of an item list.
package net.minecraft;

import java.util.List;

/**
 * Backed by a plain list, without Minecraft's screen coordinates or insertion rules.
 */
public class class_1735 {
    private final List<class_1799> inventory;
    private final int index;
    public int field_7874;

    public class_1735(List<class_1799> inventory, int index, int id) {
        this.inventory = inventory;
        this.index = index;
        this.field_7874 = id;
    }

    public class_1799 method_7677() {
        return inventory.get(index);
    }

    public void method_7673(class_1799 stack) {
        inventory.set(index, stack);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public int method_34266() {
        return index;
    }
}
