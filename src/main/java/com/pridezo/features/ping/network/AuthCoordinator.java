/*
 * Renews the socket's JWT mid-session: it mints a token, sends it as an auth:rebind event, and on
 * any failure retries every two seconds through the owner's executor. Retries stop once the owner
 * stops running or its client closes, and a 401 ends the session instead.
 */
package com.pridezo.features.ping.network;

import com.google.gson.JsonObject;
import com.pridezo.api.auth.SatelliteAuth;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.json.Json;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mid-session JWT rebind.
 */
@Environment(EnvType.CLIENT)
final class AuthCoordinator {
    private final PingWebSocketClient owner;

    AuthCoordinator(PingWebSocketClient owner) {
        this.owner = owner;
    }

    void onExpiring() {
        // refresh + send rebind from fresh JWT
        SatelliteAuth.mint().subscribe(res -> {
            // A 401 means the session itself was refused, so no retry is scheduled.
            if (res.status() == 401) {
                PrideZoInitService.onSessionRejected("ws-rebind-401");
                return;
            }
            SatelliteAuth.SatelliteToken token = SatelliteAuth.parseAndCache(res);
            if (token == null) {
                scheduleRetry();
                return;
            }
            PingWebSocketClient.sendRaw(
                    Json.object().put("event", "auth:rebind").put("token", token.jwt()).toJson());
        }, err -> scheduleRetry());
    }

    void onOk() {
        Logger.printWithWrapper("ws auth rebind accepted");
    }

    void onError(JsonObject json) {
        // A missing or JSON-null message field is reported as "unknown" rather than throwing.
        String msg = json.has("message") && !json.get("message").isJsonNull()
                ? json.get("message").getAsString() : "unknown";
        Logger.warn("ws auth rebind rejected: " + msg + " — retrying");
        // stay alive and retry in a bit
        scheduleRetry();
    }

    private void scheduleRetry() {
        ScheduledExecutorService ex = owner.executor();
        if (ex == null || ex.isShutdown()) return;
        ex.schedule(() -> {
            // Checked when the retry fires, since the socket may close during the two-second wait.
            if (!owner.isRunning() || !owner.isClientOpen()) return;
            onExpiring();
        }, 2, TimeUnit.SECONDS);
    }
}
