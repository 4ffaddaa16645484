package com.pridezo.features.raid.aspects.pool.logic;

import com.pridezo.features.raid.aspects.WynnAspect;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Score math for the pool overview: how much a missing aspect is worth,
 * given how close its tier already is to MAX. The per-rarity tables hold a
 * count per tier; tiers from the aspect's end tier onward are summed.
 */
@Environment(EnvType.CLIENT)
public final class AspectScore {

    private AspectScore() {}

    private static final int[] LEGENDARY_TIER_COUNTS = {0, 4, 25, 120};
    private static final int[] MYTHIC_TIER_COUNTS = {0, 4, 15};
    private static final int[] FABLED_TIER_COUNTS = {0, 14, 60};

    public static final double SCORE_WEIGHT = 2.6;

    /** Remaining tier counts from {@code aspect}'s end tier plus the copies still missing to its limit. */
    public static double getAspectScore(WynnAspect aspect) {
        // A null aspect scores 0, the same as an aspect that is already at MAX or has an unknown
        // rarity.
        if (aspect == null) {
            return 0;
        }
        String rarity = aspect.getRarity();
        String tierLimit = aspect.getTierLimit();
        if (rarity == null || tierLimit == null || tierLimit.equalsIgnoreCase("MAX")) {
            return 0;
        }

        int[] tierCounts;
        switch (rarity.toLowerCase()) {
            case "legendary" -> tierCounts = LEGENDARY_TIER_COUNTS;
            case "mythic" -> tierCounts = MYTHIC_TIER_COUNTS;
            case "fabled" -> tierCounts = FABLED_TIER_COUNTS;
            default -> {
                return 0;
            }
        }

        try {
            int startTier = Integer.parseInt(aspect.getEndTier());
            int limit = Integer.parseInt(tierLimit);
            int missing = limit - Integer.parseInt(aspect.getAspectCount());
            double ev = 0;
            // Worked example: a legendary at end tier 2 with limit 5 and count 3 scores 25 + 120 +
            // (5 - 3) = 147. A negative end tier counts from index 0, and an end tier at or past
            // the table length adds no tier counts.
            for (int i = Math.max(startTier, 0); i < tierCounts.length; i++) {
                ev += tierCounts[i];
            }
            return ev + missing;
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Relative obtain probability per rarity. */
    public static double getAspectObtainProbability(WynnAspect aspect) {
        if (aspect == null || aspect.getRarity() == null) {
            return 0;
        }
        // The three weights add up to 1.0, so they read as shares of all drops. Unknown rarities
        // get 0.
        return switch (aspect.getRarity().toLowerCase()) {
            case "legendary" -> 0.74;
            case "fabled" -> 0.25;
            case "mythic" -> 0.01;
            default -> 0;
        };
    }
}
