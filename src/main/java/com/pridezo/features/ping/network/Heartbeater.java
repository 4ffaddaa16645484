/*
 * Runs two repeating tasks on the owner's executor, one sending heartbeat frames and one checking
 * the age of the last pong, which InboundDispatcher records through markAck. Calling start again
 * cancels any earlier pair first, so tasks never pile up.
 */
package com.pridezo.features.ping.network;

import com.pridezo.utils.Logger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Heartbeat engine for the PrideZo ping WebSocket.
 * <p>
 * <ul>
 *   <li>send task fires {@code heartbeat} every {@link #HEARTBEAT_INTERVAL_MS}</li>
 *   <li>watch task runs every {@link #HEARTBEAT_ACK_TIMEOUT_MS} and forces
 *       reconnect if the last {@code heartbeat:pong} is more than
 *       {@link #HEARTBEAT_ACK_TIMEOUT_MS} old.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
final class Heartbeater {
    static final int HEARTBEAT_INTERVAL_MS = 25000;
    static final int HEARTBEAT_ACK_TIMEOUT_MS = 90000;

    private final PingWebSocketClient owner;
    /**
     * Volatile because markAck runs on the client thread while the watchdog reads it on an
     * executor thread; 0 means start has not run, which the watchdog skips.
     */
    private volatile long lastAckMs = 0L;
    private ScheduledFuture<?> sendTask;
    private ScheduledFuture<?> watchTask;

    Heartbeater(PingWebSocketClient owner) {
        this.owner = owner;
    }

    void markAck() {
        lastAckMs = System.currentTimeMillis();
    }

    long lastAckMs() {
        return lastAckMs;
    }

    void start() {
        stop();
        ScheduledExecutorService ex = owner.executor();
        if (ex == null || ex.isShutdown()) return;

        // Resetting to now gives the new run a full timeout window instead of comparing against an
        // older ack or 0.
        lastAckMs = System.currentTimeMillis();

        // send
        try {
            // One frame goes out at once, then every 25 seconds; catching inside the task matters
            // because an exception escaping a fixed-rate task stops its later runs.
            owner.sendHeartbeatFrame();
        } catch (Exception e) {
            Logger.warn("failed to send heartbeat", e);
        }
        sendTask = ex.scheduleAtFixedRate(() -> {
            try {
                owner.sendHeartbeatFrame();
            } catch (Exception e) {
                Logger.warn("failed to send heartbeat", e);
            }
        }, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);

        // watchdog
        watchTask = ex.scheduleAtFixedRate(() -> {
            try {
                long now = System.currentTimeMillis();
                if (!owner.isClientOpen() || lastAckMs <= 0) return;
                long gap = now - lastAckMs;
                // Checks run only every 90 seconds, so detection can lag: an ack at 1s passes the
                // check at 90s (gap 89s) and trips only at 180s.
                if (gap > HEARTBEAT_ACK_TIMEOUT_MS) {
                    Logger.warn("heartbeat ack timeout (" + gap + "ms), reconnecting");
                    owner.onHeartbeatAckTimeout();
                }
            } catch (Exception e) {
                Logger.warn("heartbeat watchdog error", e);
            }
        }, HEARTBEAT_ACK_TIMEOUT_MS, HEARTBEAT_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    void stop() {
        if (sendTask != null && !sendTask.isDone()) {
            sendTask.cancel(false);
            sendTask = null;
        }
        if (watchTask != null && !watchTask.isDone()) {
            watchTask.cancel(false);
            watchTask = null;
        }
    }
}
