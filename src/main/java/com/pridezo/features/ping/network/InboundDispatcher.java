/*
 * Ping broadcasts are unwrapped, filtered by distance and by the ignore list, then handed to
 * PingManager. Ban notices set the shared ban end time on PingWebSocketClient. Every other known
 * event goes straight to the heartbeat, auth or party object, or to the owner.
 */
package com.pridezo.features.ping.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridezo.config.ModConfig;
import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.commands.ignore.PartyMemberIgnore;
import com.pridezo.features.ping.models.PingAuthor;
import com.pridezo.features.ping.models.PingTarget;
import com.pridezo.features.ping.models.deserialize.PingAuthorDeserializer;
import com.pridezo.features.ping.models.deserialize.PingTargetDeserializer;
import com.pridezo.features.ping.util.PlayerSkinAPI;
import com.pridezo.utils.Logger;
import com.pridezo.utils.McUtils;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.Objects;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;

/**
 * Parses inbound socket messages on the main client thread and fans them out per event.
 * Lifecycle events are delegated to {@link Heartbeater} / {@link AuthCoordinator} /
 * {@link PartyReconciler} / the owner socket client.
 */
@Environment(EnvType.CLIENT)
final class InboundDispatcher {
    private static final String EVENT_SERVER_PING = "server:ping";

    private static final String EVENT_HEARTBEAT_PONG = "heartbeat:pong";


    private final Gson gson = new Gson();

    private final PingWebSocketClient owner;
    private final Heartbeater heartbeater;
    private final AuthCoordinator auth;
    private final PartyReconciler party;

    InboundDispatcher(PingWebSocketClient owner,
                      Heartbeater heartbeater,
                      AuthCoordinator auth,
                      PartyReconciler party) {
        this.owner = owner;
        this.heartbeater = heartbeater;
        this.auth = auth;
        this.party = party;
    }

    /**
     * Parses {@code message} and dispatches on the main client thread.
     * Swallows (but logs) any parse errors so the socket stays alive.
     */
    void dispatch(String message) {
        // Hopping onto the client thread before parsing means every handler, including the
        // Heartbeater ack and PingManager, runs on the game thread, whatever thread called
        // dispatch.
        McUtils.getClient().execute(() -> {
            try {
                JsonObject json = gson.fromJson(message, JsonObject.class);
                String event = json.has("event") ? json.get("event").getAsString() : null;
                // Messages with no event field are dropped silently, without the unhandled-event
                // warning.
                if (event == null) return;

                switch (event) {
                    case "ping:broadcast" -> handleBroadcastedPing(json);
                    case "ping:ban" -> handlePingBan(json);
                    case "ping:party_members" -> party.handlePartyMembers(json);
                    case "player:connected" -> owner.handlePlayerConnected(json);
                    case EVENT_SERVER_PING -> owner.onServerPing();
                    case EVENT_HEARTBEAT_PONG -> heartbeater.markAck();
                    case "auth:expiring" -> auth.onExpiring();
                    case "auth:ok" -> auth.onOk();
                    case "auth:error" -> auth.onError(json);
                    // A missing message field throws here and ends in the outer catch as a logged
                    // warning; nothing is shown in chat.
                    case "error" -> handlePingError(json.get("message").getAsString());
                    default -> Logger.warn("unhandled ws event: " + event);
                }
            } catch (Exception e) {
                Logger.warn("error handling ws message", e);
            }
        });
    }

    private void handlePingError(String data) {
        ClientLogger.sendClientMessageWithColorCodes(data, LogType.ERROR, LogType.getPingPrefix());
    }

    private void handlePingBan(JsonObject json) {
        long remainingMs = json.get("remainingMs").getAsLong();
        // Stored as an absolute time: remainingMs 30000 received at time T gives T + 30000.
        PingWebSocketClient.banEndTime = System.currentTimeMillis() + remainingMs;

        // Whole seconds rounded down, with a floor of 1, so 400 ms shows 1 second and 61500 ms
        // shows 61.
        long seconds = Math.max(1, remainingMs / 1000);
        ClientLogger.sendClientMessageWithColorCodes(
                "You are temporarily muted from pinging for " + seconds + " seconds due to spam.",
                LogType.ERROR,
                LogType.getPingPrefix()
        );
    }

    private void handleBroadcastedPing(JsonObject json) {
        try {
            // The broadcast nests the ping twice: the event payload, then an inner payload holding
            // author and target.
            JsonObject enrichedPing = json.getAsJsonObject("payload");
            JsonObject pingJSON = enrichedPing.getAsJsonObject("payload");

            PingAuthor author = PingAuthorDeserializer.fromJson(pingJSON.getAsJsonObject("author"));
            PingTarget pingTarget = PingTargetDeserializer.fromJson(pingJSON.getAsJsonObject("target"));

            class_1657 playerEntity = McUtils.getPlayer();
            // With no player entity there is no position to measure from, so the ping is dropped
            // rather than queued.
            if (playerEntity == null) return;

            double distanceToPing = pingTarget.getPosition().method_1022(
                    playerEntity.method_43389().method_60933()
            );
            Logger.printWithWrapper(distanceToPing);

            // Config is read on each broadcast, so a changed max distance applies to the next
            // ping.
            ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
            // The player's own pings, matched by player name, bypass the distance limit and show
            // even when farther away than the configured maximum.
            if (distanceToPing > config.getPingMaxDistance() && !Objects.equals(author.getPlayerName(), playerEntity.method_5820())) {
                Logger.print("Distance too far");
                return;
            }

            // The ignore list is checked only after the distance filter, and it too never hides
            // the player's own pings.
            if (PartyMemberIgnore.isMemberIgnored(author.getPlayerName()) && !Objects.equals(author.getPlayerName(), playerEntity.method_5820())) {
                return;
            }

            PingManager.addPing(pingTarget, author);

            PlayerSkinAPI.loadPlayerSkinByUUID(author.getUuid());
        } catch (Exception e) {
            Logger.warn("error handling ping broadcast", e);
        }
    }

}
