/*
 * Turns a ping request into a ping. handlePing checks client state, config, network connection and
 * spam mute in that order, stopping at the first failure with a chat error, then hands the
 * targeting and sending work to client.execute. Depending on ConfigCache.pingAuthMode and whether
 * PartyManager holds a party code, the ping is either shown only locally through
 * PingManager.addPing or serialised and sent with PingWebSocketClient. A static flag, which
 * PartyManager clears through rearmPartyModeHint, limits the party-mode hint to once per party
 * formed or joined.
 */
package com.pridezo.features.ping.client;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.models.PingAuthor;
import com.pridezo.features.ping.models.PingTarget;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.features.ping.util.PlayerSkinAPI;
import com.pridezo.features.ping.util.RaycastUtil;
import com.pridezo.utils.Logger;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class PingClient {

    /**
     * Set once the party-mode "you're not in a party" chat hint has been shown,
     * so it isn't spammed on every ping. Rearmed when a party is created or
     * joined (see {@link #rearmPartyModeHint}).
     */
    private static boolean partyModeNoPartyHintShown = false;

    /** Re-arm the one-time party-mode no-party hint (called when a party is formed/joined). */
    public static void rearmPartyModeHint() {
        partyModeNoPartyHintShown = false;
    }

    /**
     * Wraps the body in try/catch with explicit user feedback on failure.
     */
    public static void handlePing(class_310 client, PingType pingType) {
        // This return is silent, with no message and no ping; the task below dereferences
        // field_1724 for the SELF anchor and the author.
        if (client.field_1724 == null || client.field_1687 == null) return;

        if (!ConfigCache.pingSystemEnabled) {
            ClientLogger.sendClientMessageWithColorCodes(
                    "You need to enable the ping system in the config menu.",
                    LogType.ERROR,
                    LogType.getPingPrefix()
            );
            return;
        }

        // The paired check only picks between the two messages; either way the ping is dropped,
        // not queued for later.
        if (!PingWebSocketClient.instanceAvailable()) {
            // Distinguish "reconnecting" (paired) from "not paired" (needs /wa pair).
            boolean paired = PrideZoInitService.getUser() != null;
            ClientLogger.sendClientMessageWithColorCodes(
                    paired
                            ? "You can't ping right now — reconnecting to the ping network. Try again in a moment."
                            : "You can't ping — you're not paired yet. Try /wa pair.",
                    LogType.ERROR,
                    LogType.getPingPrefix()
            );
            return;
        }

        // The remaining seconds are read at the moment of the request, so the message shows the
        // time left then.
        if (PingWebSocketClient.isPlayerBanned()) {
            ClientLogger.sendClientMessageWithColorCodes(
                    "You are temporarily muted from pinging for " +
                            PingWebSocketClient.getRemainingBanDurationSeconds() + " more seconds due to spam.",
                    LogType.ERROR,
                    LogType.getPingPrefix()
            );
            return;
        }

        // The checks above run on the calling thread. The raycast, the SELF anchoring and the
        // sending run in the task passed to client.execute, and exceptions are caught inside that
        // task, so they never reach the caller.
        client.execute(() -> {
            try {
                double rayCastDistance = 1000.0;
                // A null result only logs "Nothing targeted." and creates no ping, even for a SELF
                // ping that ignores the hit position.
                PingTarget targetedInfo = RaycastUtil.getTargetedInfo(rayCastDistance);
                if (targetedInfo != null) {

                    // SELF ping is player-relative: ignore whatever the crosshair
                    // is on and anchor at a fixed point in front of the player.
                    if (pingType.getPingLoc() == PingType.PingLoc.SELF) {
                        // The offset point is built from playerPos, the look vector and a distance
                        // of 2.0. The rebuilt point keeps frontPos's first and third components
                        // but playerPos's second, so that component does not follow the look
                        // direction.
                        class_243 playerPos = client.field_1724.method_24515().method_46558();
                        class_243 lookVec = client.field_1724.method_5828(1.0F);
                        double distance = 2.0;
                        class_243 frontPos = playerPos.method_1019(lookVec.method_1021(distance));
                        class_243 flatFrontPos = new class_243(frontPos.field_1352, playerPos.field_1351, frontPos.field_1350);
                        targetedInfo.setPosition(flatFrontPos);
                    }

                    // The raycast target is reused as the ping payload; its type is overwritten
                    // with the requested one.
                    targetedInfo.setPingType(pingType);

                    // PingManager later reads these two values through getUuid and getPlayerName,
                    // and addPing uses the UUID to replace this author's earlier ping.
                    PingAuthor pingAuthor = new PingAuthor(client.field_1724.method_5667(), client.field_1724.method_5820());
                    Ping ping = new Ping(pingAuthor, targetedInfo);

                    // PARTY mode with no active party has nobody to send to, and
                    // SELF mode is local-only. In both cases show the ping locally.
                    boolean partyModeNoParty = ConfigCache.pingAuthMode == PingAuth.PARTY
                            && PartyManager.lastPartyCode == null;
                    // Local path: addPing stores the ping, adds the feed entry and plays the
                    // sound, and the author's skin is requested; nothing goes over the socket. Any
                    // other mode value, including null, or PARTY with a code, takes the send
                    // branch.
                    if (ConfigCache.pingAuthMode == PingAuth.SELF || partyModeNoParty) {
                        PingManager.addPing(targetedInfo, pingAuthor);
                        PlayerSkinAPI.loadPlayerSkinByUUID(pingAuthor.getUuid());
                        // The flag is set before the message is sent, so the hint shows at most
                        // once until rearmPartyModeHint clears it; SELF mode never shows it.
                        if (partyModeNoParty && !partyModeNoPartyHintShown) {
                            partyModeNoPartyHintShown = true;
                            ClientLogger.sendClientMessageWithColorCodes(
                                    "You're in &6Party&r mode but not in a party yet — use &6/wa party&r to start one.",
                                    LogType.INFO,
                                    LogType.getPingPrefix()
                            );
                        }
                    } else {
                        // On this path addPing is not called, so the sender's own ping is not
                        // added to the local list here.
                        String serializedPing = PingManager.serializePing(ping);
                        PingWebSocketClient.sendPing(serializedPing);
                    }
                } else {
                    Logger.print(class_2561.method_43470("Nothing targeted."));
                }
            } catch (Exception e) {
                // Any exception in the task, whether from the raycast, serialisation or sending,
                // gives this one generic message, and the full exception goes through
                // Logger.printWithWrapper.
                ClientLogger.sendClientMessageWithColorCodes(
                        "Couldn't send your ping.",
                        LogType.ERROR,
                        LogType.getPingPrefix()
                );
                Logger.printWithWrapper(e);
            }
        });
    }

}
