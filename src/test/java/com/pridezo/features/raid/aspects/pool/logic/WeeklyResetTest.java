/*
 * Checks WeeklyReset's test of whether a stored timestamp is older than the last reset before a
 * given instant. The weekly reset falls on Friday at 13:00 US Eastern time, and the daily reset at
 * the same hour each day. Each check returns an ExpirationStatus with the expired flag and the
 * time to the next reset, given as whole days, total hours and text.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import com.pridezo.features.raid.aspects.pool.logic.WeeklyReset.ExpirationStatus;

import java.time.Instant;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WeeklyResetTest {
    private static ExpirationStatus weekly(String updated, String now) {
        // Passing the instant in keeps the checks independent of the real clock.
        return WeeklyReset.checkWeekly(updated, Instant.parse(now));
    }

    /**
     * hoursUntilReset is the total in hours, not the hours left after the days: 4 days 3 hours is
     * 99.
     */
    private static void assertCountdown(ExpirationStatus s, long days, long totalHours, String text) {
        assertEquals(days, s.daysUntilReset());
        assertEquals(totalHours, s.hoursUntilReset());
        assertEquals(text, s.remainingTime());
    }

    @Test
    void theWeekResetsOnFridayAtOnePmEasternWithTheResetInstantCountingAsCurrent() {
        // Friday 2024-06-14 12:00 EDT: the reset that counts is the previous Friday's, 17:00Z.
        String fridayMorning = "2024-06-14T16:00:00Z";
        // A timestamp exactly at the reset is current; one second earlier is expired.
        assertFalse(weekly("2024-06-07T17:00:00Z", fridayMorning).isExpired());
        assertTrue(weekly("2024-06-07T16:59:59Z", fridayMorning).isExpired());
        // From 16:00Z to the 17:00Z reset is one hour, so days is 0 and hours is 1.
        assertCountdown(weekly("2024-06-07T17:00:00Z", fridayMorning), 0, 1, "1 hour");
        // At 13:00 sharp this Friday's reset has happened.
        ExpirationStatus atReset = weekly("2024-06-14T16:59:00Z", "2024-06-14T17:00:00Z");
        // A stamp stored a minute before the reset and checked at the reset is expired, and the
        // next reset is a full 168 hours away.
        assertTrue(atReset.isExpired());
        assertCountdown(atReset, 7, 168, "7 days");
        // Monday 09:30: back three days to Friday; minutes are left out once a day remains.
        ExpirationStatus monday = weekly("2024-06-14T17:00:01Z", "2024-06-17T13:30:00Z");
        assertFalse(monday.isExpired());
        // Monday 13:30Z to Friday 17:00Z is 4 days 3.5 hours; the total rounds down to 99 whole
        // hours, and the text leaves out the half hour.
        assertCountdown(monday, 4, 99, "4 days 3 hours");
        // Thursday 15:59Z to Friday 17:00Z is 1 day 1 hour 1 minute; the minute is left out
        // because a day remains, and the total is 25 hours.
        assertCountdown(weekly("2024-06-14T17:00:00Z", "2024-06-20T15:59:00Z"), 1, 25, "1 day 1 hour");
        // 15:59Z to 17:00Z is 61 minutes, shown with its minute because less than a day remains.
        assertCountdown(weekly("2024-06-07T17:00:00Z", "2024-06-14T15:59:00Z"), 0, 1, "1 hour 1 minute");
    }

    @Test
    void theResetStaysAtOnePmEasternWallClockAcrossDaylightSaving() {
        // Monday 2024-03-11 (EDT) looks back to Friday 2024-03-08 13:00 EST, which is 18:00Z.
        assertTrue(weekly("2024-03-08T17:30:00Z", "2024-03-11T16:00:00Z").isExpired());
        // 18:00Z is exactly that reset, so it is current, while 17:30Z comes before it.
        assertFalse(weekly("2024-03-08T18:00:00Z", "2024-03-11T16:00:00Z").isExpired());
    }

    @Test
    void theDayResetsAtOnePmEasternAndBeforeItYesterdaysCounts() {
        Instant noon = Instant.parse("2024-06-14T16:00:00Z");
        // Before today's 17:00Z reset, the last reset is yesterday's, so yesterday's 17:30Z is
        // current and yesterday's 16:30Z is expired.
        assertFalse(WeeklyReset.checkDaily("2024-06-13T17:30:00Z", noon).isExpired());
        assertTrue(WeeklyReset.checkDaily("2024-06-13T16:30:00Z", noon).isExpired());
        assertEquals("1 hour", WeeklyReset.checkDaily("2024-06-13T17:30:00Z", noon).remainingTime());
        // At exactly 17:00Z, today's reset counts, so a stamp from one minute earlier is expired.
        assertTrue(WeeklyReset.checkDaily("2024-06-14T16:59:00Z", Instant.parse("2024-06-14T17:00:00Z")).isExpired());
    }

    @Test
    void noTimestampIsFreshAndOffsetTimestampsAreRead() {
        Instant now = Instant.parse("2024-06-14T16:00:00Z");
        // A null timestamp counts as not expired, with every countdown field at zero.
        assertEquals(new ExpirationStatus(false, 0, 0, "0 minutes"), WeeklyReset.checkWeekly(null, now));
        assertEquals(new ExpirationStatus(false, 0, 0, "0 minutes"), WeeklyReset.checkDaily(null, now));
        // Offsets are applied: 13:00-04:00 is 17:00Z, the reset itself, and a time with an offset
        // but no seconds also parses.
        assertFalse(WeeklyReset.checkWeekly("2024-06-07T13:00:00-04:00", now).isExpired());
        assertTrue(WeeklyReset.checkWeekly("2024-06-07T12:59-04:00", now).isExpired());
        // Text that isn't an ISO-8601 timestamp isn't caught, so the parse exception reaches the
        // caller.
        assertThrows(DateTimeParseException.class, () -> WeeklyReset.checkWeekly("last friday", now));
    }
}
