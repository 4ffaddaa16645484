/*
 * Feeds raw JSON strings to InboundDispatcher.dispatch and checks what reaches pings, chat, party
 * state and the heartbeat. The dispatcher is built around one PingWebSocketClient, shared with a
 * Heartbeater, an AuthCoordinator and a PartyReconciler. dispatch() runs queued client tasks
 * afterwards so effects land before the asserts. Setup uses self mode, a cap of 10 pings and no
 * ignored members.
 */
package com.pridezo.features.ping.network;

import com.pridezo.config.ConfigCache;
import com.pridezo.config.ModConfig;
import com.pridezo.events.server.OnServerJoinByChat;
import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.renderer.feed.activity.HudTextQueue;
import com.pridezo.support.RecordingClient;

import java.util.List;
import java.util.UUID;

import me.shedaniel.autoconfig.AutoConfig;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InboundDispatcherTest {
    private final PingWebSocketClient owner = new PingWebSocketClient();
    private final Heartbeater heartbeater = new Heartbeater(owner);
    private final InboundDispatcher dispatcher = new InboundDispatcher(owner, heartbeater, new AuthCoordinator(owner), new PartyReconciler());

    private void dispatch(String message) {
        dispatcher.dispatch(message);
        RecordingClient.runTasks();
    }

    private static String broadcast(String author, double distance) {
        // The ping sits inside payload.payload. The author's UUID comes from nameUUIDFromBytes, so
        // the same name always yields the same UUID, and the distance is the z coordinate.
        return "{\"event\":\"ping:broadcast\",\"payload\":{\"payload\":{"
                + "\"author\":{\"uuid\":\"" + UUID.nameUUIDFromBytes(author.getBytes()) + "\",\"playerName\":\"" + author + "\"},"
                + "\"target\":{\"type\":\"BLOCK\",\"pingType\":\"ENEMY\",\"position\":{\"x\":0,\"y\":64,\"z\":" + distance + "}}}}}";
    }

    @BeforeEach
    void setUp() throws Exception {
        RecordingClient.start();
        // The queue is a static field shared across tests, so it is created only while still null.
        if (OnServerJoinByChat.hudTextQueue == null) OnServerJoinByChat.hudTextQueue = new HudTextQueue(-1f, -1f, 1f);
        PingManager.activePings.clear();
        ConfigCache.maxActivePings = 10;
        ConfigCache.pingDuration = 10;
        ConfigCache.pingAuthMode = PingAuth.SELF;
        PartyManager.clearLocalState();
        AutoConfig.getConfigHolder(ModConfig.class).getConfig().setIgnoredMembers("");
    }

    @Test
    void broadcastsBeyondTheMaxDistanceOrFromIgnoredPlayersAreDroppedButOwnPingsNever() {
        // The player stands at (0, 64, 0); the maximum distance is 99999 blocks.
        dispatch(broadcast("Bob", 50));
        // A ping at 100000 is past the limit and dropped, but the same distance from the player's
        // own name is kept.
        dispatch(broadcast("Cid", 100_000));
        dispatch(broadcast(RecordingClient.NAME, 100_000));
        // The ignore list is split on commas and matched with spaces trimmed and case ignored: dan
        // drops Dan, while Eve is not listed and is kept.
        AutoConfig.getConfigHolder(ModConfig.class).getConfig().setIgnoredMembers("Ann, dan ,me");
        dispatch(broadcast("Dan", 10));
        dispatch(broadcast("Eve", 10));
        List<String> authors = PingManager.activePings.stream().map(p -> p.getPingAuthor().getPlayerName()).toList();
        assertEquals(List.of("Bob", RecordingClient.NAME, "Eve"), authors);
        // An own ping is never dropped. The count stays 3 because it replaces that author's
        // earlier ping.
        dispatch(broadcast(RecordingClient.NAME, 20));
        assertEquals(3, PingManager.activePings.size());
    }

    @Test
    void aBanMutesForTheGivenTimeShowingWholeSecondsAndAtLeastOne() {
        dispatch("{\"event\":\"ping:ban\",\"remainingMs\":61999}");
        assertTrue(PingWebSocketClient.isPlayerBanned());
        // 61999 ms is shown as 61 whole seconds, and 400 ms, which would round down to 0, is shown
        // as 1.
        assertTrue(PingWebSocketClient.banEndTime > System.currentTimeMillis() + 60_000);
        dispatch("{\"event\":\"ping:ban\",\"remainingMs\":400}");
        List<String> chat = RecordingClient.chat();
        assertTrue(chat.get(0).endsWith("You are temporarily muted from pinging for 61 seconds due to spam."), chat.toString());
        assertTrue(chat.get(1).endsWith("You are temporarily muted from pinging for 1 seconds due to spam."), chat.toString());
    }

    @Test
    void serverErrorsAreShownAndMalformedOrUnknownMessagesAreDroppedQuietly() {
        dispatch("{\"event\":\"error\",\"message\":\"Slow down\"}");
        // Only the error with a message reaches chat. An error without one, text that is not JSON,
        // a message with no event and an unknown event all leave no trace.
        dispatch("{\"event\":\"error\"}");
        dispatch("not json");
        dispatch("{\"message\":\"no event\"}");
        dispatch("{\"event\":\"ping:unknown\",\"message\":\"x\"}");
        List<String> chat = RecordingClient.chat();
        assertEquals(1, chat.size(), chat.toString());
        assertTrue(chat.getFirst().endsWith("Slow down"));
    }

    @Test
    void lifecycleEventsReachThePartyTheConnectionAndTheHeartbeat() {
        // The leader arrives as a member id and is resolved through the members map to the name
        // Ann.
        dispatch("{\"event\":\"ping:party_members\",\"leader\":\"u1\",\"members\":{\"u1\":\"Ann\"}}");
        assertEquals(List.of("Ann"), PingWebSocketClient.playerNames);
        assertEquals("Ann", PartyManager.partyLeader);
        dispatch("{\"event\":\"player:connected\",\"partyRestored\":false}");
        assertTrue(RecordingClient.chatContains("Connected to ping server!"));
        long before = System.currentTimeMillis();
        // The pong stamps the last acknowledgement time, so it is at least the time read before
        // the dispatch.
        dispatch("{\"event\":\"heartbeat:pong\"}");
        assertTrue(heartbeater.lastAckMs() >= before);
    }
}
