/*
 * Turns one key binding, the middle mouse button by default, into a tap-or-hold control. A short
 * tap sends the configured default ping, and holding for pingWheelHoldDelay ticks opens
 * RadialWheelScreen. An end-of-tick handler compares this tick's pressed state with the previous
 * tick's, kept in wasKeyPressed, and counts held ticks in keyHoldTicks, which is reset when a
 * press starts and when it ends.
 */
package com.pridezo.features.ping.events;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.client.PingClient;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.features.ping.renderer.wheel.RadialWheelScreen;
import com.pridezo.keybindings.KeyBindCategories;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class WheelKeyBind {
    private final class_304 pingKeyBind;
    private int keyHoldTicks = 0;
    private boolean wasKeyPressed = false;

    public WheelKeyBind() {
        pingKeyBind = KeyBindingHelper.registerKeyBinding(new class_304(
            "Ping (Tap) / Ping Wheel (Hold)",
            class_3675.class_307.field_1672,
            GLFW.GLFW_MOUSE_BUTTON_MIDDLE,
            KeyBindCategories.PrideZoPings
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean isCurrentlyPressed = pingKeyBind.method_1434();

            // Handle key press start
            if (isCurrentlyPressed && !wasKeyPressed) {
                // The counter is incremented later in the same tick, so the first held tick counts
                // as 1.
                keyHoldTicks = 0;

                // If holdDelay is 0, open wheel immediately on press
                if (ConfigCache.pingWheelHoldDelay == 0) {
                    // With a zero delay this path opens the wheel without the web socket checks
                    // used by the delayed path below.
                    if (PrideZoInitService.isModInitComplete() && client.field_1755 == null) {
                        try {
                            client.method_1507(new RadialWheelScreen(pingKeyBind));
                        } catch (Exception ignored) {
                            // Prevent crashes from screen access
                        }
                    }
                }
            }

            // Handle key being held or released
            if (isCurrentlyPressed) {
                // Example with delay 5: ticks count 1 to 5 and the wheel opens on the fifth.
                // Because the test is == rather than >=, it fires on that single tick only, so a
                // screen open at that moment means no wheel for the rest of this hold.
                keyHoldTicks++;

                // Open wheel when hold delay is reached (if delay > 0) and no other screen is open
                if (ConfigCache.pingWheelHoldDelay > 0 && keyHoldTicks == ConfigCache.pingWheelHoldDelay
                        && PrideZoInitService.isModInitComplete() && client.field_1755 == null) {
                    if (PingWebSocketClient.getInstance() == null) {
                        return;
                    }
                    if (!PingWebSocketClient.getInstance().getRunning().get()) {
                        return;
                    }
                    try {
                        client.method_1507(new RadialWheelScreen(pingKeyBind));
                    } catch (Exception ignored) {
                        // Prevent crashes from screen access
                    }
                }
            } else if (wasKeyPressed) {
                // Handle key release
                if (keyHoldTicks < ConfigCache.pingWheelHoldDelay) {
                    // A release before the delay counts as a tap. Example with delay 5: releasing
                    // after 3 held ticks gives 3 < 5 and sends the default ping. With delay 0 the
                    // count is at least 1, so a release never pings and the wheel opened on press
                    // instead.
                    if (client != null) {
                        try {
                            if (PrideZoInitService.isModInitComplete())  {
                                PingClient.handlePing(client, ConfigCache.defaultWheelPing);
                            }
                        } catch (Exception ignored) {
                            // Prevent crashes from client access
                        }
                    }
                }
                keyHoldTicks = 0;
            }

            // Must run last so that the next tick's press-start and release checks compare against
            // this tick's state.
            wasKeyPressed = isCurrentlyPressed;
        });
    }
}
