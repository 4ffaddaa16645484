/*
 * Registers a key binding, J by default in the PrideZo category, and a handler at the end of each
 * client tick that uses it to open and close AspectPoolScreen.
 */
package com.pridezo.keybindings.features;

import com.pridezo.features.raid.aspects.pool.screen.AspectPoolScreen;
import com.pridezo.keybindings.KeyBindCategories;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class AspectPoolKey {
    /**
     * Set by the constructor, so openBinding() returns null until an AspectPoolKey has been built.
     */
    private static class_304 openBinding;
    public static class_304 openBinding() { return openBinding; }
    public AspectPoolKey() {
        openBinding = KeyBindingHelper.registerKeyBinding(new class_304(
                "Open Aspect Pool",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                KeyBindCategories.PrideZo
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (openBinding().method_1436()) {
                // Passes null to method_1507 only when our screen is showing, and opens a new
                // screen only when field_1755 is null; a press while any other screen is up does
                // nothing.
                if (client.field_1755 instanceof AspectPoolScreen) {
                    client.method_1507(null);
                } else if (client.field_1755 == null) {
                    client.method_1507(new AspectPoolScreen());
                }
            }
        });
    }
}
