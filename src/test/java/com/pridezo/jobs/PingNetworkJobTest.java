package com.pridezo.jobs;

import java.util.List;

import org.junit.jupiter.api.Test;

import static com.pridezo.jobs.GameProcess.API_LOG;
import static com.pridezo.jobs.GameProcess.api;
import static com.pridezo.jobs.GameProcess.awaitTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PingNetworkJobTest {
    /**
     * Job 25: the client mints a token and connects; when the server goes away it says so once,
     * reconnects when it is back (its party restored), and rebinds short-lived tokens in time.
     */
    @Test
    void reconnectsAfterAnOutageWithItsPartyAndRebindsItsToken() throws Exception {
        long ttl = GameProcess.SETTINGS.wsTokenTtlSeconds;
        try (GameProcess game = new GameProcess("Netter")) {
            game.joinAndPair();
            String id = GameProcess.userId("Netter");
            assertTrue(api().state().wsTokens.values().stream().anyMatch(t -> t.userId.equals(id)), "no token minted");
            assertNotNull(api().state().scopes.get(id), "no open socket");
            game.configure("pingAuthMode", "PARTY").expect("Switched ping mode to Party");
            game.send("/wa party").expect("partyCode{Netter,");
            // The chat line comes before the server has handled the party frame the mod sent.
            awaitTrue(() -> api().state().partyOf(id) != null);

            GameProcess.SETTINGS.wsTokenTtlSeconds = 4; // auth:expiring 2 s after each mint
            GameProcess.restartApi(() -> game.expect("Disconnected from the ping network, trying to reconnect"));
            game.expect("Reconnected to ping server! Party restored.");
            int from = API_LOG.size();
            Thread.sleep(6_000);
            List<String> log = GameProcess.apiLogSince(from);
            assertTrue(log.contains("[ws] " + id + " auth:rebind"), String.join("\n", log));
            assertFalse(log.stream().anyMatch(line -> line.startsWith("[ws] close " + id)), String.join("\n", log));
            assertNotNull(api().state().partyOf(id));
        } finally {
            GameProcess.SETTINGS.wsTokenTtlSeconds = ttl;
        }
    }
}
