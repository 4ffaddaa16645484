/*
 * Delays tearing down the ping WebSocket and auth state for 30 seconds after leaving a server, so
 * a quick reconnect can keep them. scheduleDisconnect queues one timer on a single daemon thread,
 * and when it fires the teardown is handed to the client thread through execute.
 * cancelPendingDisconnect stops a pending timer, and disconnectNow tears down immediately. The
 * shared cancelled flag is checked both in the timer and again on the client thread, so a cancel
 * arriving after the timer fired still blocks the teardown.
 */
package com.pridezo.events.server;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ConnectionGracePeriodManager {
    private static final int GRACE_PERIOD_MS = 30_000;

    /**
     * A daemon thread does not keep the JVM alive, so a pending timer cannot block exit.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GracePeriod-Timer");
        t.setDaemon(true);
        return t;
    });

    private static volatile ScheduledFuture<?> pendingDisconnect;
    private static final AtomicBoolean cancelled = new AtomicBoolean(false);

    public static void scheduleDisconnect() {
        cancelPendingDisconnect();
        // The cancel above sets the flag, so it must be cleared afterwards or the new task would
        // see itself as cancelled.
        cancelled.set(false);

        pendingDisconnect = executor.schedule(() -> {
            if (cancelled.get()) return;
            Logger.print("grace period expired, disconnecting from ping and auth services");

            class_310.method_1551().execute(() -> {
                if (cancelled.get()) return;
                PingWebSocketClient.stopClient(false);
                PrideZoInitService.resetAuthState();
            });
        }, GRACE_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public static void cancelPendingDisconnect() {
        cancelled.set(true);

        ScheduledFuture<?> task = pendingDisconnect;
        if (task != null && !task.isDone()) {
            // cancel(false) does not interrupt a task that is already running; that case relies on
            // the cancelled flag instead.
            task.cancel(false);
            pendingDisconnect = null;
        }
    }

    public static void disconnectNow() {
        cancelPendingDisconnect();

        class_310.method_1551().execute(() -> {
            PingWebSocketClient.stopClient(false);
            PrideZoInitService.resetAuthState();
        });
    }
}
