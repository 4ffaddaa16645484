package com.pridezo.api.auth;

import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.json.Json;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

/**
 * Drives {@code /wa pair}: kicks off the browser-linkage flow against the PrideZo API,
 * shows the user a link + code right there in chat, then polls until the user finishes
 * the browser step and the API hands back a session token.
 */
@Environment(EnvType.CLIENT)
public class ModPairService {

    private final HttpClient httpClient = new HttpClient();
    private final String apiBaseUrl = PrideZoClient.ENV.apiBaseUrl();

    /**
     * Static, so only one pairing can run at a time across all ModPairService instances.
     */
    private static final AtomicBoolean ACTIVE = new AtomicBoolean(false);

    /** Timestamp of the most recent pairing start - enforces a cooldown between attempts */
    private static volatile long lastStartMs = 0L;
    private static final long PAIR_COOLDOWN_MS = 3000L;

    /** Last presented code/URL - lets {@link #reprintIfActive} re-show it without a fresh start */
    private static volatile String currentUserCode;
    private static volatile String currentVerificationUrl;

    /**
     * Re-shows the current pending pairing code/link as a chat message. Called on
     * {@code /wa pair} when a pairing is already in progress. Returns false if nothing is pending.
     */
    public boolean reprintIfActive() {
        if (!ACTIVE.get() || currentUserCode == null || currentVerificationUrl == null) {
            return false;
        }
        promptUser(currentUserCode, currentVerificationUrl, true);
        return true;
    }

    /**
     * ACTIVE is claimed before the cooldown check and released if the cooldown rejects the call.
     * lastStartMs only moves when a start goes ahead, so rejected attempts don't extend the wait.
     */
    public void start(PairCallback callback) {
        if (!ACTIVE.compareAndSet(false, true)) {
            // A pairing is already in progress - just remind them of their code
            reprintIfActive();
            return;
        }
        // Cooldown between pairing attempts
        if (System.currentTimeMillis() - lastStartMs < PAIR_COOLDOWN_MS) {
            ACTIVE.set(false);
            ClientLogger.sendClientMessageWithColorCodes("Hold on a moment before pairing again.", LogType.INFO);
            return;
        }
        lastStartMs = System.currentTimeMillis();

        // Empty body - the API mints the code and tells us where to send the user.
        httpClient.exchange("POST", apiBaseUrl + "/auth/mod/pair/start", "{}").subscribe(response -> {
            try {
                JsonObject data = response.dataObject();
                // Only deviceCode is checked here. A missing userCode or verificationUrl throws
                // below and ends in the malformed-response failure.
                if (data == null || !data.has("deviceCode")) {
                    Logger.warn("pair/start unexpected response: " + response.errorSummary());
                    fail(callback, "Could not start pairing with PrideZo. Try /wa pair again shortly.");
                    return;
                }
                String deviceCode = data.get("deviceCode").getAsString();
                String userCode = data.get("userCode").getAsString();
                String verificationUrl = data.get("verificationUrl").getAsString();
                // Defaults are a 5 s interval and a 600 s lifetime. For example, with expiresIn
                // 600 the deadline is 10 minutes from now.
                int interval = data.has("interval") ? data.get("interval").getAsInt() : 5;
                int expiresIn = data.has("expiresIn") ? data.get("expiresIn").getAsInt() : 600;

                currentUserCode = userCode;
                currentVerificationUrl = verificationUrl;
                promptUser(userCode, verificationUrl, false);

                // The 1000L keeps the multiplication in long so a large expiresIn can't overflow
                // int.
                long deadline = System.currentTimeMillis() + (expiresIn * 1000L);
                schedulePoll(deviceCode, interval, deadline, callback, true);
            } catch (Exception e) {
                Logger.warn("pair/start parse error", e);
                fail(callback, "Pairing response was malformed. Try /wa pair again.");
            }
        }, err -> {
            Logger.warn("pair/start request failed", err);
            fail(callback, "Could not reach PrideZo to start pairing. Check your connection, then /wa pair.");
        });
    }

