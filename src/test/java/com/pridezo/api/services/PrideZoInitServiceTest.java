/*
 * Runs PrideZoInitService.init() with token tok-1 stored and the catalogues pre-filled, against a
 * FakeApi scripted per request key, and checks what follows each answer to the raid record
 * request: which record requests are sent, what chat says, and what becomes of the token, the user
 * and the loaded and authenticated flags. A new FakeApi is made for each test and closed after it,
 * and chat is read through RecordingClient.
 */
package com.pridezo.api.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridezo.InProcessClient;
import com.pridezo.api.auth.CredentialsStore;
import com.pridezo.api.auth.ModPairService;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.raid.aspects.AspectStore;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.features.raid.tomes.TomeStore;
import com.pridezo.support.FakeApi;
import com.pridezo.support.RecordingClient;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pridezo.support.RecordingClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The session bootstrap's answer to each status of GET /raid-rewards for a stored token. */
class PrideZoInitServiceTest {
    private static final String GET = "GET /raid-rewards";
    private static final String POST = "POST /raid-rewards";
    private FakeApi api;

    /**
     * A raid record reply with id rr-1, the given player name and two dry tomes; the id is what
     * the rename path uses.
     */
    private static String record(String playerName) {
        return "{\"data\":{\"id\":\"rr-1\",\"playerName\":\"" + playerName + "\",\"dryTomes\":2,\"aspects\":[]}}";
    }

    private static String name(FakeApi.Request request) {
        return JsonParser.parseString(request.body()).getAsJsonObject().get("playerName").getAsString();
    }

    /**
     * Counts matching chat lines, so the tests can check a message was shown once or not at all.
     */
    private static long lines(String text) {
        return RecordingClient.chat().stream().filter(line -> line.contains(text)).count();
    }

    @BeforeEach
    void setUp() throws Exception {
        RecordingClient.start();
        ConfigCache.pingSystemEnabled = false; // no ping socket once the bootstrap is through
        // The catalogues count as loaded, so init() goes straight to the token.
        if (AspectStore.aspectJsonList.isEmpty()) AspectStore.aspectJsonList.add(new JsonObject());
        TomeStore.tomeRarityMap.put("Tome", "mythic");
        RaidGambitStore.updatedGambitsList.add("Gambit");
        // Clears the pairing cooldown so a rejected token can start pairing at once.
        var cooldown = ModPairService.class.getDeclaredField("lastStartMs");
        cooldown.setAccessible(true);
        cooldown.setLong(null, 0L);
        // Auth state is static, so it is reset before each test and the token is saved fresh.
        PrideZoInitService.resetAuthState();
        CredentialsStore.save("tok-1");
        api = new FakeApi();
    }

    @AfterEach
    void tearDown() {
        api.close();
    }

    @Test
    void anAcceptedTokenCreatesOrRenamesTheRaidRecordAndAnnouncesOnce() throws Exception {
        // A 404 means no record yet, so one is created for the loaded player, sent with the stored
        // token as a bearer header.
        api.reply(GET, 404, "{\"code\":\"NOT_FOUND\",\"message\":\"No raid record\"}").reply(POST, 201, record("Me"));
        new PrideZoInitService().init();
        RecordingClient.awaitChat("Successfully connected to PrideZo!");
        await("the record created", () -> api.requests(POST).size() == 1);
        assertEquals("Bearer tok-1", api.requests(POST).getFirst().authorization());
        assertEquals(RecordingClient.NAME, name(api.requests(POST).getFirst()));
        assertTrue(PrideZoInitService.isAuthenticated());

        // A 200 without data counts as no record yet.
        api.replyOnly(GET, 200, "{\"data\":null}");
        new PrideZoInitService().init();
        await("a second record created", () -> api.requests(POST).size() == 2);

        // A record under another name is renamed by id to the current player's name with a PATCH
        // rather than replaced.
        api.replyOnly(GET, 200, record("OldName")).reply("PATCH /raid-rewards/rr-1", 200, record("Me"));
        new PrideZoInitService().init();
        await("the record renamed", () -> api.requests("PATCH /raid-rewards/rr-1").size() == 1);
        assertEquals(RecordingClient.NAME, name(api.requests("PATCH /raid-rewards/rr-1").getFirst()));

        // A record already under the player's name is kept as is, with no create or rename, and
        // its dry tome count is read in.
        api.replyOnly(GET, 200, record("Me"));
        new PrideZoInitService().init();
        await("the record kept", () -> PrideZoInitService.getUser().getRaidRewardFeature() != null);
        assertEquals(2, PrideZoInitService.getUser().getRaidRewardFeature().getDryTomes());
        assertEquals(2, api.requests(POST).size());
        assertEquals(1, api.requests("PATCH /raid-rewards/rr-1").size());
        // Four runs, one connected message.
        assertEquals(1, lines("Successfully connected to PrideZo!"));
        assertEquals(0, lines("Couldn't load"));
        assertTrue(PrideZoInitService.isAllDataLoaded());
    }

