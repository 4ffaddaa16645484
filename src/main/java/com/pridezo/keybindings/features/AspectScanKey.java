package com.pridezo.keybindings.features;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.raid.aspects.AspectGlobalScanner;
import com.pridezo.keybindings.KeyBindCategories;
import com.pridezo.utils.Logger;
import com.pridezo.utils.scanner.GUIScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Starts a global aspect scan from a key, with a 20-tick cooldown and a guard against overlapping
 * scans.
 */
@Environment(EnvType.CLIENT)
public class AspectScanKey
{
    // Declare our keybinding member variable
    private final class_304 myKeyBinding;

    // Set the cooldown period in game ticks (20 ticks = 1 second)
    private static final int COOLDOWN_TICKS = 20;
    // Track the current cooldown timer
    private int currentCooldown = 0;

    /**
     * The cooldown is an instance field, so each instance keeps its own separate timer.
     */
    public AspectScanKey()
    {
        // Register the key binding
        this.myKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
                "Scan all aspects",
                // The translation key of the keybinding's name
                class_3675.class_307.field_1668,
                // The type will be keyboard
                GLFW.GLFW_KEY_G,
                KeyBindCategories.PrideZo
        ));


        // Register the keybinding event
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Counts down on every tick whether or not the key is used, so the cooldown ends about
            // one second after a scan starts.
            if (currentCooldown > 0) {
                currentCooldown--;
            }

            // The binding is checked only once mod init is complete; before that this branch is
            // skipped.
            if (this.myKeyBinding.method_1436() && PrideZoInitService.isModInitComplete()) {

                // Check for cooldown before executing scan
                if (currentCooldown > 0) {
                    // Print a message to chat indicating the key was pressed too fast
                    Logger.printWithWrapper("SCAN IS ON COOLDOWN. Wait for " + currentCooldown + " more ticks.");
                    // Returns only from this tick's listener; the next tick checks again.
                    return; // Do not execute the scan
                }

                // If not on cooldown:
                if (!GUIScanner.isScanActive) {
                    Logger.printWithWrapper("SCAN STARTED");

                    // Trigger the scan
                    GUIScanner.isScanActive = true;
                    // The cooldown is reset only when a scan actually starts, not when one is
                    // already active.
                    AspectGlobalScanner aspectGlobalScanner = new AspectGlobalScanner();
                    aspectGlobalScanner.init();

                    // Reset cooldown
                    currentCooldown = COOLDOWN_TICKS;
                }
                else {
                    Logger.printWithWrapper("SCAN IS ALREADY ACTIVE");
                }
            }
        });
    }
}
