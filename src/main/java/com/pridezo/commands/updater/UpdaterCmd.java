/*
 * Registers the client command /wa update. It reads the static version state in
 * VersionCheckService and either reports that the mod is current or passes the version link to
 * ModFileUpdater.updateMod.
 */
package com.pridezo.commands.updater;

import com.mojang.brigadier.context.CommandContext;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.updater.ModFileUpdater;
import com.pridezo.utils.updater.VersionCheckService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

@Environment(EnvType.CLIENT)
public class UpdaterCmd {

    public UpdaterCmd() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("wa")
                .then(ClientCommandManager.literal("update")
                    .executes(this::executeUpdateCommand))));
    }

    private int executeUpdateCommand(CommandContext<FabricClientCommandSource> context) {
        prideZoUpdate();
        return 1;
    }

    public void prideZoUpdate() {
        // Any one of three cases counts as up to date: versionModel is null, its link is null, or
        // isModUpdated is true. The update starts only when versionModel and its link are both
        // non-null and isModUpdated is false.
        if (VersionCheckService.versionModel == null || VersionCheckService.versionModel.getLink() == null || VersionCheckService.isModUpdated) {
            ClientLogger.sendClientMessageWithColorCodes("This mod is already up to date!", LogType.WARNING);
        } else {
            try {
                assert VersionCheckService.versionModel != null;
                ModFileUpdater.updateMod(VersionCheckService.versionModel.getLink());
            } catch (Exception e) {
                // Any exception from updateMod is wrapped in an unchecked RuntimeException and
                // rethrown, so it leaves the command handler instead of being shown as a chat
                // message.
                throw new RuntimeException(e);
            }
        }
    }
}
