// Stand-in for Minecraft's SoundEvents (class_3417): the sounds the mod names, known by their
// field names since the stand-in holds no sound data.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14580 = sound("field_14580");
    public static final class_3414 field_14627 = sound("field_14627");
    public static final class_3414 field_14800 = sound("field_14800");
    public static final class_3414 field_14868 = sound("field_14868");
    public static final class_3414 field_14879 = sound("field_14879");
    public static final class_3414 field_14917 = sound("field_14917");
    public static final class_3414 field_14931 = sound("field_14931");
    public static final class_3414 field_38078 = sound("field_38078");
    public static final class_3414 field_38369 = sound("field_38369");
    public static final class_6880<class_3414> field_14622 = new class_6880<>(sound("field_14622"));
    public static final class_6880<class_3414> field_14793 = new class_6880<>(sound("field_14793"));
    public static final class_6880<class_3414> field_15150 = new class_6880<>(sound("field_15150"));

    private class_3417() {
    }

    private static class_3414 sound(String path) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", path));
    }
}
