package com.pridezo.jobs;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.api.State;

import static com.pridezo.jobs.GameProcess.awaitTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 11-22: scans, the aspect pool, raid start and end, the reward chest, tomes, gambits, toasts. */
class RaidJobsTest {
    private static final String MENUS = "stubs/game/menus/";

    private static State state() throws Exception {
        return GameProcess.api().state();
    }

    private static State.RaidRecord record(String player) throws Exception {
        return state().raidRecords.values().stream().filter(r -> player.equals(r.playerName)).findFirst().orElseThrow();
    }

    /** A finished raid of The Canyon Colossus, next to its reward chest. */
    private static void finishRaid(GameProcess game, int rewardPulls, int aspectPulls) {
        game.send("tp 10816 64 3901", "title The Canyon Colossus", "chat Raid Completed!",
                "chat " + rewardPulls + " Reward Pulls", "chat " + aspectPulls + " Aspect Pulls");
        game.expect("Started Raid: The Canyon Colossus");
    }

    /** Job 11: key G walks Character Info, Ability Tree and the aspect pages, then saves them. */
    @Test
    void globalAspectScan() throws Exception {
        try (GameProcess game = new GameProcess("Scanner").joinAndPair()) {
            game.send("inv " + MENUS + "inventory.json", "key tap G");
            game.expect("[server] slot click: slot 43 button 0 in container 0");
            game.expect("Successfully scanned all aspects.");
            awaitTrue(() -> record("Scanner").aspects.size() == 4);
        }
    }

    /** Job 12: key L walks Mastery Tomes and every Ability Tree page, then stores the class. */
    @Test
    void classScan() throws Exception {
        int before = state().wynnClasses.size();
        try (GameProcess game = new GameProcess("Classy").joinAndPair()) {
            game.send("inv " + MENUS + "inventory.json", "key tap L");
            game.expect("Your wynncraft class is successfully scanned.");
            game.expect("Successfully stored your scanned wynn class.");
        }
        State.WynnClass stored = state().wynnClasses.get(before);
        assertEquals(14, stored.data.getAsJsonArray("skill_tree").size());
        assertEquals(3, stored.data.getAsJsonArray("tomes").size());
    }

    /** Job 13: J opens the pool ranked by score, with the not-linked note, and closes it again. */
    @Test
    void aspectPoolScreen() throws Exception {
        int from = GameProcess.API_LOG.size();
        try (GameProcess game = new GameProcess("Pooler")) {
            // The aspect catalogue loads as the game starts; a screen opened before it is there keeps
            // "Loading aspect data" until it is reopened, so J waits for it as a player's join would.
            awaitTrue(() -> GameProcess.apiLogSince(from).stream().anyMatch(line -> line.contains("GET /api/v1/class-aspects -> 200")));
            game.send("join play.wynncraft.com", "wait 300", "key tap J");
            game.expect("[screen] opened AspectPoolScreen");
            // The pool loads in the background; until it is there the screen draws "Loading aspect ...".
            String frame = PingJobsTest.frame(game);
            for (int i = 0; i < 50 && frame.contains("Loading aspect"); i++) {
                Thread.sleep(100);
                frame = PingJobsTest.frame(game);
            }
            assertTrue(frame.contains("Not linked — showing pool without your tiers (/wa pair)"), frame);
            assertTrue(frame.contains("\"#1 optimal\""), frame);
            // A click on the right arrow, where it is drawn, scrolls a column: the left arrow shows.
            Matcher arrow = Pattern.compile("\"▶\" at \\((\\d+),(\\d+)\\)").matcher(frame);
            assertTrue(arrow.find());
            game.send("click " + (Integer.parseInt(arrow.group(1)) + 2) + " " + (Integer.parseInt(arrow.group(2)) + 2), "render");
            game.expect("text \"◀\"");
            game.send("key tap J");
            game.expect("[screen] closed");
        }
    }

