/*
 * Handles the chat line that confirms a Wynncraft join: nothing happens until "Welcome to
 * Wynncraft!" appears, and then the rest runs once per connection. On a beta server it only warns;
 * otherwise it marks the client as connected, either announces a reconnect or starts
 * authentication, schedules a version check and builds fresh ping and party feed renderers from
 * the saved positions and scales. ServerDisconnectEvent clears serverJoined so the next join is
 * handled again, and PositionEditorScreen reads the two renderer fields.
 */
package com.pridezo.events.server;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ModConfig;
import com.pridezo.features.ping.renderer.feed.activity.HudTextQueue;
import com.pridezo.features.ping.renderer.feed.party.PartyFeedRenderer;
import com.pridezo.utils.Logger;
import com.pridezo.utils.Scheduler;
import com.pridezo.utils.ServerCheck;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.updater.VersionCheckService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class OnServerJoinByChat {
    public static boolean serverJoined = false;
    private static final Pattern SERVER_JOIN_PATTERN = Pattern.compile("Welcome to Wynncraft!");

    public static HudTextQueue hudTextQueue;
    public static PartyFeedRenderer partyFeedRenderer;

    public static void onWynncraftJoin(String text) {
        Logger.printWithWrapper(text);

        // Stays true until disconnect, so repeated welcome lines in one session are ignored.
        if (serverJoined) return;

        Matcher serverJoinMessageMatcher = SERVER_JOIN_PATTERN.matcher(text);

        if (!serverJoinMessageMatcher.find()) return;

        // Set before the beta check, so a beta session also stops scanning later lines.
        serverJoined = true;

        if (ServerCheck.isBetaServer()) {
            ClientLogger.sendClientMessageWithColorCodes("PrideZo is disabled on beta servers.", LogType.WARNING);
            return;
        }
        ServerCheck.setIsConnectedToWynncraft(true);

        // Still true when the grace-period teardown from the last disconnect has not run, in which
        // case authentication is not started again.
        if (PrideZoInitService.isAuthenticated()) {
            ModConfig gracePeriodConfig = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
            if (gracePeriodConfig.isReconnectInfoEnabled()) {
                ClientLogger.sendClientMessageWithColorCodes("Reconnected.", LogType.SUCCESS, LogType.getPrefix());
            }
        } else {
            new PrideZoInitService().init();
        }

        // Runs VersionCheckService.init after a delay of 40 in Scheduler's units rather than
        // immediately.
        Scheduler.schedule(VersionCheckService::init, 40);

        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        // New instances replace any renderers from a previous session, using the current config
        // values.
        hudTextQueue = new HudTextQueue(config.getPingFeedX(), config.getPingFeedY(), config.getPingScale());
        partyFeedRenderer = new PartyFeedRenderer(config.getPartyFeedX(), config.getPartyFeedY(), config.getPartyScale());
    }
}
