/*
 * Registers a key binding (GLFW key K by default, PrideZo category) and, at the end of every
 * client tick, opens the AutoConfig screen for ModConfig whenever the binding reports a press.
 */
package com.pridezo.keybindings.misc;

import com.pridezo.config.ModConfig;
import com.pridezo.keybindings.KeyBindCategories;

import me.shedaniel.autoconfig.AutoConfigClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ConfigMenuOpener {

	private final class_304 configMenuKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
			"Open Config Menu",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_K,
			KeyBindCategories.PrideZo
	));

	public ConfigMenuOpener() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if(configMenuKeyBinding.method_1436()) {
				// client.field_1755 is passed as the parent-screen argument of getConfigScreen,
				// and get() builds the screen before method_1507 shows it.
				client.method_1507(AutoConfigClient.getConfigScreen(ModConfig.class, client.field_1755).get());
			}
		});
	}
}
