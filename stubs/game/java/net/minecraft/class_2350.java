// Stand-in for Minecraft's Direction (class_2350): the facing nearest a vector.
package net.minecraft;

import org.joml.Vector3f;

/**
 * A zero vector gives DOWN here, while Minecraft starts its best dot product from Float.MIN_VALUE
 * and so keeps NORTH.
 */
public enum class_2350 {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    class_2350(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2350 method_58251(class_243 v) {
        return method_58251(v.method_22882());
    }

    public static class_2350 method_58251(Vector3f v) {
        class_2350 best = NORTH;
        float bestDot = Float.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            float dot = v.x * d.x + v.y * d.y + v.z * d.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