    /**
     * Each poll schedules the next one. The chain ends only on approved, expired or the deadline.
     */
    private void poll(String deviceCode, int interval, long deadline, PairCallback callback) {
        if (System.currentTimeMillis() >= deadline) {
            fail(callback, "Pairing timed out. Run /wa pair to try again.");
            return;
        }

        String body = Json.object().put("deviceCode", deviceCode).toJson();
        httpClient.exchange("POST", apiBaseUrl + "/auth/mod/pair/poll", body).subscribe(response -> {
            try {
                JsonObject data = response.dataObject();
                if (data == null) {
                    // No data yet - keep polling until the deadline
                    schedulePoll(deviceCode, interval, deadline, callback, false);
                    return;
                }
                // A missing status counts as pending. Any unrecognised status also keeps polling.
                String status = data.has("status") ? data.get("status").getAsString() : "pending";
                switch (status) {
                    case "approved" -> {
                        // The prompt is cleared and ACTIVE released before the callback, so the
                        // callback can start a new pairing.
                        clearPrompt();
                        ACTIVE.set(false);
                        String token = data.get("sessionToken").getAsString();
                        callback.onApproved(token);
                    }
                    case "expired" -> fail(callback, "Pairing expired. Run /wa pair to try again.");
                    default -> schedulePoll(deviceCode, interval, deadline, callback, false);
                }
            } catch (Exception e) {
                // Parse errors and failed requests are treated as transient and retried until the
                // deadline.
                schedulePoll(deviceCode, interval, deadline, callback, false);
            }
        }, err -> schedulePoll(deviceCode, interval, deadline, callback, false));
    }

    private void schedulePoll(String deviceCode, int interval, long deadline, PairCallback callback, boolean first) {
        if (System.currentTimeMillis() >= deadline) {
            fail(callback, "Pairing timed out. Run /wa pair to try again.");
            return;
        }
        // The first poll uses the interval as given. Later polls wait at least 1 s, so an interval
        // of 0 becomes 1 s.
        int delay = first ? interval : Math.max(1, interval);
        // The delayed poll runs on the common ForkJoinPool, not the client thread.
        CompletableFuture
                .delayedExecutor(delay, TimeUnit.SECONDS)
                .execute(() -> poll(deviceCode, interval, deadline, callback));
    }

    private void promptUser(String userCode, String verificationUrl, boolean repeat) {
        // Appends the code as a query parameter, for example ".../link" becomes
        // ".../link?code=ABCD" and ".../link?a=1" becomes ".../link?a=1&code=ABCD".
        String link = verificationUrl + (verificationUrl.contains("?") ? "&" : "?") + "code=" + userCode;
        class_2561 message = class_2561.method_43470(repeat
                        ? "Still waiting to link \u2014 click "
                        : "Link your PrideZo account \u2014 click ")
                // Only "here" is shown as the clickable label - the link itself is carried by the click event.
                .method_10852(class_2561.method_43470("here")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)
                                .method_30938(true)
                                .method_10958(new class_2558.class_10608(URI.create(link)))))
                .method_10852(class_2561.method_43470(" and enter the code "))
                .method_10852(class_2561.method_43470(userCode)
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                .method_10852(class_2561.method_43470("."));
        ClientLogger.sendClientMessage(message);
    }

    /**
     * Every failure path goes through here, so ACTIVE is always released and the next /wa pair can
     * start.
     */
    private void fail(PairCallback callback, String reason) {
        clearPrompt();
        ACTIVE.set(false);
        callback.onFailed(reason);
    }

    private static void clearPrompt() {
        currentUserCode = null;
        currentVerificationUrl = null;
    }

    @Environment(EnvType.CLIENT)
    public interface PairCallback {
        void onApproved(String jwt);

        void onFailed(String reason);
    }
}
