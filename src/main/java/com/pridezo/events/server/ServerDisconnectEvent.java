/*
 * Registers a disconnect callback that clears the join, Wynncraft and beta flags and starts the
 * 30-second grace timer instead of dropping the ping and auth services at once.
 */
package com.pridezo.events.server;

import com.pridezo.utils.ServerCheck;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_634;

@Environment(EnvType.CLIENT)
public class ServerDisconnectEvent {
    public ServerDisconnectEvent() {
        ClientPlayConnectionEvents.DISCONNECT.register(this::onPlayerDisconnect);
    }

    private void onPlayerDisconnect(class_634 clientPlayNetworkHandler, class_310 client) {
        // Reset so OnServerJoinByChat scans for the welcome line again on the next join.
        OnServerJoinByChat.serverJoined = false;

        ServerCheck.setIsConnectedToWynncraft(false);
        ServerCheck.setIsBetaServer(false);

        ConnectionGracePeriodManager.scheduleDisconnect();
    }
}
