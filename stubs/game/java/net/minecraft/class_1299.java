// Stand-in for Minecraft's EntityType (class_1299).
package net.minecraft;

/**
 * Holds only an id string, while Minecraft's entity types also carry factories and dimensions.
 */
public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1542> field_6052 = new class_1299<>("minecraft:item");
    public static final class_1299<class_1297> field_6051 = new class_1299<>("minecraft:zombie");
    public static final class_1299<class_1657> field_6097 = new class_1299<>("minecraft:player");

    private final String id;

    public class_1299(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
