/*
 * Checks the delays ReconnectPolicy picks for each kind of close and when it reports repeated
 * failure. A single policy keeps its failure count and backoff step across nextDelay calls until
 * reset() clears them.
 */
package com.pridezo.features.ping.network;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReconnectPolicyTest {
    /**
     * Checks the half-open range [min, max), which every jittered delay here is held to.
     */
    private static void assertWithin(long min, long max, long delay) {
        assertTrue(delay >= min && delay < max, delay + " not in [" + min + ", " + max + ")");
    }

    @Test
    void abnormalClosesRetryAtOnceThenBackOffWithEqualJitterUpTo30Seconds() {
        ReconnectPolicy policy = new ReconnectPolicy();
        assertWithin(200, 500, policy.nextDelay(CloseCategory.ABNORMAL));
        assertFalse(policy.hasFailedRepeatedly());
        // After the first quick retry, each abnormal close draws from [step/2, step), with step
        // starting at 3000 and doubling to a 30000 cap: 3000, 6000, 12000, 24000, 30000, 30000.
        long step = 3000;
        for (int i = 0; i < 6; i++) {
            assertWithin(step / 2, step, policy.nextDelay(CloseCategory.ABNORMAL));
            assertTrue(policy.hasFailedRepeatedly());
            step = Math.min(step * 2, 30_000);
        }
        assertWithin(15_000, 30_000, policy.nextDelay(CloseCategory.ABNORMAL));
        policy.reset();
        assertFalse(policy.hasFailedRepeatedly());
        assertWithin(200, 500, policy.nextDelay(CloseCategory.ABNORMAL));
    }

    @Test
    void authExpiryAndGoingAwayRetrySoonResetTheStepButStillCountAsFailures() {
        ReconnectPolicy policy = new ReconnectPolicy();
        policy.nextDelay(CloseCategory.ABNORMAL);
        policy.nextDelay(CloseCategory.ABNORMAL);
        policy.nextDelay(CloseCategory.ABNORMAL);
        // Auth expiry gives exactly 200 and resets the step, so the next abnormal close starts
        // again at [1500, 3000).
        assertEquals(200, policy.nextDelay(CloseCategory.AUTH_EXPIRED));
        assertWithin(1500, 3000, policy.nextDelay(CloseCategory.ABNORMAL));
        assertWithin(250, 750, policy.nextDelay(CloseCategory.GOING_AWAY));
        assertWithin(1500, 3000, policy.nextDelay(CloseCategory.ABNORMAL));

        // On a new policy, the two quick-retry categories alone also raise the failure count.
        ReconnectPolicy fresh = new ReconnectPolicy();
        fresh.nextDelay(CloseCategory.GOING_AWAY);
        fresh.nextDelay(CloseCategory.AUTH_EXPIRED);
        assertTrue(fresh.hasFailedRepeatedly());
        // Two failures already counted, so an abnormal close no longer retries at once.
        assertWithin(1500, 3000, fresh.nextDelay(CloseCategory.ABNORMAL));
    }
}
