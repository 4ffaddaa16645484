/*
 * Checks the two values AspectScore gives per aspect. The score adds the rarity-table entries from
 * the end tier onward plus the copies still missing. The obtain probability is the rarity's share.
 * The cases cover inputs that give zero.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import com.pridezo.features.raid.aspects.WynnAspect;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AspectScoreTest {
    /**
     * Builds an aspect with only the fields the score reads; the name is fixed and plays no part.
     */
    static WynnAspect aspect(String rarity, String endTier, String count, String limit) {
        WynnAspect a = new WynnAspect("Aspect", rarity);
        a.setEndTier(endTier);
        a.setAspectCount(count);
        a.setTierLimit(limit);
        return a;
    }

    @Test
    void scoreSumsTheRarityTableFromTheEndTierPlusTheMissingCopies() {
        // Legendary, end tier 2, 3 of 5: the table entries from tier 2 onward are 25 and 120, plus
        // 5 - 3 = 2 missing copies.
        assertEquals(25 + 120 + 2, AspectScore.getAspectScore(aspect("legendary", "2", "3", "5")));
        // The rarity match ignores case, as MYTHIC and Fabled show.
        assertEquals(4 + 15 + 1, AspectScore.getAspectScore(aspect("MYTHIC", "1", "0", "1")));
        assertEquals(60 + 14, AspectScore.getAspectScore(aspect("Fabled", "2", "1", "15")));
        // a negative end tier counts from the table's start; one past its end adds no tier counts
        assertEquals(0 + 14 + 60 + 1, AspectScore.getAspectScore(aspect("fabled", "-1", "0", "1")));
        // End tier 5 lies past the mythic table, so only the 5 - 2 = 3 missing copies count.
        assertEquals(3, AspectScore.getAspectScore(aspect("mythic", "5", "2", "5")));
    }

    @Test
    void maxedUnknownOrMalformedAspectsScoreNothing() {
        assertEquals(0, AspectScore.getAspectScore(null));
        // Each of these gives 0: a MAX count, a rarity with no table, a null rarity, a Roman end
        // tier and a null count.
        assertEquals(0, AspectScore.getAspectScore(aspect("legendary", "2", "MAX", "max")));
        assertEquals(0, AspectScore.getAspectScore(aspect("rare", "2", "0", "5")));
        assertEquals(0, AspectScore.getAspectScore(aspect(null, "2", "0", "5")));
        assertEquals(0, AspectScore.getAspectScore(aspect("legendary", "II", "0", "5")));
        assertEquals(0, AspectScore.getAspectScore(aspect("legendary", "2", null, "5")));
    }

    @Test
    void obtainProbabilityIsTheRarityShare() {
        // This rarity lookup also ignores case; an unknown or null aspect gives 0.
        assertEquals(0.74, AspectScore.getAspectObtainProbability(aspect("Legendary", null, null, null)));
        assertEquals(0.25, AspectScore.getAspectObtainProbability(aspect("fabled", null, null, null)));
        assertEquals(0.01, AspectScore.getAspectObtainProbability(aspect("mythic", null, null, null)));
        assertEquals(0, AspectScore.getAspectObtainProbability(aspect("rare", null, null, null)));
        assertEquals(0, AspectScore.getAspectObtainProbability(null));
    }
}
