/*
 * Checks RaidLocations' reward-chest proximity test against player positions set through
 * InProcessClient. The cases cover the 20-block bound on both sides and the case with no player.
 */
package com.pridezo.features.raid;

import com.pridezo.InProcessClient;

import net.minecraft.class_243;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RaidLocationsTest {
    @BeforeAll
    static void chests() {
        // init loads the chest points once for the whole class; after that, the tests only move
        // the player.
        RaidLocations.init();
    }

    @AfterEach
    void noPlayer() {
        // Clearing the player keeps one test's position out of the next.
        InProcessClient.player(null);
    }

    @Test
    void theChestIsNearWithinTwentyBlocksOfItsPointBoundIncluded() {
        // The Canyon Colossus chest point is 10816 45 3901; 20 blocks away along a 3-4-5 diagonal.
        InProcessClient.player(new class_243(10816 + 12, 45 + 16, 3901));
        assertTrue(RaidLocations.isPlayerNextToRaidRewardChest());
        assertEquals("TCC", RaidLocations.getNearbyRaidNameByRaidRewardChest());

        // 20.01 blocks from this chest point along z is past the bound, so no chest is near and no
        // raid is named.
        InProcessClient.player(new class_243(-19065, 125, -1820 - 20.01));
        assertFalse(RaidLocations.isPlayerNextToRaidRewardChest());
        assertNull(RaidLocations.getNearbyRaidNameByRaidRewardChest());

        // 19.9 blocks away along z is inside the bound, so TNA is named.
        InProcessClient.player(new class_243(24488, 8, -23877 + 19.9));
        assertEquals("TNA", RaidLocations.getNearbyRaidNameByRaidRewardChest());
    }

    @Test
    void withoutAPlayerNoChestIsNear() {
        InProcessClient.player(null);
        assertFalse(RaidLocations.isPlayerNextToRaidRewardChest());
        assertNull(RaidLocations.getNearbyRaidNameByRaidRewardChest());
    }
}
