/*
 * Registers /wa join with a player name and a party code, and passes them to
 * PartyManager.joinPartyByCode after the same three checks, in the same order, as the party
 * command.
 */
package com.pridezo.features.ping.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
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
public class PartyJoinCommand {

    public PartyJoinCommand() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("wa")
                                .then(ClientCommandManager.literal("join")
                                        .then(ClientCommandManager.argument("playername", StringArgumentType.string())
                                                .then(ClientCommandManager.argument("partycode", StringArgumentType.string())
                                                        .executes(this::executeJoinCommand)))))
        );
    }

    /**
     * Always returns 1, even when joinParty rejects the request, because joinParty reports
     * failures only through chat.
     */
    private int executeJoinCommand(CommandContext<FabricClientCommandSource> context) {
        String playerName = StringArgumentType.getString(context, "playername");
        String partyCode = StringArgumentType.getString(context, "partycode");
        joinParty(playerName, partyCode);
        return 1;
    }

    /**
     * This method is public, so a join can be started other than by the command. The playerName
     * passed on is non-null, so PartyManager.joinParty prints the success message and stores the
     * new code and leader. A code equal to the current one is rejected earlier by joinPartyByCode.
     */
    public void joinParty(String playerName, String partyCode) {
        if (ConfigCache.pingAuthMode != PingAuth.PARTY) {
            ClientLogger.sendClientMessageWithColorCodes("Set the ping network mode to Party first.", LogType.ERROR, LogType.getPingPrefix());
            return;
        }
        if (!ConfigCache.pingSystemEnabled) {
            ClientLogger.sendClientMessageWithColorCodes("Enable the ping system in the config first.", LogType.ERROR, LogType.getPingPrefix());
            return;
        }
        if (!PingWebSocketClient.instanceAvailable()) {
            ClientLogger.sendClientMessageWithColorCodes("You're not connected to the ping network.", LogType.ERROR, LogType.getPingPrefix());
            return;
        }
        PartyManager.joinPartyByCode(playerName, partyCode);
    }

}
