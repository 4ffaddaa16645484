// Stand-in for Minecraft's BlockPos (class_2338).
package net.minecraft;

/**
 * Record accessors stand in for Minecraft's Vec3i getters.
 */
public record class_2338(int x, int y, int z) {
    public static class_2338 method_49638(class_243 pos) {
        return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
    }

    public class_243 method_46558() {
        return class_243.method_24953(this);
    }
}
