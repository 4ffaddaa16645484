// Stand-in for Minecraft's DefaultSkinHelper (class_1068): every player falls back to one skin.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private class_1068() {
    }

    public static class_8685 method_4648(UUID uuid) {
        return new class_8685(class_2960.method_60654("minecraft:textures/entity/player/wide/steve.png"));
    }
}
