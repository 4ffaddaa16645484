package com.pridezo.features.ping.network;

import com.pridezo.config.ModConfig;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Chooses which connection status lines reach chat, so retries do not flood it.
 */
@Environment(EnvType.CLIENT)
public final class PingNotifier {

    // Reconnect-only noise control:
    //   - The first successful connection after a reset is announced.
    //   - Subsequent connects announce only if there was a real outage
    //     (a failed retry happened since the last connect).
    //   - Retry-fail spam is collapsed to ONE red "disconnected" line per
    //     outage — later failures stay silent until a success heals it.
    private final AtomicBoolean firstConnectPending = new AtomicBoolean(true);
    private final AtomicBoolean outageShown = new AtomicBoolean(false);

    // Cold-start vs reconnect: a pre-connect failure is only a real outage
    // if we were connected before. Cold starts stay quiet until
    // COLD_START_NOTICE_AFTER consecutive failures.
    private volatile boolean hasBeenConnected = false;
    private final AtomicInteger coldStartFailures = new AtomicInteger(0);
    private final AtomicBoolean coldOutageShown = new AtomicBoolean(false);

    private static final int COLD_START_NOTICE_AFTER = 3;

    /**
     * Returns to the cold-start state, so the next success is announced as "Connected".
     */
    public void reset() {
        firstConnectPending.set(true);
        outageShown.set(false);
        hasBeenConnected = false;
        coldStartFailures.set(0);
        coldOutageShown.set(false);
    }

    public void noteRetryFailed() {
        if (hasBeenConnected) {
            // Collapse a run of retry failures into a single notice.
            if (outageShown.compareAndSet(false, true)) {
                ClientLogger.sendClientMessageWithColorCodes(
                        "Disconnected from the ping network, trying to reconnect..",
                        LogType.ERROR,
                        LogType.getPingPrefix()
                );
            }
            return;
        }

        // Initial connect never succeeded: quiet until enough consecutive
        // failures, then noticed once.
        if (coldStartFailures.incrementAndGet() >= COLD_START_NOTICE_AFTER
                && coldOutageShown.compareAndSet(false, true)) {
            ClientLogger.sendClientMessageWithColorCodes(
                    "Couldn't reach the ping network — retrying in the background.",
                    LogType.WARNING,
                    LogType.getPingPrefix()
            );
        }
    }

    public void noteConnected(boolean partyRestored) {
        // A success heals any failure streak, whether or not it gets announced.
        hasBeenConnected = true;
        coldStartFailures.set(0);
        coldOutageShown.set(false);

        boolean firstConnect = firstConnectPending.getAndSet(false);
        // Both flags are consumed on every connect. A first connect takes precedence over a
        // recovery.
        boolean recovered = outageShown.getAndSet(false);

        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        if (!config.isLoginInfoEnabled()) return;

        String base;
        if (firstConnect) {
            base = "Connected to ping server!" + (partyRestored ? " Party restored." : "");
        } else if (recovered) {
            base = "Reconnected to ping server!" + (partyRestored ? " Party restored." : "");
        } else {
            return; // routine reconnect, no outage — stay silent
        }

        ClientLogger.sendClientMessageWithColorCodes(
                base,
                LogType.SUCCESS,
                LogType.getPingPrefix()
        );
    }
}
