/*
 * Registers the client command /wa relog and runs a chain of guards before reconnecting. The
 * guards run in order: the player must be on Wynncraft, CredentialsStore must hold a token, and
 * PrideZoInitService must not already report both authenticated and all data loaded. Only when all
 * three pass does it print a notice and call init() on a new PrideZoInitService.
 */
package com.pridezo.commands.relog;

import com.mojang.brigadier.context.CommandContext;
import com.pridezo.api.auth.CredentialsStore;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.events.server.WynncraftLoginEvent;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;

/**
 * Reconnect trigger. Re-runs the PrideZo init pipeline via
 * {@link PrideZoInitService#init()} unless already connected.
 *
 * <p>Guarded by token presence so a non-linked player gets a clear nudge to
 * run {@code /wa pair} instead.
 */
@Environment(EnvType.CLIENT)
public class RelogCmd {

    public RelogCmd() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("wa")
                .then(ClientCommandManager.literal("relog")
                    .executes(this::executeRelogCommand))));
    }

    private int executeRelogCommand(CommandContext<FabricClientCommandSource> context) {
        relog();
        // Returns 1 in every branch, including each early return in relog(), so failures reach the
        // player only as chat text.
        return 1;
    }

    public void relog() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1558() == null || !WynncraftLoginEvent.isServerWynncraft(mc.method_1558().field_3761)) {
            ClientLogger.sendClientMessageWithColorCodes("You can only use this while connected to the Wynncraft server.", LogType.ERROR);
            return;
        }
        // This check comes after the server check, so an unlinked player who is off Wynncraft sees
        // the server error, not the pair hint.
        if (CredentialsStore.getToken() == null) {
            ClientLogger.sendClientMessageWithColorCodes("You're not linked yet — run /wa pair to connect.", LogType.WARNING);
            return;
        }
        // Both flags must be true to skip. If the player is authenticated but isAllDataLoaded() is
        // false, the command still falls through and runs init() again.
        if (PrideZoInitService.isAuthenticated() && PrideZoInitService.isAllDataLoaded()) {
            ClientLogger.sendClientMessageWithColorCodes("You're already connected to PrideZo.", LogType.INFO);
            return;
        }
        // The notice is sent before init() runs, so it appears even if init() throws.
        ClientLogger.sendClientMessageWithColorCodes("Reconnecting to PrideZo…", LogType.INFO);
        new PrideZoInitService().init();
    }
}
