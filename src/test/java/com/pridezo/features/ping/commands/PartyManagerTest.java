/*
 * Checks PartyManager's party code generation, creating, joining and leaving a ping party, and the
 * order of refusals in PartyJoinCommand. Party state lives in static fields (lastPartyCode,
 * partyLeader, and the member names and away times on PingWebSocketClient). Setup therefore clears
 * it and switches to party mode with the ping system on. RecordingClient records the chat messages
 * and commands each call produces.
 */
package com.pridezo.features.ping.commands;

import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.support.RecordingClient;
import com.pridezo.utils.logger.LogType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartyManagerTest {
    @BeforeEach
    void setUp() throws Exception {
        RecordingClient.start();
        PartyManager.clearLocalState();
        ConfigCache.pingAuthMode = PingAuth.PARTY;
        ConfigCache.pingSystemEnabled = true;
    }

    @Test
    void partyCodesUseTheUnambiguousAlphabetAndLengthsFrom4To64() {
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            String code = PartyManager.generatePartyCode(12);
            // The pattern leaves out uppercase O, lowercase l and o, and the digit 0.
            assertTrue(code.matches("[A-NP-Za-km-np-z1-9]{12}"), code);
            codes.add(code);
        }
        // All 500 codes are distinct, so no code was repeated.
        assertEquals(500, codes.size());
        assertEquals(4, PartyManager.generatePartyCode(4).length());
        assertEquals(64, PartyManager.generatePartyCode(64).length());
        // Lengths from 4 to 64 inclusive are accepted, and one past either bound throws.
        assertThrows(IllegalArgumentException.class, () -> PartyManager.generatePartyCode(3));
        assertThrows(IllegalArgumentException.class, () -> PartyManager.generatePartyCode(65));
    }

    @Test
    void aPartyIsCreatedOnceReInvitedWithTheSameCodeAndRenewedWithANewOne() {
        PartyManager.createOrInviteToParty(false);
        String code = PartyManager.lastPartyCode;
        assertEquals(12, code.length());
        assertEquals(RecordingClient.NAME, PartyManager.partyLeader);
        // Without renewal the stored code is reused. With renewal a new 12-character code replaces
        // it. Each call sends the invite command with the current code.
        PartyManager.createOrInviteToParty(false);
        assertEquals(code, PartyManager.lastPartyCode);
        PartyManager.createOrInviteToParty(true);
        String renewed = PartyManager.lastPartyCode;
        assertNotEquals(code, renewed);
        // The invite command carries the leader name and the code inside braces.
        String invite = "p join my party partyCode{" + RecordingClient.NAME + ",";
        assertEquals(List.of(invite + code + "}", invite + code + "}", invite + renewed + "}"), RecordingClient.commands());
        // Inviting from a party someone else leads shares that party's code and keeps its leader.
        PartyManager.joinPartyByCode("Bob", "BobCode1");
        PartyManager.createOrInviteToParty(false);
        assertEquals("Bob", PartyManager.partyLeader);
        assertEquals(invite + "BobCode1}", RecordingClient.commands().getLast());
    }

    @Test
    void joiningTakesTheCodeAndLeaderRefusesTheSameCodeAndSwitchesOnAnother() {
        PartyManager.joinPartyByCode("Bob", "C1");
        assertEquals("C1", PartyManager.lastPartyCode);
        assertEquals("Bob", PartyManager.partyLeader);
        // Joining with the code already held changes nothing and only says so, while a different
        // code switches both leader and code.
        PartyManager.joinPartyByCode("Bob", "C1");
        PartyManager.joinPartyByCode("Cid", "C2");
        assertEquals("Cid", PartyManager.partyLeader);
        assertEquals("C2", PartyManager.lastPartyCode);
        // Without a name only the frame goes out: no message, no state.
        PartyManager.joinParty(null, "C3");
        assertEquals("C2", PartyManager.lastPartyCode);
        List<String> chat = RecordingClient.chat();
        // Three messages: the first join, the refused repeat and the switch. The null-name join
        // adds none.
        assertEquals(3, chat.size(), chat.toString());
        assertTrue(chat.get(0).endsWith("Successfully joined Bob party!"));
        assertTrue(chat.get(1).endsWith("You are already in the party!"));
        assertTrue(chat.get(2).endsWith("Successfully joined Cid party!"));
    }

    @Test
    void leavingClearsCodeLeaderMembersAndAwayTimesAndSaysWhy() {
        PartyManager.joinPartyByCode("Bob", "C1");
        PingWebSocketClient.playerNames.add("Bob");
        // Map.of gives an immutable map, so this passes only if leaving replaces the away times
        // rather than clearing them in place.
        PingWebSocketClient.awaySinceMillis = Map.of("Bob", 1L);
        PartyManager.leaveParty("You left the current ping party.", LogType.INFO);
        assertNull(PartyManager.lastPartyCode);
        assertNull(PartyManager.partyLeader);
        assertEquals(List.of(), PingWebSocketClient.playerNames);
        assertEquals(Map.of(), PingWebSocketClient.awaySinceMillis);
        assertTrue(RecordingClient.chat().getLast().endsWith("You left the current ping party."));
    }

    @Test
    void joinIsRefusedOutsidePartyModeThenWithTheSystemOffThenWithoutAConnection() {
        PartyJoinCommand join = new PartyJoinCommand();
        ConfigCache.pingAuthMode = PingAuth.GLOBAL;
        // Both the mode and the switch are wrong at first, yet only the mode message appears. So
        // the mode is checked first, then the switch, then the connection, which this test never
        // opens.
        ConfigCache.pingSystemEnabled = false;
        join.joinParty("Bob", "C1");
        ConfigCache.pingAuthMode = PingAuth.PARTY;
        join.joinParty("Bob", "C1");
        ConfigCache.pingSystemEnabled = true;
        join.joinParty("Bob", "C1");
        List<String> chat = RecordingClient.chat();
        assertEquals(3, chat.size(), chat.toString());
        assertTrue(chat.get(0).endsWith("Set the ping network mode to Party first."));
        assertTrue(chat.get(1).endsWith("Enable the ping system in the config first."));
        assertTrue(chat.get(2).endsWith("You're not connected to the ping network."));
        // None of the refused joins stores a code.
        assertNull(PartyManager.lastPartyCode);
    }
}
