/*
 * Registers a client key binding (default key X, in the PrideZo pings category) and, at the end of
 * every client tick, opens a PositionEditorScreen whenever the binding reports pressed while the
 * client is flagged as connected to Wynncraft.
 */
package com.pridezo.config.editor;

import com.pridezo.keybindings.KeyBindCategories;
import com.pridezo.utils.ServerCheck;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class EditorRegisterer {
    private final class_304 hudEditorKeyBind = KeyBindingHelper.registerKeyBinding(new class_304(
            "HUD Editor",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_X,
            KeyBindCategories.PrideZoPings
    ));

    public EditorRegisterer() {
        // The check polls the held state each tick rather than consuming a single press, so every
        // tick the key is held constructs another PositionEditorScreen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean isCurrentlyPressed = hudEditorKeyBind.method_1434();

            if (isCurrentlyPressed && ServerCheck.isConnectedToWynncraft()) {
                client.method_1507(new PositionEditorScreen());
            }
        });
    }
}
