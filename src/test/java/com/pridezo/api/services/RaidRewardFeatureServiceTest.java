/*
 * Drives a full client session through two raids and checks the dry-streak counters and mythic
 * history that the API state stores for the player. raid() sends each raid as a scripted title,
 * chat and chest-open sequence, and state(), record() and histories() read back what the API
 * stored. awaitCounters polls because the counters arrive asynchronously. The first chest has no
 * mythic find and the second has only a mythic aspect, so the aspect counters reset while the tome
 * counters keep growing.
 */
package com.pridezo.api.services;

import com.google.gson.JsonObject;
import com.pridezo.jobs.GameProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.api.State;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

class RaidRewardFeatureServiceTest {
    private static final String PLAYER = "Drystreak";

    /** A reward chest on open whose only mythic find (rarity "fabled" under LOCAL) is an aspect. */
    private static final String MYTHIC_ASPECT_CHEST = """
            {"title": "Raid Rewards", "slots": {
              "4": {"item": "minecraft:barrier", "name": "&cClose Chest"},
              "11": {"item": "minecraft:amethyst_shard", "name": "&cAspect of Shattered Banners",
                     "lore": ["&7Fabled Warrior Aspect", "&7Tier II &8>>>>>> &7Tier III &8[&f21&8/&f75&8]"]},
              "27": {"item": "minecraft:enchanted_book", "name": "&bTome of the Open Road", "lore": ["&7Legendary Tome"]}}}""";

    private static State state() throws Exception {
        return GameProcess.api().state();
    }

    private static State.RaidRecord record() throws Exception {
        // Gives null when no record for the player exists yet, which is why the test looks it up
        // only after the first raid has been announced in chat.
        return state().raidRecords.values().stream().filter(r -> PLAYER.equals(r.playerName)).findFirst().orElse(null);
    }

    private static List<JsonObject> histories(State.RaidRecord record) throws Exception {
        return state().mythicHistories.stream().filter(h -> h.userId.equals(record.userId)).map(h -> h.body).toList();
    }

    /** Waits for the stored counters: dry aspects, dry aspect pulls, dry tomes, dry pulls. */
    private static void awaitCounters(State.RaidRecord r, int... expected) throws Exception {
        // Polls every 100 ms for up to 15 s. The loop rereads fields of the same record object, so
        // it can only pass if the stored record is updated in place.
        long end = System.currentTimeMillis() + 15_000;
        int[] actual;
        while (!java.util.Arrays.equals(expected, actual = new int[]{r.dryAspects, r.dryAspectPulls, r.dryTomes, r.dryPulls})) {
            if (System.currentTimeMillis() > end) fail("counters " + java.util.Arrays.toString(actual));
            Thread.sleep(100);
        }
    }

    private static void raid(GameProcess game, int pulls, int aspectPulls, String chest) {
        game.send("title The Canyon Colossus", "chat Raid Completed!", "chat " + pulls + " Reward Pulls",
                "chat " + aspectPulls + " Aspect Pulls", "open " + chest);
    }

    @Test
    void dryStreaksGrowByRaidAndPullsAndAMythicAspectResetsOnlyItsOwn() throws Exception {
        // The open command takes a file path, so the chest is written to a temp file that the
        // finally block deletes.
        Path mythicChest = Files.createTempFile("mythic-aspect-chest", ".json");
        Files.writeString(mythicChest, MYTHIC_ASPECT_CHEST);
        try (GameProcess game = new GameProcess(PLAYER)) {
            game.joinAndPair().send("tp 10816 46 3901");
            raid(game, 4, 2, "stubs/game/menus/reward-chest-dry.json");
            game.expect("You've gone 1 raids (2 aspect pulls) without a mythic aspect and 1 raids (4 pulls) without a mythic tome.");
            State.RaidRecord record = record();
            awaitCounters(record, 1, 2, 1, 4);
            assertEquals(List.of(), histories(record));

            game.send("close");
            raid(game, 5, 3, mythicChest.toString());
            // The second raid adds 5 pulls and 3 aspect pulls. The aspect find zeroes both aspect
            // counters, but the tome in slot 27 is only Legendary, so dry tomes goes from 1 to 2
            // and dry pulls from 4 to 4 + 5 = 9.
            awaitCounters(record, 0, 0, 2, 9);
            // the history and the counters are two requests the game sends side by side
            GameProcess.awaitTrue(() -> !histories(record).isEmpty());
            List<JsonObject> history = histories(record);
            assertEquals(1, history.size());
            JsonObject h = history.getFirst();
            // the counters as they stood before this raid, and this raid's pulls added to them
            assertEquals(List.of(1, 1, 3, 5, 5, 9), List.of(h.get("dryAspects").getAsInt(), h.get("dryTomes").getAsInt(),
                    h.get("aspectPulls").getAsInt(), h.get("pulls").getAsInt(), h.get("dryAspectPulls").getAsInt(), h.get("dryPulls").getAsInt()));
            assertEquals(List.of(true, false, "tcc"), List.of(h.get("mythicAspectsFound").getAsBoolean(),
                    h.get("mythicTomesFound").getAsBoolean(), h.get("raidName").getAsString()));
        } finally {
            Files.deleteIfExists(mythicChest);
        }
    }
}
