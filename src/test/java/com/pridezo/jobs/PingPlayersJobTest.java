package com.pridezo.jobs;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.api.State;

import static com.pridezo.jobs.GameProcess.api;
import static com.pridezo.jobs.GameProcess.awaitTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The ping jobs between two players, each paired to an account of its own. */
class PingPlayersJobTest {
    /** The party code in the "/p join my party partyCode{Name,CODE}" command the mod sends. */
    static String code(String line) {
        return line.substring(line.indexOf(',', line.indexOf("partyCode{")) + 1, line.lastIndexOf('}'));
    }

    static void awaitScope(String player, String scope) throws Exception {
        String id = GameProcess.userId(player);
        awaitTrue(() -> scope.equals(api().state().scopes.get(id)));
        assertEquals(scope, api().state().scopes.get(id));
    }

    static int members(String code) throws Exception {
        State.Party party = api().state().parties.get(code);
        return party == null ? 0 : party.members.size();
    }

    /** Job 28: another player's ping arrives with its sound and marker, unless its author is ignored or it is too far. */
    @Test
    void receivesPingsUnlessIgnoredOrTooFar() throws Exception {
        try (GameProcess alice = new GameProcess("Alice").joinAndPair(); GameProcess bob = new GameProcess("Bob").joinAndPair()) {
            for (GameProcess game : List.of(alice, bob)) {
                game.send("tp 0 64 0 0 10").configure("pingAuthMode", "GLOBAL").expect("Switched ping mode to Global");
            }
            awaitScope("Alice", "global");
            awaitScope("Bob", "global");
            alice.send("key tap Ping: Enemy");
            bob.expect("[sound] minecraft:field_38078");
            assertTrue(PingJobsTest.frame(bob).contains("text \"Enemy\""));

            bob.send("/wa ping ignore Alice").expect("Alice is ignored.");
            alice.send("key tap Ping: Help").expect("[sound] minecraft:field_14868");
            // Bob's own ping comes back after Alice's on his socket: whatever he heard of hers is printed by then.
            List<String> heard = bob.send("key tap Ping: Defend").until("[sound] minecraft:field_15150");
            assertFalse(heard.contains("[sound] minecraft:field_14868"), "ignored ping heard");

            assertTrue(bob.send("/wa ping allow Alice", "tp 200000 64 0 0 10").drain().stream()
                    .anyMatch(line -> line.contains("Alice is removed from the ignore list.")));
            alice.send("key tap Ping: Watch").expect("[sound] minecraft:field_14627");
            heard = bob.send("key tap Ping: Retreat").until("[sound] minecraft:field_14879");
            assertFalse(heard.contains("[sound] minecraft:field_14627"), "ping beyond pingMaxDistance heard");
        }
    }

    /** Job 31: /wa party invites, /wa join joins, renew moves the party to a new code, leave leaves; rosters announce leavers. */
    @Test
    void partyCommandsCreateJoinRenewAndLeave() throws Exception {
        try (GameProcess ann = new GameProcess("Ann").joinAndPair(); GameProcess ben = new GameProcess("Ben").joinAndPair()) {
            ann.send("/wa party").expect("Set the ping network mode to Party first.");
            for (GameProcess game : List.of(ann, ben)) {
                game.configure("pingAuthMode", "PARTY").expect("Switched ping mode to Party");
            }
            String code = code(ann.send("/wa party").expect("[server] command: /p join my party partyCode{Ann,"));
            ben.send("/wa join Ann " + code).expect("Successfully joined Ann party!");
            ben.send("/wa join Ann " + code).expect("You are already in the party!");
            // The chat line comes before the server has handled the join the mod sent.
            awaitTrue(() -> members(code) >= 2);
            assertEquals(2, members(code));

            String renewed = code(ann.send("/wa party renew").expect("partyCode{Ann,"));
            assertNotEquals(code, renewed);
            ben.expect("Ann has left the party.");
            ann.expect("Ben has left the party.");
            ben.send("/wa join Ann " + renewed).expect("Successfully joined Ann party!");
            ben.send("/wa party leave").expect("You left the current ping party.");
            ann.expect("Ben has left the party.");
            assertEquals(List.of(GameProcess.userId("Ann")), List.copyOf(api().state().parties.get(renewed).members.keySet()));
        }
    }
}
