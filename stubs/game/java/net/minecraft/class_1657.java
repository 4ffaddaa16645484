// Stand-in for Minecraft's PlayerEntity (class_1657): name, UUID, inventory and its handlers.
package net.minecraft;

import java.util.UUID;

/**
 * Eye height stays 1.62 in every pose, and the display name lacks Minecraft's team formatting and
 * hover text.
 */
public abstract class class_1657 extends class_1297 {
    private final String name;
    private final UUID uuid;
    public final class_1661 standin$inventory = new class_1661(this);
    public final class_1723 field_7498 = new class_1723(standin$inventory);
    public class_1703 field_7512 = field_7498;

    protected class_1657(class_1937 world, String name, UUID uuid) {
        super(class_1299.field_6097, world);
        this.name = name;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43470(name);
    }

    @Override
    public double standin$eyeHeight() {
        return 1.62;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    public void method_7346() {
        field_7512 = field_7498;
    }
}
