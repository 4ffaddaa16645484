/*
 * Drives ModPairService against a FakeApi whose replies are queued per request key, turning each
 * callback result into a line of text and reading chat through RecordingClient. Each test starts
 * with the start cooldown cleared, and ends by expiring any pairing still polling and waiting for
 * the service's private active flag to drop before the API closes.
 */
package com.pridezo.api.auth;

import com.pridezo.support.FakeApi;
import com.pridezo.support.RecordingClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pridezo.support.RecordingClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Device pairing against a scripted API: each way a pairing ends, and what happens meanwhile. */
class ModPairServiceTest {
    private static final String START = "POST /auth/mod/pair/start";
    private static final String POLL = "POST /auth/mod/pair/poll";
    private FakeApi api;
    /**
     * A thread-safe list, since await polls it from the test thread while the callbacks may land
     * on another.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    private final ModPairService.PairCallback callback = new ModPairService.PairCallback() {
        @Override
        public void onApproved(String jwt) {
            outcomes.add("approved " + jwt);
        }

        @Override
        public void onFailed(String reason) {
            outcomes.add("failed " + reason);
        }
    };

    /**
     * Interval 0 lets polls follow each other without a pause; expiresIn is in seconds, as the
     * timeout test's 1000 ms floor shows.
     */
    private static String started(int expiresIn) {
        return "{\"data\":{\"deviceCode\":\"dev-1\",\"userCode\":\"AB12\",\"verificationUrl\":\"http://localhost:3000/link?lang=en\","
                + "\"interval\":0,\"expiresIn\":" + expiresIn + "}}";
    }

    /**
     * Every status carries session token pzs_1, which is what onApproved receives, so a success
     * reads "approved pzs_1".
     */
    private static String status(String status) {
        return "{\"data\":{\"status\":\"" + status + "\",\"sessionToken\":\"pzs_1\"}}";
    }

    private String outcome() throws InterruptedException {
        await("the pairing to end", () -> !outcomes.isEmpty());
        return outcomes.getFirst();
    }

    /**
     * lastStartMs is private static state shared by every service instance; zeroing it lets a
     * start run even right after another.
     */
    private static void noCooldown() throws Exception {
        var lastStart = ModPairService.class.getDeclaredField("lastStartMs");
        lastStart.setAccessible(true);
        lastStart.setLong(null, 0L);
    }

    @BeforeEach
    void setUp() throws Exception {
        RecordingClient.start();
        noCooldown();
        api = new FakeApi();
    }

    @AfterEach
    void tearDown() throws Exception {
        // A pairing left pending by a failed test would poll the next test's API: end it.
        api.replyOnly(POLL, 200, status("expired"));
        // ACTIVE is the private flag a running pairing holds; waiting for it to clear keeps a
        // leftover poll from reaching a closed or later API.
        var active = ModPairService.class.getDeclaredField("ACTIVE");
        active.setAccessible(true);
        AtomicBoolean pairing = (AtomicBoolean) active.get(null);
        await("no pairing left", () -> !pairing.get());
        api.close();
    }

    @Test
    void pollingOutlastsErrorsAndUnknownStatusesUntilApproved() throws Exception {
        // Replies are used in order: a 502 with an HTML body, a 500, an unknown status, then
        // approved, so the service must keep polling through all three before success.
        api.reply(START, 201, started(600)).reply(POLL, 502, "<html>Bad gateway</html>").reply(POLL, 500, "{\"code\":\"X\"}")
                .reply(POLL, 200, status("waiting")).reply(POLL, 200, status("approved"));
        new ModPairService().start(callback);
        assertEquals("approved pzs_1", outcome());
        List<String> chat = RecordingClient.chat();
        assertEquals(1, chat.size(), chat.toString());
        assertTrue(chat.getFirst().endsWith("Link your PrideZo account — click here and enter the code AB12."
                + "  <url: http://localhost:3000/link?lang=en&code=AB12>"), chat.toString());
        // Four polls, one per queued reply, each sending only the device code from the start
        // reply.
        assertEquals(4, api.requests(POLL).size());
        assertEquals("{\"deviceCode\":\"dev-1\"}", api.requests(POLL).getFirst().body());
        assertFalse(new ModPairService().reprintIfActive());
    }

    @Test
    void anExpiredPairingEndsAtOnceAndAnUnansweredOneAtItsDeadline() throws Exception {
        api.reply(START, 201, started(600)).reply(POLL, 200, status("expired"));
        new ModPairService().start(callback);
        assertEquals("failed Pairing expired. Run /wa pair to try again.", outcome());

        outcomes.clear();
        noCooldown();
        // With expiresIn 1 and every poll answering pending, only the deadline can end the
        // pairing, no sooner than 1000 ms after start.
        api.replyOnly(START, 201, started(1)).replyOnly(POLL, 200, status("pending"));
        long started = System.currentTimeMillis();
        new ModPairService().start(callback);
        assertEquals("failed Pairing timed out. Run /wa pair to try again.", outcome());
        assertTrue(System.currentTimeMillis() - started >= 1000);
        assertFalse(new ModPairService().reprintIfActive());
    }

    @Test
    void whilePendingAnotherStartOnlyRepeatsTheCode() throws Exception {
        api.reply(START, 201, started(600)).reply(POLL, 200, status("pending"));
        new ModPairService().start(callback);
        RecordingClient.awaitChat("Link your PrideZo account");
        // A start while a pairing is pending sends no new start request and reprints the code
        // instead, as reprintIfActive also does, which gives two reprint lines.
        new ModPairService().start(callback);
        assertTrue(new ModPairService().reprintIfActive());
        List<String> reprints = RecordingClient.chat().stream().filter(l -> l.contains("Still waiting to link — click here and enter the code AB12.")).toList();
        assertEquals(2, reprints.size());
        assertTrue(reprints.getFirst().endsWith("<url: http://localhost:3000/link?lang=en&code=AB12>"));
        assertEquals(1, api.requests(START).size());
        api.replyOnly(POLL, 200, status("expired"));
        // Expiring it yields a single failure, so the repeated start added no second callback
        // result.
        assertEquals(List.of("failed Pairing expired. Run /wa pair to try again."), List.of(outcome()));
        assertEquals(1, outcomes.size());
    }

    @Test
    void failedStartsEachSayWhyAndAnotherStartWithin3SecondsIsHeldOff() throws Exception {
        // A start reply with no user code counts as malformed.
        api.reply(START, 201, "{\"data\":{\"deviceCode\":\"dev-1\"}}");
        new ModPairService().start(callback);
        assertEquals("failed Pairing response was malformed. Try /wa pair again.", outcome());
        // Within the cooldown a second start only prints a hold-off notice: no request goes out
        // and the callback is not called.
        new ModPairService().start(callback);
        RecordingClient.awaitChat("Hold on a moment before pairing again.");
        assertEquals(1, api.requests(START).size());
        assertEquals(1, outcomes.size());

        outcomes.clear();
        noCooldown();
        // A reply with a user code but no device code gets the could-not-start message instead.
        api.replyOnly(START, 201, "{\"data\":{\"userCode\":\"AB12\"}}");
        new ModPairService().start(callback);
        assertEquals("failed Could not start pairing with PrideZo. Try /wa pair again shortly.", outcome());

        outcomes.clear();
        noCooldown();
        api.close();
        new ModPairService().start(callback);
        assertEquals("failed Could not reach PrideZo to start pairing. Check your connection, then /wa pair.", outcome());
    }
}
