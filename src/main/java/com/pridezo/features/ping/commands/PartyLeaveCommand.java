/*
 * Registers /wa party leave, which leaves the current ping party through PartyManager.leaveParty.
 */
package com.pridezo.features.ping.commands;

import com.mojang.brigadier.context.CommandContext;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

@Environment(EnvType.CLIENT)
public class PartyLeaveCommand {

    public PartyLeaveCommand() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("wa")
                                .then(ClientCommandManager.literal("party")
                                        .then(ClientCommandManager.literal("leave")
                                                .executes(this::executeLeaveCommand)
                                        )
                                )
                )
        );
    }

    /**
     * INFO is not ERROR, so leaveParty first sends a ping:scope frame for the current mode, then
     * clears the code, leader and cached names, then shows this message. No mode or connection
     * check runs, even when there is no party.
     */
    private int executeLeaveCommand(CommandContext<FabricClientCommandSource> context) {
        PartyManager.leaveParty("You left the current ping party.", LogType.INFO);
        return 1;
    }

}
