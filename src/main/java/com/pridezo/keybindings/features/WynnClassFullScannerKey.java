/*
 * Binds L to start a class scan and checks the key once at the end of every client tick. A press
 * is dropped if mod init is not complete or a 20-tick cooldown is running. It is also refused
 * while GUIScanner.isScanActive is set, so a second scan cannot start while one is marked active.
 */
package com.pridezo.keybindings.features;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.wynnClass.WynnClassFullScanner;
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

@Environment(value = EnvType.CLIENT)
public class WynnClassFullScannerKey {

    private final class_304 myKeyBinding;
    private final static int COOLDOWN_TICKS = 20 * 1; // 20 ticks = 1 seconds
    private int currentCooldown = 0;

    public WynnClassFullScannerKey() {
        myKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
                "Run a class scan",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_L,
                KeyBindCategories.PrideZo
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {

            // The countdown happens before presses are read, so a scan started on tick T refuses
            // presses on ticks T+1 to T+19 and accepts one again on tick T+20.
            if (currentCooldown > 0) {
                currentCooldown--;
            }

            // The loop repeats while method_1436 returns true, and each continue drops that press
            // instead of keeping it, so presses made before init completes or during cooldown are
            // lost.
            while (myKeyBinding.method_1436()) {

                // don't continue if mod isn't init
                if (!PrideZoInitService.isModInitComplete()) {
                    continue;
                }

                // don't continue if it's on cooldown
                if (currentCooldown > 0) {
                    Logger.printWithWrapper("SCAN IS ON COOLDOWN. Wait for " + currentCooldown + " more ticks.");
                    continue;
                }

                // no scan is active, continue to run
                if (!GUIScanner.isScanActive) {
                    Logger.printWithWrapper("SCAN STARTED");
                    // The flag is raised before init() because init's own catch clears it on a
                    // synchronous failure; raising it afterwards would leave it stuck at true.
                    GUIScanner.isScanActive = true;
                    WynnClassFullScanner wynnClassFullScanner = new WynnClassFullScanner();
                    wynnClassFullScanner.init();
                    currentCooldown = COOLDOWN_TICKS;
                } else {
                    Logger.printWithWrapper("SCAN IS ALREADY ACTIVE");
                }
            }
        });
    }
}