    /** Jobs 14-16: a raid's title and end lines set the pulls; the chest scan announces and saves. */
    @Test
    void raidEndAndRewardChestOnOpen() throws Exception {
        try (GameProcess game = new GameProcess("Raider").joinAndPair()) {
            int histories = state().mythicHistories.size();
            finishRaid(game, 5, 3);
            game.send("open " + MENUS + "reward-chest.json");
            game.expect("You have found an Tome of Gilded Patience after 0 raids (0 pulls) without a mythic tome.");
            game.expect("[sound] pridezo:infinite_pleasure");
            game.expect("You have found the Aspect of Shattered Banners");
            awaitTrue(() -> state().mythicHistories.size() == histories + 1);
            game.send("close");
            finishRaid(game, 4, 2);
            game.send("open " + MENUS + "reward-chest-dry.json");
            game.expect("You've gone 1 raids (2 aspect pulls) without a mythic aspect and 1 raids (4 pulls) without a mythic tome.");
            game.send("wait 1000", "slot 4");
            game.expect("[screen] closed");
            State.RaidRecord record = record("Raider");
            assertEquals(4, record.dryPulls);
            assertEquals(2, record.dryAspectPulls);
        }
    }

    /** Job 17: Confirm Rewards rescans the chest and announces an aspect reaching MAX. */
    @Test
    void confirmRewardsAnnouncesAMaxedAspect() throws Exception {
        try (GameProcess game = new GameProcess("Confirmer").joinAndPair()) {
            game.send("inv " + MENUS + "inventory.json", "key tap G");
            game.expect("Successfully scanned all aspects.");
            finishRaid(game, 5, 3);
            game.send("open " + MENUS + "reward-chest.json", "wait 4000", "slot 3");
            game.expect("Congratulations, you have maxed the Aspect of the Stubborn Wall.");
        }
    }

    /** Job 18: Esc next to the chest is cancelled, with a warning while the scan still runs. */
    @Test
    void rewardChestStaysOpen() throws Exception {
        try (GameProcess game = new GameProcess("Closer").joinAndPair()) {
            finishRaid(game, 5, 3);
            game.send("open " + MENUS + "reward-chest.json", "wait 900", "esc");
            game.expect("You closed the reward chest too early");
            game.send("wait 2500", "esc", "tp 0 64 0", "esc");
            List<String> lines = game.drain();
            assertEquals(1, lines.stream().filter(l -> l.equals("[screen] closed")).count(), String.join("\n", lines));
        }
    }

    /** Job 19: a floating mythic tome near the chest is announced; a legendary one is not. */
    @Test
    void floatingTomeIsAnnounced() throws Exception {
        try (GameProcess game = new GameProcess("Looker").joinAndPair()) {
            game.send("tp 10816 64 3901",
                    "drop 10814 65 3899 {\"name\": \"&bTome of Steady Hands\", \"lore\": [\"&7Legendary Tome\"]}",
                    "drop 10818 65 3903 {\"name\": \"&cTome of Gilded Patience\", \"lore\": [\"&7Fabled Tome\"]}");
            String line = game.expect("You have found");
            assertTrue(line.contains("Tome of Gilded Patience"), line);
        }
    }

    /** Job 20: with collection on, four new gambits are submitted once, also after a closed container. */
    @Test
    void gambitsAreCrowdSourced() throws Exception {
        try (GameProcess game = new GameProcess("Gambler").joinAndPair()) {
            game.send("key tap K", "config enableGambitDataCollection true", "button Save",
                    "open " + MENUS + "tomes.json", "wait 300", "esc", "open " + MENUS + "gambits.json");
            game.expect("SUCCESSFULLY UPDATE GAMBITS");
            List<String> gambits = state().gambits;
            assertEquals(List.of("Hoarder's Gambit", "Miser's Gambit", "Tortoise Gambit", "Lantern Gambit"), gambits);
            game.send("close", "open " + MENUS + "gambits.json");
            game.expect("ALREADY UPDATED GAMBITS");
        }
    }

    /** Job 21: without an admin key the raid pool capture never sends a pool. */
    @Test
    void raidPoolCaptureStaysBehindItsKey() throws Exception {
        Map<String, State.MythicPool> before = Map.copyOf(state().mythicPools);
        try (GameProcess game = new GameProcess("Admin").joinAndPair()) {
            finishRaid(game, 5, 3);
            game.send("open " + MENUS + "reward-chest.json", "wait 3000");
            game.drain();
        }
        assertEquals(before, Map.copyOf(state().mythicPools));
    }

    /** Job 22: toasts are drawn, except while the aspect pool screen is open. */
    @Test
    void toastsHiddenOverTheAspectPool() throws Exception {
        try (GameProcess game = new GameProcess("Toaster")) {
            game.send("join play.wynncraft.com", "toast Challenge complete", "render");
            game.expect("text \"Challenge complete\"");
            game.send("key tap J", "render");
            game.expect("[screen] opened AspectPoolScreen");
            assertFalse(game.drain().stream().anyMatch(l -> l.contains("Challenge complete")));
        }
    }
}
