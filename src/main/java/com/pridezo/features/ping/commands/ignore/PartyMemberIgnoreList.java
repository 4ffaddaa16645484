/*
 * Registers a client command that prints the ignore list stored in ModConfig as one chat line. The
 * comma-separated string is read fresh on every run, split, and each trimmed name is wrapped in
 * formatting codes before being joined with ", ". The handler returns 1 in both the empty and
 * non-empty case.
 */
package com.pridezo.features.ping.commands.ignore;

import com.mojang.brigadier.context.CommandContext;
import com.pridezo.config.ModConfig;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

/**
 * Command class to display the list of ignored party members.
 */
@Environment(EnvType.CLIENT)
public class PartyMemberIgnoreList {
    public PartyMemberIgnoreList() {
        // Both bare "/wa ping" and "/wa ping ignorelist" run the listing handler.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            literal("wa")
                .then(literal("ping")
                    .executes(this::executePartyMemberIgnoreList)
                    .then(literal("ignorelist")
                        .executes(this::executePartyMemberIgnoreList)
                    )
                )
        ));
    }

    private int executePartyMemberIgnoreList(CommandContext<FabricClientCommandSource> context) {
        ConfigHolder<ModConfig> holder = AutoConfig.getConfigHolder(ModConfig.class);
        var config = holder.getConfig();
        String ignoreString = config.getIgnoredMembers();

        // A null, empty or whitespace-only string prints "No ignored members." instead of an empty
        // list.
        if (ignoreString == null || ignoreString.trim().isEmpty()) {
            ClientLogger.sendClientMessageWithColorCodes("No ignored members.", LogType.INFO, LogType.getPingPrefix());
            return 1;
        }

        String[] members = ignoreString.split(",");
        StringBuilder builder = new StringBuilder();
        // The separator is appended only before the last index, so there is no trailing comma.
        // Example: "Alex, ,Steve" splits into three pieces and prints "§bAlex§r, §b§r, §bSteve§r",
        // so blank entries still show as empty slots.
        for (int i = 0; i < members.length; i++) {
            String member = members[i].trim();
            // §b switches the text to aqua and §r resets it, so only the names are coloured.
            builder.append("§b").append(member).append("§r");
            if (i < members.length - 1) {
                builder.append(", ");
            }
        }

        ClientLogger.sendClientMessageWithColorCodes("Ignore list: " + builder, LogType.INFO, LogType.getPingPrefix());
        return 1;
    }
}
