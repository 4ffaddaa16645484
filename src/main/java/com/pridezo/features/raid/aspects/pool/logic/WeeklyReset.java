/*
 * Decides whether a stored timestamp predates the latest weekly (Friday) or daily reset at 13:00
 * Eastern, and how long remains until the next one. checkWeekly and checkDaily each find the most
 * recent reset at or before now in Eastern time, compare the parsed update instant with it, and
 * pass the following reset to buildStatus for the countdown. A null timestamp is reported as not
 * expired.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Reset detection for stored data. The weekly reset is anchored on Friday
 * 13:00 Eastern, the daily reset on 13:00 Eastern each day.
 */
@Environment(EnvType.CLIENT)
public final class WeeklyReset {

    private WeeklyReset() {}

    private static final ZoneId ET = ZoneId.of("America/New_York");
    private static final int RESET_HOUR = 13; // 13:00 Eastern

    @Environment(EnvType.CLIENT)
    public record ExpirationStatus(boolean isExpired, long daysUntilReset, long hoursUntilReset, String remainingTime) {}

    public static ExpirationStatus checkWeekly(String iso, Instant now) {
        if (iso == null) {
            return new ExpirationStatus(false, 0, 0, "0 minutes");
        }
        ZonedDateTime nowEt = now.atZone(ET);
        ZonedDateTime lastUpdate = parse(iso).atZone(ET);

        ZonedDateTime lastReset =
                nowEt.withHour(RESET_HOUR).withMinute(0).withSecond(0).withNano(0);
        // Days since the last Friday, e.g. Wednesday gives (3 - 5 + 7) % 7 = 5; on a Friday it is
        // 0.
        int daysBack = (nowEt.getDayOfWeek().getValue() - DayOfWeek.FRIDAY.getValue() + 7) % 7;
        lastReset = lastReset.minusDays(daysBack);
        // On a Friday before 13:00, today's reset is still ahead, so the previous week's Friday is
        // the last reset.
        if (lastReset.isAfter(nowEt)) {
            lastReset = lastReset.minusDays(7);
        }

        // ZonedDateTime day arithmetic keeps the local 13:00 across daylight-saving changes.
        ZonedDateTime nextReset = lastReset.plusDays(7);
        boolean expired = lastUpdate.isBefore(lastReset);
        return buildStatus(expired, nowEt, nextReset);
    }

    public static ExpirationStatus checkDaily(String iso, Instant now) {
        if (iso == null) {
            return new ExpirationStatus(false, 0, 0, "0 minutes");
        }
        ZonedDateTime nowEt = now.atZone(ET);
        ZonedDateTime lastUpdate = parse(iso).atZone(ET);

        ZonedDateTime lastReset =
                nowEt.withHour(RESET_HOUR).withMinute(0).withSecond(0).withNano(0);
        // Before 13:00 the most recent daily reset was yesterday's.
        if (nowEt.isBefore(lastReset)) {
            lastReset = lastReset.minusDays(1);
        }

        ZonedDateTime nextReset = lastReset.plusDays(1);
        boolean expired = lastUpdate.isBefore(lastReset);
        return buildStatus(expired, nowEt, nextReset);
    }

    private static ExpirationStatus buildStatus(boolean expired, ZonedDateTime now, ZonedDateTime next) {
        Duration remaining = Duration.between(now, next);
        if (remaining.isNegative()) {
            remaining = Duration.ZERO;
        }
        long days = remaining.toDays();
        long hours = remaining.toHours() % 24;
        long minutes = remaining.toMinutes() % 60;

        StringBuilder sb = new StringBuilder();
        // Minutes are shown only when less than a day remains, so 2 days 3 hours 20 minutes
        // becomes "2 days 3 hours".
        if (days > 0) sb.append(days).append(days != 1 ? " days" : " day");
        if (hours > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(hours).append(hours != 1 ? " hours" : " hour");
        }
        if (minutes > 0 && days == 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(minutes).append(minutes != 1 ? " minutes" : " minute");
        }
        String remainingTime = sb.isEmpty() ? "0 minutes" : sb.toString();
        // hoursUntilReset is the total hour count, not the 0–23 remainder used in the text.
        return new ExpirationStatus(expired, days, remaining.toHours(), remainingTime);
    }

    private static Instant parse(String iso) {
        try {
            return Instant.parse(iso);
        } catch (Exception ignore) {
            // Strings that Instant.parse rejects are tried as offset date-times; if that also
            // fails, the parse exception reaches the caller.
            return OffsetDateTime.parse(iso).toInstant();
        }
    }
}
