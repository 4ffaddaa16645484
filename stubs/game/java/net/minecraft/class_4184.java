// Stand-in for Minecraft's Camera (class_4184): placed at the player's eyes each frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    /** Follows the entity's eyes and look, with the game's rotation convention. */
    public void standin$update(class_1297 entity) {
        pos = entity.method_5836(1f);
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.method_61415(1f)),
                -(float) Math.toRadians(entity.method_61414(1f)), 0f);
    }

    public class_243 method_71156() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
