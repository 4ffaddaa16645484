/*
 * Registers /wa party, which creates a ping party or re-shares the current one, and /wa party
 * renew, which forces a fresh party code. Both run the same checks first: Party mode, ping system
 * enabled, then network connection. They call PartyManager.createOrInviteToParty when all pass,
 * returning 0 with a chat error when one fails and 1 otherwise.
 */
package com.pridezo.features.ping.commands;

import com.mojang.brigadier.context.CommandContext;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

@Environment(EnvType.CLIENT)
public class PartyCommand {

    public PartyCommand() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("wa")
                        .then(ClientCommandManager.literal("party")
                                    .executes(this::executePartyCommand)
                                    .then(ClientCommandManager.literal("renew")
                                            .executes(this::executePartyRenewCommand))
                        )
        )
        );
    }

    /**
     * Passes false, so PartyManager reuses lastPartyCode if one is set, generates a 12-character
     * code only when there is none, and then posts the code to party chat.
     */
    private int executePartyCommand(CommandContext<FabricClientCommandSource> context) {
        if (!canRunCommand()) return 0;
        PartyManager.createOrInviteToParty(false);
        return 1;
    }

    /**
     * Passes true, so a new leader and a new 12-character code are generated even when a party
     * already exists, replacing the code held in lastPartyCode.
     */
    private int executePartyRenewCommand(CommandContext<FabricClientCommandSource> context) {
        if (!canRunCommand()) return 0;
        PartyManager.createOrInviteToParty(true);
        return 1;
    }

    /**
     * Because of this order, a player with Party mode off is told to switch mode even if the
     * system is also disabled. Only the first failing check's message is shown.
     */
    private boolean canRunCommand() {
        if (ConfigCache.pingAuthMode != PingAuth.PARTY) {
            ClientLogger.sendClientMessageWithColorCodes("Set the ping network mode to Party first.", LogType.ERROR, LogType.getPingPrefix());
            return false;
        }
        if (!ConfigCache.pingSystemEnabled) {
            ClientLogger.sendClientMessageWithColorCodes("Enable the ping system in the config first.", LogType.ERROR, LogType.getPingPrefix());
            return false;
        }
        if (!PingWebSocketClient.instanceAvailable()) {
            ClientLogger.sendClientMessageWithColorCodes("You're not connected to the ping network.", LogType.ERROR, LogType.getPingPrefix());
            return false;
        }
        return true;
    }

}
