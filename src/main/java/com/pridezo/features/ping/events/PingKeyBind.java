/*
 * Creates one key binding per PingType value, in declaration order, and checks all of them at the
 * end of every client tick, sending each trigger to PingClient.handlePing with the matching type.
 * The two arrays share indexes, so slot i of pingKeyBinds always belongs to pingTypes[i].
 */
package com.pridezo.features.ping.events;

import com.pridezo.features.ping.client.PingClient;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.keybindings.KeyBindCategories;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class PingKeyBind {
    /**
     * Filled once in the constructor and parallel to pingTypes.
     */
    private final class_304[] pingKeyBinds;
    private final PingType[] pingTypes;

    public PingKeyBind() {
        pingTypes = PingType.values();
        pingKeyBinds = new class_304[pingTypes.length];

        // Register an unbound keybinding for each ping type
        for (int i = 0; i < pingTypes.length; i++) {
            // The label comes from the ping type's display name, and the category groups these
            // bindings with the wheel key.
            class_304 binding = new class_304(
                "Ping: " + pingTypes[i].getDisplayName(),
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(),
                KeyBindCategories.PrideZoPings
            );

            KeyBindingHelper.registerKeyBinding(binding);
            pingKeyBinds[i] = binding;
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            for (int i = 0; i < pingKeyBinds.length; i++) {
                // The loop calls onPingTriggered once for each true result and stops only when the
                // binding reports false.
                while(pingKeyBinds[i].method_1436()) {
                    onPingTriggered(pingTypes[i], client);
                }
            }
        });
    }

    private void onPingTriggered(PingType pingType, class_310 client) {
        PingClient.handlePing(client, pingType);
    }
}
