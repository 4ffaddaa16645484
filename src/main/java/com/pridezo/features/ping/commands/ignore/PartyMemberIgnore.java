package com.pridezo.features.ping.commands.ignore;

import com.mojang.brigadier.arguments.StringArgumentType;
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

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

/**
 * Command class for ignoring a party member.
 * This class handles the '/wa ping ignore <playerName>' command and adds the specified member to the ignore list.
 */
@Environment(EnvType.CLIENT)
public class PartyMemberIgnore {
    public PartyMemberIgnore() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            literal("wa")
                .then(literal("ping")
                    .executes(this::executePartyMemberIgnore)
                    .then(literal("ignore")
                        .executes(this::executePartyMemberIgnore)
                        .then(argument("playerName", StringArgumentType.string())
                            .executes(this::executePartyMemberIgnore)
                        )
                    )
                )
        ));
    }


    private int executePartyMemberIgnore(CommandContext<FabricClientCommandSource> context) {
        String playerName;
        try {
            playerName = StringArgumentType.getString(context, "playerName");
        } catch (IllegalArgumentException e) {
            // Registered without the argument too, so the name may be missing.
            ClientLogger.sendClientMessageWithColorCodes("Usage: /wa ping ignore <playerName>", LogType.ERROR, LogType.getPingPrefix());
            return 0;
        }
        ignoreMember(playerName);
        return 1;
    }

    /**
     * Adds the specified member to the ignore list.
     * @param member The name of the member to ignore.
     */
    public static void ignoreMember(String member) {
        ConfigHolder<ModConfig> holder = AutoConfig.getConfigHolder(ModConfig.class);
        var config = holder.getConfig();
        String members = config.getIgnoredMembers();

        // Only null or empty counts as empty here. A whitespace-only list falls through, and the
        // name is appended after it.
        if (members == null || members.isEmpty()) {
            // The name is stored exactly as typed, without trimming.
            config.setIgnoredMembers(member);
            ClientLogger.sendClientMessageWithColorCodes(member + " is ignored.", LogType.SUCCESS, LogType.getPingPrefix());
            return;
        }

        String[] memberArray = members.split(",");
        boolean alreadyIgnored = false;
        for (String m : memberArray) {
            // The duplicate check is trimmed and case-insensitive, so "Bob" is refused when " bob"
            // is already stored.
            if (m.trim().equalsIgnoreCase(member.trim())) {
                alreadyIgnored = true;
                ClientLogger.sendClientMessageWithColorCodes(member + " is already ignored.", LogType.ERROR, LogType.getPingPrefix());
                break;
            }
        }

        if (!alreadyIgnored) {
            // Appends the raw name and leaves existing entries' spacing untouched. For example,
            // "Ann" plus "bob" gives "Ann,bob".
            config.setIgnoredMembers(members + "," + member);
            ClientLogger.sendClientMessageWithColorCodes(member + " is ignored.", LogType.SUCCESS, LogType.getPingPrefix());
        }
    }

    /**
     * Checks if the specified member is in the ignore list.
     * @param member The name of the member to check.
     * @return true if the member is ignored, false otherwise.
     */
    public static boolean isMemberIgnored(String member) {
        ConfigHolder<ModConfig> holder = AutoConfig.getConfigHolder(ModConfig.class);
        var config = holder.getConfig();
        String members = config.getIgnoredMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }
        String[] memberArray = members.split(",");

        for (String m : memberArray) {
            // Uses the same trimmed, case-insensitive match as ignoreMember, so the two agree on
            // what counts as listed. A null member throws here because it is trimmed.
            if (m.trim().equalsIgnoreCase(member.trim())) {
                return true;
            }
        }
        return false;
    }
}
