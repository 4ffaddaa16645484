/*
 * Checks that AspectPoolModel ranks raids by the weighted scores of the aspects in each raid's
 * mythic pool, with aspect data taken from the catalogues in AspectStore. MythicPoolStore has to
 * finish loading first. The shared catalogue list is swapped for test entries and then restored.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridezo.features.raid.aspects.AspectStore;
import com.pridezo.features.raid.aspects.pool.data.MythicPoolStore;
import com.pridezo.features.raid.aspects.pool.logic.AspectPoolModel.RaidScore;
import com.pridezo.jobs.GameProcess;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AspectPoolModelTest {
    private static JsonObject json(String text) {
        // Single quotes become double quotes, so the JSON can be written inside Java strings
        // without escapes.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /** The API stand-in's seeded pool (tcc: Hunting Moon, Chanting Masks, ...; tna: Hollow Mask, ...). */
    private static void loadSeededPool() throws Exception {
        GameProcess.api();
        MythicPoolStore.init();
        // The pool loads in the background, so this checks every 50 ms, for up to 10 s, until the
        // status is LOADED and tcc has entries.
        long end = System.currentTimeMillis() + 10_000;
        while (MythicPoolStore.status() != MythicPoolStore.Status.LOADED || MythicPoolStore.get().forRaid("tcc").isEmpty()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("mythic pool not loaded: " + MythicPoolStore.status());
            Thread.sleep(50);
        }
    }

    @Test
    void raidsRankByTheirPooledAspectsWeightedScoresWithTiesInRaidOrder() throws Exception {
        loadSeededPool();
        // The catalogue list is shared static state, so it is copied here and put back in the
        // finally block.
        List<JsonObject> saved = new ArrayList<>(AspectStore.aspectJsonList);
        AspectStore.aspectJsonList.clear();
        // Unowned aspects: tier 1 to 2, count 0, limit = tier 2's threshold - 1 (or 1 when unreadable).
        AspectStore.aspectJsonList.add(json("{'Aspect of Chanting Masks': {'rarity': 'legendary', 'tiers': {'2': {'threshold': 5}}},"
                + "'Aspect of the Hollow Mask': {'rarity': 'legendary'}, 'Aspect of the Blood Totem': {'rarity': 'rare'}}"));
        AspectStore.aspectJsonList.add(json("{'Aspect of the Hunting Moon': {'rarity': 'mythic', 'tiers': {'2': {'threshold': 'x'}}},"
                + "'Aspect of the Hollow Mask': {'rarity': 'fabled'}}"));
        try {
            AspectPoolModel model = new AspectPoolModel();
            // tcc: legendary (145 + 4) * 0.74 * 2.6 + mythic (15 + 1) * 0.01 * 2.6 = 287.092;
            // tna: the later catalogue's fabled Hollow Mask, (60 + 1) * 0.25 * 2.6 = 39.65.
            assertEquals(List.of(new RaidScore("tcc", 287.09, 1), new RaidScore("tna", 39.65, 2), new RaidScore("notg", 0, 3),
                    new RaidScore("nol", 0, 4), new RaidScore("wtp", 0, 5)), model.ranking());
            assertEquals(new RaidScore("tna", 39.65, 2), model.rankFor("tna"));
            // Chanting Masks' tier-2 threshold of 5 gives a limit of 5 - 1 = 4; Hunting Moon's
            // threshold 'x' can't be read, so its limit is 1.
            assertEquals("4", model.aspect("Aspect of Chanting Masks").getTierLimit());
            assertEquals("1", model.aspect("Aspect of the Hunting Moon").getTierLimit());
        } finally {
            AspectStore.aspectJsonList.clear();
            AspectStore.aspectJsonList.addAll(saved);
        }
    }
}
