package com.pridezo.keybindings;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.raid.aspects.AspectGlobalScanner;
import com.pridezo.utils.Logger;
import com.pridezo.utils.scanner.GUIScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class AspectScanKey {
    
    /** keybinding of this key, default key: G (GLFW key code 71) */
    private final class_304 myKeyBinding = KeyBindingHelper.registerKeyBinding(
        new class_304(
            "Scan all aspects", 
            class_3675.class_307.field_1668, 
            GLFW.GLFW_KEY_G, 
            KeyBindCategories.PrideZo)
        ); 

    /** run the cooldown for 20 ticks (1 sec at constant 20tps) */
    private static final int COOLDOWN_TICKS = 20; // 1 sec

    /** 0 when the cooldown ended */
    private int currentCooldown = 0;

    public AspectScanKey() {
        // count down the cooldown and handle key presses every client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (currentCooldown > 0) {
                currentCooldown--;
            }
            
            // Presses are handled only after the cooldown update, so a value of 20 set on tick N
            // reaches 0 on tick N+20, when a new scan can start.
            while (myKeyBinding.method_1436()) {
                // Presses before init completes are skipped, and no scan or cooldown starts.
                if (!PrideZoInitService.isModInitComplete()) {
                    continue;
                }

                // check if cooldown is active
                if (currentCooldown > 0) {
                    // Checked before the active flag, so a press within 20 ticks reports the
                    // cooldown even if a scan is still running.
                    Logger.printWithWrapper("SCAN IS ON COOLDOWN. Wait for " + currentCooldown + " more ticks.");
                } else if (!GUIScanner.isScanActive) {
                    Logger.printWithWrapper("SCAN STARTED");
                    // Set before init() so a later press while the scan runs reports it as already
                    // active.
                    GUIScanner.isScanActive = true;
                    AspectGlobalScanner aspectGlobalScanner = new AspectGlobalScanner();
                    aspectGlobalScanner.init();

                    // start cooldown
                    currentCooldown = COOLDOWN_TICKS;
                } else {
                    Logger.printWithWrapper("SCAN IS ALREADY ACTIVE");
                }
            }
        });
    }
}