    @Test
    void noRecordIsCreatedWhileNoPlayerIsLoaded() throws Exception {
        api.reply(GET, 404, "{\"code\":\"NOT_FOUND\",\"message\":\"No raid record\"}");
        InProcessClient.player(null);
        new PrideZoInitService().init();
        await("the token accepted", PrideZoInitService::isAuthenticated);
        // The pause gives a wrongly sent create request time to reach the API before the count is
        // checked.
        Thread.sleep(300);
        assertTrue(PrideZoInitService.isAllDataLoaded()); // no failure reported as unreachable servers
        assertEquals(0, api.requests(POST).size());
    }

    @Test
    void aRejectedTokenIsDroppedAndPairingStarts() throws Exception {
        // A 401 clears the stored token and the user and starts pairing; the pair start's 503 then
        // produces pairing's own failure message, not a load failure.
        api.reply(GET, 401, "{\"code\":\"UNAUTHORIZED\",\"message\":\"Unknown or revoked session token\"}")
                .reply("POST /auth/mod/pair/start", 503, "{\"code\":\"DOWN\"}");
        new PrideZoInitService().init();
        RecordingClient.awaitChat("Your account isn't linked yet.");
        assertNull(CredentialsStore.getToken());
        assertNull(PrideZoInitService.getUser());
        await("pairing started", () -> api.requests("POST /auth/mod/pair/start").size() == 1);
        RecordingClient.awaitChat("Could not start pairing with PrideZo. Try /wa pair again shortly.");
        assertEquals(0, lines("Couldn't load"));
    }

    @Test
    void otherStatusesAndNoAnswerKeepTheTokenAndMarkTheDataNotLoaded() throws Exception {
        // A 500 keeps the token and the user but leaves the data unloaded and the session
        // unauthenticated.
        api.reply(GET, 500, "<html>Internal error</html>");
        new PrideZoInitService().init();
        RecordingClient.awaitChat("Couldn't load your raid profile — PrideZo is having server trouble. This isn't on your end; run /wa relog to retry in a few minutes.");
        assertFalse(PrideZoInitService.isAllDataLoaded());
        assertFalse(PrideZoInitService.isAuthenticated());
        assertNotNull(PrideZoInitService.getUser());
        assertEquals("tok-1", CredentialsStore.getToken());

        // A 403 is reported as a missing or malformed response, not as a rejected token.
        api.replyOnly(GET, 403, "{\"code\":\"FORBIDDEN\",\"message\":\"no\"}");
        new PrideZoInitService().init();
        RecordingClient.awaitChat("Couldn't load your raid profile — the response was missing or malformed.");

        // With the API closed, no response arrives and the unreachable message is shown; the token
        // survives that too.
        api.close();
        new PrideZoInitService().init();
        RecordingClient.awaitChat("Couldn't load your raid profile — can't reach the PrideZo servers");
        assertFalse(PrideZoInitService.isAllDataLoaded());
        assertEquals("tok-1", CredentialsStore.getToken());
        assertEquals(0, lines("Successfully connected"));
        assertEquals(0, api.requests(POST).size());
    }
}
