package com.pridezo.features.ping.network;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Decides how long to wait before the next reconnect attempt, by close category.
 *
 * <p>{@link CloseCategory#AUTH_EXPIRED} retries after a fixed short delay and {@link
 * CloseCategory#GOING_AWAY} after a small random one; both reset the backoff step. Other
 * categories retry almost immediately on the first failure, then back off exponentially with
 * equal jitter up to {@link #MAX_STEP_MS}.
 *
 * <p>Thread-safe: {@link #nextDelay(CloseCategory)} mutates internal state under a monitor.
 */
@Environment(EnvType.CLIENT)
public final class ReconnectPolicy {

  static final long BASE_STEP_MS = 3_000L;
  static final long MAX_STEP_MS = 30_000L;
  static final int MULTIPLIER = 2;

  static final long AUTH_RETRY_MS = 200L;
  static final long IMMEDIATE_MIN_MS = 200L;
  static final long IMMEDIATE_MAX_MS = 500L;
  static final long GOING_AWAY_MIN_MS = 250L;
  static final long GOING_AWAY_MAX_MS = 750L;

  private int consecutiveFailures = 0;
  /**
   * Backoff base for the next equal-jitter delay. It doubles after each use up to MAX_STEP_MS.
   */
  private long step = BASE_STEP_MS;

  public synchronized void reset() {
    consecutiveFailures = 0;
    step = BASE_STEP_MS;
  }

  public synchronized boolean hasFailedRepeatedly() {
    // True from the second failure since the last reset.
    return consecutiveFailures > 1;
  }

  public synchronized long nextDelay(CloseCategory category) {
    consecutiveFailures++;
    switch (category) {
      case AUTH_EXPIRED:
        step = BASE_STEP_MS;
        return AUTH_RETRY_MS;
      case GOING_AWAY:
        step = BASE_STEP_MS;
        return jitter(GOING_AWAY_MIN_MS, GOING_AWAY_MAX_MS);
      case ABNORMAL:
      default:
        // First failure: 200–500 ms. Then 1500–3000 ms, 3000–6000 ms and so on, capped at
        // 15000–30000 ms.
        if (consecutiveFailures <= 1) {
          return jitter(IMMEDIATE_MIN_MS, IMMEDIATE_MAX_MS);
        }
        long delay = equalJitter(step);
        step = Math.min(step * MULTIPLIER, MAX_STEP_MS);
        return delay;
    }
  }

  private static long jitter(long min, long max) {
    // Uniform in [min, max).
    return min + (long) (ThreadLocalRandom.current().nextDouble() * (max - min));
  }

  private static long equalJitter(long base) {
    // Half fixed, half random: base 3000 gives 1500–3000 ms.
    long half = base / 2;
    return half + (long) (ThreadLocalRandom.current().nextDouble() * half);
  }
}
