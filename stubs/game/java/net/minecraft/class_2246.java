// Stand-in for Minecraft's Blocks (class_2246): air, the barrier the ping raycast skips, the
// flat world's ground, and any block the console places by name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2246 {
    private static final Map<String, class_2248> BY_ID = new HashMap<>();
    public static final class_2248 field_10124 = standin$byId("minecraft:air");
    public static final class_2248 field_10499 = standin$byId("minecraft:barrier");
    public static final class_2248 field_10340 = standin$byId("minecraft:stone");

    private class_2246() {
    }

    public static class_2248 standin$byId(String id) {
        return BY_ID.computeIfAbsent(id.contains(":") ? id : "minecraft:" + id, class_2248::new);
    }
}
