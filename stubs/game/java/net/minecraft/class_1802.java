// Stand-in for Minecraft's Items (class_1802): the items the mod names, registered by their field
// names since the stand-in holds no item data, plus any id the console asks for.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = item("air");
    public static final class_1792 field_16315 = item("field_16315");
    public static final class_1792 field_38746 = item("field_38746");
    public static final class_1792 field_8288 = item("field_8288");
    public static final class_1792 field_8279 = item("field_8279");
    public static final class_1792 field_8255 = item("field_8255");
    public static final class_1792 field_8634 = item("field_8634");
    public static final class_1792 field_8398 = item("field_8398");
    public static final class_1792 field_27070 = item("field_27070");
    public static final class_1792 field_8449 = item("field_8449");
    public static final class_1792 field_8831 = item("field_8831");

    private class_1802() {
    }

    private static class_1792 item(String path) {
        return standin$byId(class_2960.method_60655("minecraft", path));
    }

    public static class_1792 standin$byId(class_2960 id) {
        class_1792 known = class_7923.field_41178.standin$get(id);
        return known != null ? known : class_2378.method_10230(class_7923.field_41178, id, new class_1792(id));
    }
}
