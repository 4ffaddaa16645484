/*
 * Registers the client command /wa pair. When run, it checks that
 * class_310.method_1551().method_1558() is non-null and that its field_3761 passes
 * WynncraftLoginEvent.isServerWynncraft. If so, it sets ServerCheck's Wynncraft flag to true and
 * calls relink() on a new PrideZoInitService; otherwise it only prints an error in chat.
 */
package com.pridezo.commands.pair;

import com.mojang.brigadier.context.CommandContext;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.events.server.WynncraftLoginEvent;
import com.pridezo.utils.ServerCheck;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;

/**
 * Re-runs the PrideZo link flow while connected to Wynncraft.
 */
@Environment(EnvType.CLIENT)
public class PairCmd {

    public PairCmd() {
        // Registration happens in the constructor, so the command exists only after an instance is
        // built. The relog and update commands also register the literal "wa", and Brigadier
        // merges same-named literals, so each command adds its own child under one root.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("wa")
                .then(ClientCommandManager.literal("pair")
                    .executes(this::executePairCommand))));
    }

    private int executePairCommand(CommandContext<FabricClientCommandSource> context) {
        pair();
        // Returns 1 even when pair() refuses, so Brigadier always counts the command as a success;
        // refusals show up only as chat messages.
        return 1;
    }

    public void pair() {
        class_310 mc = class_310.method_1551();
        // The null test runs first, and || short-circuits, so field_3761 is never read from a null
        // method_1558() result.
        if (mc.method_1558() == null || !WynncraftLoginEvent.isServerWynncraft(mc.method_1558().field_3761)) {
            ClientLogger.sendClientMessageWithColorCodes("You can only use this while connected to the Wynncraft server.", LogType.ERROR);
            return;
        }
        // The flag is forced to true based only on the server check above, before relink() is
        // called.
        ServerCheck.setIsConnectedToWynncraft(true);
        new PrideZoInitService().relink();
    }
}
