package com.pridezo.features.ping.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.util.PingAuthManager;
import com.pridezo.utils.Logger;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Decides what happens to the local party state when the ping connection comes up and when the
 * server sends a new member list.
 */
@Environment(EnvType.CLIENT)
final class PartyReconciler {

    private static final int REJOIN_COOLDOWN_MS = 30_000;
    // Consecutive rejoin attempts before the party is given up.
    private static final int MAX_REJOIN_ATTEMPTS = 3;

    /**
     * Counts only rejoin requests actually sent. Connects skipped by the cooldown do not add to
     * it, and only resetRejoin clears it.
     */
    private final AtomicInteger rejoinAttempts = new AtomicInteger(0);
    private volatile long lastRejoinAttemptMs = 0L;

    // Arms the NEXT party:members handling to process silently: re-seed
    // playerNames/awaySinceMillis without announcing leaves. Consumed
    // (one-shot) by handlePartyMembers.
    private volatile boolean awaitingResync = false;

    /**
     * Only the counter is cleared. lastRejoinAttemptMs is kept, so the cooldown still applies to
     * the next connect.
     */
    void resetRejoin() {
        rejoinAttempts.set(0);
    }

    void markAwaitingResync() {
        awaitingResync = true;
    }

    @Environment(EnvType.CLIENT)
    record ConnectResult(boolean partyRestored, boolean suppressNotice) {}

    /**
     * suppressNotice is true only when the rejoin gave up or was skipped by the cooldown.
     */
    ConnectResult reconcileOnConnected(JsonObject json) {
        boolean partyRestored = json.has("partyRestored") && json.get("partyRestored").getAsBoolean();

        // A party restored by the server is dropped when a clean slate was
        // requested or the ping mode is no longer party. This is checked
        // before anything else so partyLeader/lastPartyCode are not written.
        boolean forceCleanSlate = PingWebSocketClient.consumeCleanSlate();
        if (partyRestored && (forceCleanSlate || ConfigCache.pingAuthMode != PingAuth.PARTY)) {
            PartyManager.leaveCurrentParty();
            return new ConnectResult(false, false);
        }

        // Take over the party code and leader from the server's restore state.
        if (partyRestored) {
            if (json.has("partyCode") && !json.get("partyCode").isJsonNull()) {
                PartyManager.lastPartyCode = json.get("partyCode").getAsString();
            }
            if (PartyManager.partyLeader == null
                    && json.has("partyLeader") && !json.get("partyLeader").isJsonNull()) {
                // Only fill in the leader if none is known yet.
                PartyManager.partyLeader = json.get("partyLeader").getAsString();
            }
        }

        // Both a leader and a code are needed. A restore may keep the leader already known
        // locally.
        boolean isPartyConnected = PartyManager.partyLeader != null && PartyManager.lastPartyCode != null;

        boolean shouldAttemptPartyRejoin = !partyRestored && isPartyConnected
                && ConfigCache.pingAuthMode == PingAuth.PARTY
                && PartyManager.lastPartyCode != null;

        if (shouldAttemptPartyRejoin) {
            long now = System.currentTimeMillis();

            // Give up after MAX_REJOIN_ATTEMPTS tries in a row.
            if (rejoinAttempts.get() >= MAX_REJOIN_ATTEMPTS) {
                PartyManager.leaveParty("You left the party because reconnection restore failed", LogType.ERROR);
                PingAuthManager.resetPingAuth(false);
                return new ConnectResult(partyRestored, true);
            }

            // Skip the rejoin and its notice if one was attempted recently.
            if (now - lastRejoinAttemptMs < REJOIN_COOLDOWN_MS) {
                return new ConnectResult(partyRestored, true);
            }
            // Stamped and counted before sending, so a send that never gets an answer still uses
            // up an attempt.
            lastRejoinAttemptMs = now;
            rejoinAttempts.incrementAndGet();

            Logger.print("party not restored by server; attempting rejoin with stored party code");
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("event", "ping:scope");
            wrapper.addProperty("mode", "party");
            wrapper.addProperty("partyCode", PartyManager.lastPartyCode);
            PingWebSocketClient.sendRaw(wrapper.toString());

            ClientLogger.sendClientMessageWithColorCodes(
                    "Rejoining party after reconnect...",
                    LogType.INFO,
                    LogType.getPingPrefix()
            );
        } else if (isPartyConnected && !partyRestored) {
            // Party was not restored and no rejoin applies (ping mode is not
            // party) — leave it.
            PartyManager.leaveParty("You left the party because the reconnection grace period expired", LogType.ERROR);
        }

        // Auth is kept only while a restore succeeded or a rejoin request is pending. This also
        // applies when no party was known at all.
        if (!partyRestored && !shouldAttemptPartyRejoin) {
            PingAuthManager.resetPingAuth(false);
        }

        return new ConnectResult(partyRestored, false);
    }

    void handlePartyMembers(JsonObject json) {
        // A missing or non-object member list is treated as an empty party. Unless a resync is
        // armed, every previous name is then announced as having left.
        JsonObject members = json.has("members") && json.get("members").isJsonObject()
            ? json.getAsJsonObject("members")
            : new JsonObject();
        JsonObject memberStates = json.has("memberStates") && json.get("memberStates").isJsonObject()
            ? json.getAsJsonObject("memberStates")
            : new JsonObject();
        if (json.has("leader") && !json.get("leader").isJsonNull()) {
            String leaderId = json.get("leader").getAsString();
            // The leader id is shown by its member name when it is listed. Otherwise the raw id is
            // kept.
            PartyManager.partyLeader = members.has(leaderId)
                ? members.get(leaderId).getAsString()
                : leaderId;
        }
        Logger.print("members :" + members);

        // Consume the one-shot resync flag.
        boolean resync = awaitingResync;
        awaitingResync = false;

        // Copied because playerNames is cleared and refilled in place below.
        List<String> oldName = new ArrayList<>(PingWebSocketClient.playerNames);
        // Safe to read while building the new map, because awaySinceMillis is replaced whole,
        // never changed in place.
        Map<String, Long> previousAwaySince = PingWebSocketClient.awaySinceMillis;
        Map<String, Long> updatedAwaySince = new HashMap<>();
        long now = System.currentTimeMillis();
        // On a resync, members newly seen as away are stamped one second back.
        long firstAwayStamp = resync ? now - 1000L : now;

        PingWebSocketClient.playerNames.clear();
        for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
            String userId = entry.getKey();
            String name = entry.getValue().getAsString();
            PingWebSocketClient.playerNames.add(name);
            if (isAway(memberStates, userId)) {
                // A name that was already away keeps its original stamp. Members who are no longer
                // away drop out of the map. Entries are keyed by name, not user id.
                updatedAwaySince.put(name, previousAwaySince.getOrDefault(name, firstAwayStamp));
            }
        }
        PingWebSocketClient.awaySinceMillis = Collections.unmodifiableMap(updatedAwaySince);

        if (resync) {
            // Silent resync: roster differences are not announced.
            return;
        }
        // Only departures are announced. Joins are never reported here.
        for (String name : oldName) {
            if (!PingWebSocketClient.playerNames.contains(name)) {
                announceLeave(name);
            }
        }
    }

    private static boolean isAway(JsonObject memberStates, String userId) {
        return memberStates.has(userId) && "away".equals(memberStates.get(userId).getAsString());
    }

    private void announceLeave(String playerName) {
        ClientLogger.sendClientMessageWithColorCodes(
            "§b" + playerName + "§7 has left the party.",
            LogType.INFO,
            LogType.getPingPrefix()
        );
    }
}
