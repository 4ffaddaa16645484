/*
 * Resets the ping auth state by leaving the current party, then can announce the configured mode's
 * name in chat; nothing happens at all unless a websocket client instance exists and the ping
 * system is enabled.
 */
package com.pridezo.features.ping.util;

import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PingAuthManager {

    /**
     * Falls back to SELF's name when no mode is configured, so the chat message never shows a null
     * name.
     */
    private static String getPingAuthName() {
        if (ConfigCache.pingAuthMode == null)
            return PingAuth.SELF.getName();

        return ConfigCache.pingAuthMode.getName();
    }

    public static void resetPingAuth(boolean isPrintingOnSuccess) {
        if (!PingWebSocketClient.instanceAvailable() || !ConfigCache.pingSystemEnabled)
            return;

        PartyManager.leaveCurrentParty();

        if (isPrintingOnSuccess) {
            ClientLogger.sendClientMessageWithColorCodes("Switched ping mode to &6" + getPingAuthName(), LogType.INFO, LogType.getPingPrefix());
        }
    }
}
