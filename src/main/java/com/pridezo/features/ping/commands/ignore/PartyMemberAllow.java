/*
 * Registers client commands under /wa ping that take a player name and remove it from the
 * comma-separated ignore list held in ModConfig, reporting the outcome in chat. The command
 * handler only extracts the argument and delegates to removeIgnoredMember, which is public and
 * static so it can also be called without a command. Names are matched trimmed and
 * case-insensitively, and the stored string is rewritten only when at least one entry matched.
 */
package com.pridezo.features.ping.commands.ignore;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.pridezo.config.ModConfig;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

/**
 * Command class for allowing a party member.
 * This class handles the '/wa ping allow <playerName>' command and removes the specified member from the ignore list.
 */
@Environment(EnvType.CLIENT)
public class PartyMemberAllow {
    public PartyMemberAllow() {
        // The same handler is attached to "wa ping", "wa ping allow" and the full form with a
        // name, so the forms without a name reach the usage branch instead of failing to parse.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            literal("wa")
                .then(literal("ping")
                    .executes(this::executePartyMemberAllow)
                    .then(literal("allow")
                        .executes(this::executePartyMemberAllow)
                        .then(argument("playerName", StringArgumentType.string())
                            .executes(this::executePartyMemberAllow)
                        )
                    )
                )
        ));
    }

    /**
     * Returns 1 whenever a name was supplied, even if it was not on the list, and 0 only when the
     * argument is absent.
     */
    private int executePartyMemberAllow(CommandContext<FabricClientCommandSource> context) {
        String playerName;
        try {
            playerName = StringArgumentType.getString(context, "playerName");
        } catch (IllegalArgumentException e) {
            // Registered without the argument too, so the name may be missing.
            ClientLogger.sendClientMessageWithColorCodes("Usage: /wa ping allow <playerName>", LogType.ERROR, LogType.getPingPrefix());
            return 0;
        }
        removeIgnoredMember(playerName);

        return 1;
    }

    /**
     * Removes the specified member from the ignore list.
     * @param member The name of the member to remove.
     */
    public static void removeIgnoredMember(String member) {
        ConfigHolder<ModConfig> holder = AutoConfig.getConfigHolder(ModConfig.class);
        var config = holder.getConfig();
        String members = config.getIgnoredMembers();

        // A null, empty or blank list returns silently, so the "not in the ignore list" message is
        // not shown in that case.
        if (members == null || members.trim().isEmpty()) {
            return;
        }

        // Normalize the member name to lowercase for case-insensitive comparison
        String memberToRemove = member.trim().toLowerCase();
        // Example: stored "Alex, steve,ALEX" and member "alex" keep only "steve" and print the
        // success message twice, once per matching entry. Kept entries are re-trimmed, so spaces
        // after commas are dropped from the rewritten string.
        String[] memberArray = members.split(",");
        List<String> updatedMembers = new ArrayList<>();

        // Every matching entry is dropped, not just the first, so duplicate entries are cleared in
        // one call.
        boolean removed = false;
        for (String m : memberArray) {
            if (!m.trim().toLowerCase().equals(memberToRemove)) {
                updatedMembers.add(m.trim());
            } else {
                ClientLogger.sendClientMessageWithColorCodes(member + " is removed from the ignore list.", LogType.SUCCESS, LogType.getPingPrefix());
                removed = true;
            }
        }

        // On a miss the original string, including its spacing, is left untouched.
        if (removed) {
            String newMembersString = String.join(",", updatedMembers);
            config.setIgnoredMembers(newMembersString);
        } else {
            ClientLogger.sendClientMessageWithColorCodes(member + " is not in the ignore list.", LogType.ERROR, LogType.getPingPrefix());
        }
    }
}
