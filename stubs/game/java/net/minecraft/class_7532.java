// Stand-in for Minecraft's PlayerSkinDrawer (class_7532): draws a player's head.
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        context.method_25290(null, skin.comp_1626(), x, y, 8f, 8f, size, size, 64, 64);
    }
}
