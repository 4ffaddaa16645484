/*
 * Registers a join callback that classifies the server by the address the client connected to. A
 * non-Wynncraft address clears the connected flag and tears the services down at once. A Wynncraft
 * address cancels any pending grace-period teardown, marks the client as connected and sets the
 * beta flag from the address. With mockWynncraftServer set, every address counts as Wynncraft and
 * none as beta.
 */
package com.pridezo.events.server;

import com.pridezo.PrideZoClient;
import com.pridezo.utils.ServerCheck;

import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

@Environment(EnvType.CLIENT)
public class WynncraftLoginEvent {
    public WynncraftLoginEvent() {
        ClientPlayConnectionEvents.JOIN.register(this::onPlayerJoin);
    }

    private void onPlayerJoin(class_634 clientPlayNetworkHandler, PacketSender packetSender, class_310 client) {
        // When method_1558 returns null nothing changes, so the flags and any pending teardown
        // stay as they were.
        if (client.method_1558() != null) {
            String serverAddress = client.method_1558().field_3761;

            if (!isServerWynncraft(serverAddress)) {
                ServerCheck.setIsConnectedToWynncraft(false);
                ConnectionGracePeriodManager.disconnectNow();
                return;
            }

            ConnectionGracePeriodManager.cancelPendingDisconnect();

            ServerCheck.setIsConnectedToWynncraft(true);

            if (isBetaWynncraft(serverAddress)) {
                ServerCheck.setIsBetaServer(true);
                return;
            }

            ServerCheck.setIsBetaServer(false);
        }
    }

    public static boolean isBetaWynncraft(String address) {
        if (PrideZoClient.mockWynncraftServer) return false;

        // "beta.wynncraft.com" matches, but any other subdomain, or an address with a port, does
        // not.
        String regex = "^beta\\.wynncraft\\.(?:com|net|org)$";
        return Pattern.compile(regex).matcher(address).matches();
    }

    public static boolean isServerWynncraft(String address) {
        if(PrideZoClient.mockWynncraftServer) return true;

        // Accepts the bare domain or any subdomain of wynncraft.com, .net or .org:
        // "play.wynncraft.com" and "wynncraft.net" match, but "wynncraft.com:25565" does not,
        // because the whole string must match.
        String regex = "^(?:(.*)\\.)?wynncraft\\.(?:com|net|org)$";

        return Pattern.compile(regex).matcher(address).matches();
    }
}
