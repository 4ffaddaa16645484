/*
 * Feeds chat lines to RaidEndEvent.onRaidEndedEvent and reads its static reward and aspect pull
 * counts. Counts are read only after a line containing the completion text, either from separate
 * lines in any order or from one line. The scan stops once both counts are seen.
 */
package com.pridezo.events.Raid;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pridezo.events.Raid.RaidEndEvent.onRaidEndedEvent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RaidEndEventTest {
    @BeforeEach
    void noRaid() {
        // The event keeps its state in static fields, so each test resets the scan and zeroes both
        // counts.
        RaidEndEvent.resetRaidVars();
        RaidEndEvent.raidRewardPulls = 0;
        RaidEndEvent.aspectRewardPulls = 0;
    }

    private static void assertPulls(int reward, int aspect) {
        assertEquals(reward, RaidEndEvent.raidRewardPulls, "reward pulls");
        assertEquals(aspect, RaidEndEvent.aspectRewardPulls, "aspect pulls");
    }

    @Test
    void countsAreReadOnlyAfterTheCompletionLineInEitherOrderUntilBothAreSeen() {
        onRaidEndedEvent("7 Reward Pulls");
        onRaidEndedEvent("6 Aspect Pulls");
        assertPulls(0, 0);
        onRaidEndedEvent("[Raid] Raid Completed! Well done");
        onRaidEndedEvent("4 Aspect Pulls");
        // The count is found even with text before it.
        onRaidEndedEvent("+ 5 Reward Pulls");
        assertPulls(5, 4);
        onRaidEndedEvent("9 Reward Pulls");
        assertPulls(5, 4);
    }

    @Test
    void bothCountsOnOneLineEndTheScan() {
        onRaidEndedEvent("Raid Completed!");
        onRaidEndedEvent("3 Reward Pulls | 2 Aspect Pulls");
        onRaidEndedEvent("8 Aspect Pulls");
        assertPulls(3, 2);
    }

    @Test
    void aNewCompletionLineRestartsTheScanButKeepsTheLastCounts() {
        onRaidEndedEvent("Raid Completed!");
        onRaidEndedEvent("3 Reward Pulls");
        // A second completion line restarts the scan. The earlier reward count 3 stays until a
        // later reward line replaces it.
        onRaidEndedEvent("Raid Completed!");
        onRaidEndedEvent("4 Aspect Pulls");
        assertPulls(3, 4);
        onRaidEndedEvent("5 Reward Pulls");
        assertPulls(5, 4);
    }

    @Test
    void aCountBeyondTheIntRangeThrows() {
        onRaidEndedEvent("Raid Completed!");
        assertThrows(NumberFormatException.class, () -> onRaidEndedEvent("99999999999 Reward Pulls"));
    }
}
