// Stand-in for Minecraft's Item (class_1792): an item type known by its id.
package net.minecraft;

public class class_1792 {
    private final class_2960 id;

    public class_1792(class_2960 id) {
        this.id = id;
    }

    public class_2960 standin$id() {
        return id;
    }

    /** Tooltip context; only its default is used. */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {
        };
    }
}
