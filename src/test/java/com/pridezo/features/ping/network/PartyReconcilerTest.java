/*
 * Tests how PartyReconciler handles a new ping connection and an incoming member list, checking
 * the static party state in PartyManager and PingWebSocketClient and the chat lines that
 * RecordingClient captures. Before each test, setUp starts chat recording, clears the local party
 * state, consumes the clean-slate flag and selects party mode, so no test sees another's
 * leftovers. A connect returns a ConnectResult that says whether the party was restored and
 * whether the usual notice should be held back. Rejoin tries are limited by a private timestamp,
 * which the tests rewind through reflection.
 */
package com.pridezo.features.ping.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.support.RecordingClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartyReconcilerTest {
    /**
     * JUnit builds a new test instance for each test method by default, so each test gets a new
     * reconciler with its own rejoin counter and cooldown.
     */
    private final PartyReconciler reconciler = new PartyReconciler();

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Puts the client in a party by writing the static leader and code directly, with no server
     * exchange.
     */
    private static void inParty(String leader, String code) {
        PartyManager.partyLeader = leader;
        PartyManager.lastPartyCode = code;
    }

    @BeforeEach
    void setUp() throws Exception {
        RecordingClient.start();
        PartyManager.clearLocalState();
        // Consumed so that a clean slate left by an earlier test can't make this test's first
        // connect drop a restored party.
        PingWebSocketClient.consumeCleanSlate();
        // Party mode is the default; tests that need the other path switch to GLOBAL themselves.
        ConfigCache.pingAuthMode = PingAuth.PARTY;
    }

    @Test
    void aRestoredPartyTakesTheServersCodeButKeepsAKnownLeader() {
        PartyReconciler.ConnectResult result = reconciler.reconcileOnConnected(json("{\"partyRestored\":true,\"partyCode\":\"C1\",\"partyLeader\":\"Lead\"}"));
        assertEquals(new PartyReconciler.ConnectResult(true, false), result);
        assertEquals("C1", PartyManager.lastPartyCode);
        assertEquals("Lead", PartyManager.partyLeader);
        // When a leader is already known locally, a second restore changes only the code: Known
        // stays leader although the server names Lead, and C1 becomes C2.
        inParty("Known", "C1");
        reconciler.reconcileOnConnected(json("{\"partyRestored\":true,\"partyCode\":\"C2\",\"partyLeader\":\"Lead\"}"));
        assertEquals("Known", PartyManager.partyLeader);
        assertEquals("C2", PartyManager.lastPartyCode);
    }

    @Test
    void aRestoredPartyIsDroppedOutsidePartyModeOrAfterTheSystemWasSwitchedOff() {
        String restored = "{\"partyRestored\":true,\"partyCode\":\"C1\",\"partyLeader\":\"Lead\"}";
        ConfigCache.pingAuthMode = PingAuth.GLOBAL;
        assertEquals(new PartyReconciler.ConnectResult(false, false), reconciler.reconcileOnConnected(json(restored)));
        assertNull(PartyManager.lastPartyCode);
        assertNull(PartyManager.partyLeader);

        ConfigCache.pingAuthMode = PingAuth.PARTY;
        // stopForDisable(false) leaves a clean slate, so the next connect drops even a restored
        // party and clears the local code C0.
        PingWebSocketClient.stopForDisable(false);
        inParty("Lead", "C0");
        assertEquals(new PartyReconciler.ConnectResult(false, false), reconciler.reconcileOnConnected(json(restored)));
        assertNull(PartyManager.lastPartyCode);
        // The clean slate is used up by that connect.
        assertTrue(reconciler.reconcileOnConnected(json(restored)).partyRestored());
        assertEquals("C1", PartyManager.lastPartyCode);
    }

    @Test
    void anUnrestoredPartyIsRejoinedOncePer30SecondsAndGivenUpAfterThreeTries() throws Exception {
        inParty("Lead", "C1");
        JsonObject notRestored = json("{\"partyRestored\":false}");
        assertEquals(new PartyReconciler.ConnectResult(false, false), reconciler.reconcileOnConnected(notRestored));
        assertEquals(1, RecordingClient.chat().stream().filter(l -> l.contains("Rejoining party after reconnect...")).count());
        // Within the cooldown, even after the counter is reset, the rejoin and its notice are skipped.
        reconciler.resetRejoin();
        // The cooldown blocks this try, so the result is (false, true): no notice is wanted and
        // the chat still holds only the first line.
        assertEquals(new PartyReconciler.ConnectResult(false, true), reconciler.reconcileOnConnected(notRestored));
        assertEquals(1, RecordingClient.chat().size());

        // The field is private, so reflection sets it to 0 to make the cooldown look expired
        // without waiting.
        Field last = PartyReconciler.class.getDeclaredField("lastRejoinAttemptMs");
        last.setAccessible(true);
        // After resetRejoin, three tries past the cooldown each rejoin, show their notice and keep
        // code C1.
        for (int attempt = 1; attempt <= 3; attempt++) {
            last.setLong(reconciler, 0L); // the cooldown has passed
            assertFalse(reconciler.reconcileOnConnected(notRestored).suppressNotice());
        }
        assertEquals("C1", PartyManager.lastPartyCode);
        last.setLong(reconciler, 0L);
        // The fourth try past the cooldown gives up: the client leaves the party, a chat notice is
        // printed, and both leader and code are cleared.
        assertEquals(new PartyReconciler.ConnectResult(false, true), reconciler.reconcileOnConnected(notRestored));
        assertTrue(RecordingClient.chatContains("You left the party because reconnection restore failed"));
        assertNull(PartyManager.lastPartyCode);
        assertNull(PartyManager.partyLeader);
    }

    @Test
    void anUnrestoredPartyIsLeftOutsidePartyModeAndNoPartyMeansNoNotice() {
        // With no party and no partyRestored field, there is nothing to rejoin or leave, so
        // nothing is printed.
        assertEquals(new PartyReconciler.ConnectResult(false, false), reconciler.reconcileOnConnected(json("{}")));
        assertEquals(List.of(), RecordingClient.chat());
        inParty("Lead", "C1");
        // Outside party mode, an unrestored party is left at once instead of rejoined, with the
        // grace-period message.
        ConfigCache.pingAuthMode = PingAuth.GLOBAL;
        assertEquals(new PartyReconciler.ConnectResult(false, false), reconciler.reconcileOnConnected(json("{\"partyRestored\":false}")));
        assertTrue(RecordingClient.chatContains("You left the party because the reconnection grace period expired"));
        assertNull(PartyManager.lastPartyCode);
    }

    @Test
    void memberListsNameTheLeaderAndAnnounceOnlyDepartures() {
        // Cid is listed before the update and missing from the new list, so only Cid's departure
        // is announced; Bob's arrival prints nothing.
        PingWebSocketClient.playerNames.addAll(List.of("Ann", "Cid"));
        // The leader field holds a member id, u1, which is looked up in members to give the name
        // Ann.
        reconciler.handlePartyMembers(json("{\"leader\":\"u1\",\"members\":{\"u1\":\"Ann\",\"u2\":\"Bob\"}}"));
        assertEquals("Ann", PartyManager.partyLeader);
        assertEquals(List.of("Ann", "Bob"), PingWebSocketClient.playerNames);
        List<String> chat = RecordingClient.chat();
        assertEquals(1, chat.size(), chat.toString());
        assertTrue(chat.getFirst().contains("Cid has left the party."));
        // An unlisted leader id is kept raw; a missing member list empties the party.
        reconciler.handlePartyMembers(json("{\"leader\":\"u9\"}"));
        assertEquals("u9", PartyManager.partyLeader);
        assertEquals(List.of(), PingWebSocketClient.playerNames);
        assertTrue(RecordingClient.chatContains("Ann has left the party."));
        assertTrue(RecordingClient.chatContains("Bob has left the party."));
    }

    @Test
    void awayMembersKeepTheirFirstStampAndAResyncIsSilentAndShowsThemAtOnce() throws Exception {
        // Only u2, Bob, is marked away; this first list stamps him in awaySinceMillis, and
        // visibleAwayMembers is still empty right after.
        reconciler.handlePartyMembers(json("{\"members\":{\"u1\":\"Ann\",\"u2\":\"Bob\"},\"memberStates\":{\"u2\":\"away\"}}"));
        long since = PingWebSocketClient.awaySinceMillis.get("Bob");
        assertEquals(Set.of(), PingWebSocketClient.visibleAwayMembers());
        // The short sleep makes a restamp visible: a second list with Bob still away must keep the
        // first time.
        Thread.sleep(5);
        reconciler.handlePartyMembers(json("{\"members\":{\"u1\":\"Ann\",\"u2\":\"Bob\"},\"memberStates\":{\"u2\":\"away\",\"u1\":\"online\"}}"));
        assertEquals(Map.of("Bob", since), PingWebSocketClient.awaySinceMillis);
        // A list without memberStates clears every away stamp.
        reconciler.handlePartyMembers(json("{\"members\":{\"u1\":\"Ann\",\"u2\":\"Bob\"}}"));
        assertEquals(Map.of(), PingWebSocketClient.awaySinceMillis);

        // After markAwaitingResync, the next list replaces the party without departure lines, so
        // Ann drops out silently, and Bob shows as away at once.
        reconciler.markAwaitingResync();
        reconciler.handlePartyMembers(json("{\"members\":{\"u2\":\"Bob\"},\"memberStates\":{\"u2\":\"away\"}}"));
        assertEquals(List.of(), RecordingClient.chat());
        assertEquals(Set.of("Bob"), PingWebSocketClient.visibleAwayMembers());
        // The resync was one-shot.
        reconciler.handlePartyMembers(json("{\"members\":{}}"));
        assertTrue(RecordingClient.chatContains("Bob has left the party."));
    }
}
