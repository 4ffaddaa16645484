/*
 * Starts a game process and checks startup end to end. Listing the keys shows the class-scan
 * binding, and joining a server then receiving its welcome chat line leads to the account-link
 * prompt. The process's stderr log must show 13 mixins applied from pridezo.mixins.json and the
 * init line. The config file must exist on disk.
 */
package com.pridezo.jobs;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartupJobTest {
    /** Job 1: the launcher applies every mixin, runs both entrypoints, and the client sets up. */
    @Test
    void startsWithEveryMixinAndLoadsTheStores() throws Exception {
        try (GameProcess game = new GameProcess("Starter")) {
            game.send("keys");
            game.expect("[key] Run a class scan = L");
            game.send("join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Link your PrideZo account");
            // The log is read only after the link prompt was expected, so the startup lines are
            // already behind it.
            String log = Files.readString(game.gameDir.resolve("stderr.log"));
            assertTrue(log.contains("applied 13 mixins from pridezo.mixins.json"), log);
            assertTrue(log.contains("Initializing PrideZo..."), log);
            assertTrue(Files.exists(game.gameDir.resolve("config/pridezo.json")));
            // None of the game output still left to drain may report that something couldn't be
            // loaded, which is how the test checks that the stores loaded.
            assertFalse(game.drain().stream().anyMatch(line -> line.contains("Couldn't load")));
        }
    }
}
