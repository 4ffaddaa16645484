/*
 * Checks PingManager's list of active pings and the HUD feed that pings write to. ping() adds a
 * block ping for an author, then runs queued client tasks so its effects are visible. authors()
 * lists active pings oldest first, and feed() lists the feed lines newest first. Setup empties
 * both and sets the cap to 3 and the duration to 10.
 */
package com.pridezo.features.ping.client;

import com.pridezo.config.ConfigCache;
import com.pridezo.events.server.OnServerJoinByChat;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingAuthor;
import com.pridezo.features.ping.models.PingTarget;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.features.ping.models.TargetType;
import com.pridezo.features.ping.renderer.feed.activity.HudMessage;
import com.pridezo.features.ping.renderer.feed.activity.HudTextQueue;
import com.pridezo.support.RecordingClient;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_243;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PingManagerTest {
    private static final PingAuthor ANN = new PingAuthor(UUID.randomUUID(), "Ann");
    private static final PingAuthor BOB = new PingAuthor(UUID.randomUUID(), "Bob");
    private static final PingAuthor CID = new PingAuthor(UUID.randomUUID(), "Cid");

    private static void ping(PingAuthor author, PingType type) {
        PingManager.addPing(new PingTarget(TargetType.BLOCK, new class_243(1, 64, 1), type, null), author);
        RecordingClient.runTasks();
    }

    private static List<String> authors() {
        return PingManager.activePings.stream().map(p -> p.getPingAuthor().getPlayerName()).toList();
    }

    private static List<String> feed() {
        return OnServerJoinByChat.hudTextQueue.getMessages().stream().map(m -> m.getDisplayText().getString()).toList();
    }

    @BeforeEach
    void setUp() throws Exception {
        RecordingClient.start();
        // The feed queue is a static field that may still be null, so it is created once and after
        // that only cleared.
        if (OnServerJoinByChat.hudTextQueue == null) OnServerJoinByChat.hudTextQueue = new HudTextQueue(-1f, -1f, 1f);
        OnServerJoinByChat.hudTextQueue.getMessages().clear();
        PingManager.activePings.clear();
        ConfigCache.maxActivePings = 3;
        ConfigCache.pingDuration = 10;
    }

    @Test
    void eachAuthorKeepsOnlyTheLatestPingAndTheOldestGoesAtTheCap() {
        ping(ANN, PingType.HERE);
        ping(BOB, PingType.HERE);
        // An author's second ping replaces the first and goes to the end, giving Bob then Ann, and
        // the kept ping is the ENEMY one.
        ping(ANN, PingType.ENEMY);
        assertEquals(List.of("Bob", "Ann"), authors());
        assertEquals(PingType.ENEMY, PingManager.activePings.get(1).getPingTarget().getPingType());
        ping(CID, PingType.HERE);
        // A fourth author would exceed the cap of 3, so the oldest entry, Bob, is dropped.
        ping(new PingAuthor(UUID.randomUUID(), "Dan"), PingType.HERE);
        assertEquals(List.of("Ann", "Cid", "Dan"), authors());
    }

    @Test
    void pingsOlderThanTheDurationExpire() throws Exception {
        ConfigCache.pingDuration = 1;
        ping(ANN, PingType.HERE);
        // After 20 ms a ping with duration 1 is still active, while duration 0 expires it at once.
        Thread.sleep(20);
        assertEquals(1, PingManager.getActivePings().size());
        ConfigCache.pingDuration = 0;
        List<Ping> left = PingManager.getActivePings();
        assertEquals(List.of(), left);
        // getActivePings also prunes the underlying list, not only the list it returns.
        assertEquals(List.of(), PingManager.activePings);
    }

    @Test
    void theFeedCountsARepeatOfTheNewestLineAndStartsANewLineOtherwise() {
        ping(ANN, PingType.ENEMY);
        ping(ANN, PingType.ENEMY);
        assertEquals(1, feed().size(), feed().toString());
        assertTrue(feed().getFirst().endsWith("Ann pinged Enemy (×2)"), feed().toString());
        // A Help ping breaks the run, so the next Enemy ping starts a new line instead of raising
        // the old count. Newest first, the feed then ends with the old ×2 line.
        ping(ANN, PingType.HELP);
        ping(ANN, PingType.ENEMY);
        List<String> lines = feed();
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(0).endsWith("Ann pinged Enemy"), lines.toString());
        assertTrue(lines.get(1).endsWith("Ann pinged Help"), lines.toString());
        HudMessage oldest = OnServerJoinByChat.hudTextQueue.getMessages().get(2);
        assertTrue(oldest.getDisplayText().getString().endsWith("(×2)"));
    }
}
