package com.pridezo.jobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.api.State;

import static com.pridezo.jobs.GameProcess.awaitTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 2-10, 23, 24 and 34: server tracking, the account, updates, config, HUD editor, chat and names. */
class AccountJobsTest {
    private static String storedToken(GameProcess game) throws Exception {
        Path file = game.gameDir.resolve("config/pridezo/credentials.json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("token").getAsString();
    }

    private static State state() throws Exception {
        return GameProcess.api().state();
    }

    /** Job 2: leaving and coming back within the grace period keeps the session; another server drops it. */
    @Test
    void serverTrackingKeepsOrDropsTheSession() throws Exception {
        try (GameProcess game = new GameProcess("Tracker").joinAndPair()) {
            game.send("leave", "join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Reconnected.");
            game.send("join example.org", "join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Trying to connect to ping server...");
            game.send("join beta.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("PrideZo is disabled on beta servers.");
        }
    }

    /** Jobs 3-5: the welcome line starts the bootstrap; a stored token reconnects; a 401 starts pairing. */
    @Test
    void bootstrapUsesTheStoredTokenAndPairsAgainAfterA401() throws Exception {
        Path dir = Files.createTempDirectory("pridezo-boot");
        try (GameProcess game = new GameProcess("Booter", dir)) {
            game.send("join example.org", "/wa pair");
            game.expect("You can only use this while connected to the Wynncraft server.");
            game.send("join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Link your PrideZo account");
            game.send("/wa pair");
            game.expect("Still waiting to link");
            game.send("link 1");
            game.expect("Successfully connected to PrideZo!");
            // The raid record is created by a request sent after that line.
            awaitTrue(() -> state().raidRecords.values().stream().anyMatch(r -> "Booter".equals(r.playerName)));
        }
        State.RaidRecord record = state().raidRecords.values().stream().filter(r -> "Booter".equals(r.playerName)).findFirst().orElseThrow();
        assertEquals("1.0.0", record.modVersion);
        try (GameProcess game = new GameProcess("Booter", dir)) {
            game.send("join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Successfully connected to PrideZo!");
            state().sessions.get(storedToken(game)).revoked = true;
        }
        try (GameProcess game = new GameProcess("Booter", dir)) {
            game.send("join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Link your PrideZo account");
        }
    }

    /** Job 5: a re-link keeps the old account until approval, then signs the old token out. */
    @Test
    void relinkSignsTheOldTokenOut() throws Exception {
        try (GameProcess game = new GameProcess("Relinker").joinAndPair()) {
            String old = storedToken(game);
            game.send("wait 3000", "/wa pair");
            game.expect("Re-linking");
            game.expect("Link your PrideZo account");
            game.send("link");
            game.expect("Successfully connected to PrideZo!");
            assertNotEquals(old, storedToken(game));
            assertTrue(state().sessions.get(old).revoked);
        }
    }

    /** Job 6: /wa relog answers for each state. */
    @Test
    void relogAnswersForEachState() throws Exception {
        try (GameProcess game = new GameProcess("Relogger")) {
            game.send("join example.org", "/wa relog");
            game.expect("You can only use this while connected to the Wynncraft server.");
            game.send("join play.wynncraft.com", "/wa relog");
            game.expect("You're not linked yet");
            game.send("chat Welcome to Wynncraft!").expect("Link your PrideZo account");
            game.send("link 1").expect("Successfully connected to PrideZo!");
            game.send("/wa relog");
            game.expect("You're already connected to PrideZo.");
        }
    }

    /** Job 7: a rotated session token is stored; a 401 on a mint clears the session. */
    @Test
    void sessionRotationAndRejection() throws Exception {
        // Under the mod's 120 s reuse margin, so every connect mints a token.
        GameProcess.SETTINGS.wsTokenTtlSeconds = 100;
        try (GameProcess game = new GameProcess("Rotator").joinAndPair()) {
            String old = storedToken(game);
            GameProcess.SETTINGS.sessionMaxAgeSeconds = 1;
            game.send("wait 1500", "key tap K", "config pingSystemEnabled false", "button Save", "key tap K", "config pingSystemEnabled true", "button Save");
            game.expect("Connected to ping server!");
            GameProcess.SETTINGS.sessionMaxAgeSeconds = 86_400;
            String rotated = storedToken(game);
            assertNotEquals(old, rotated);
            assertTrue(state().sessions.get(old).revoked);
            state().sessions.get(rotated).revoked = true;
            game.send("key tap K", "config pingSystemEnabled false", "button Save", "key tap K", "config pingSystemEnabled true", "button Save");
            game.expect("Your PrideZo session expired — run /wa pair to reconnect.");
            assertTrue(Files.notExists(game.gameDir.resolve("config/pridezo/credentials.json")) || !storedToken(game).equals(rotated));
        } finally {
            GameProcess.SETTINGS.sessionMaxAgeSeconds = 86_400;
            GameProcess.SETTINGS.wsTokenTtlSeconds = 900;
        }
    }

    /** Job 8: a newer version is offered with a link to /wa update, which only downloads from the CDN. */
    @Test
    void versionCheckAndUpdate() throws Exception {
        JsonObject newest = state().versions.get(state().versions.size() - 1).getAsJsonObject();
        String link = newest.get("link").getAsString();
        try (GameProcess game = new GameProcess("Updater")) {
            game.send("join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Update by clicking here  <run: /wa update>");
            game.send("link");
            game.expect("Starting mod update...");
            newest.addProperty("link", "https://example.org/pridezo.jar");
            game.send("leave", "join play.wynncraft.com", "chat Welcome to Wynncraft!");
            game.expect("Update by clicking here"); // offered again, now with the new link
            game.send("/wa update");
            game.expect("Update blocked: the download link is not a trusted Modrinth CDN URL.");
        } finally {
            newest.addProperty("link", link);
        }
        try (GameProcess game = new GameProcess("UpToDate")) {
            game.send("join example.org", "/wa update");
            game.expect("This mod is already up to date!");
        }
    }

    /** Job 9: K and ModMenu open the config; saving switches the ping mode and the ping client. */
    @Test
    void configScreenSaveListener() throws Exception {
        try (GameProcess game = new GameProcess("Configurer").joinAndPair()) {
            game.send("modmenu");
            game.expect("[screen] opened ConfigScreen");
            game.send("button Cancel", "key tap K");
            game.expect("[screen] opened ConfigScreen");
            game.send("config pingAuthMode GLOBAL", "button Save");
            game.expect("Switched ping mode to Global");
            game.send("key tap K", "config pingSystemEnabled false", "button Save", "key tap K", "config pingSystemEnabled true", "button Save");
            game.expect("Connected to ping server!");
            assertTrue(Files.readString(game.gameDir.resolve("config/pridezo.json")).contains("\"pingAuthMode\": \"GLOBAL\""));
        }
    }

    /** The ping feed's box in the HUD editor, from a rendered frame. */
    private static String feedBox(GameProcess game) {
        game.drain();
        game.send("render");
        String line = game.expect(Pattern.compile("#40FFFFFF"), 5000);
        game.drain();
        return line;
    }

    /** Job 10: hold X, drag the ping feed and save its position; Esc drops an unsaved drag. */
    @Test
    void hudEditorMovesAndSavesTheFeed() throws Exception {
        try (GameProcess game = new GameProcess("Editor").joinAndPair()) {
            game.send("key press X");
            game.expect("[screen] opened PositionEditorScreen");
            Matcher box = Pattern.compile("fill \\((\\d+),(\\d+)\\)-\\((\\d+),(\\d+)\\)").matcher(feedBox(game));
            assertTrue(box.find());
            int x = (Integer.parseInt(box.group(1)) + Integer.parseInt(box.group(3))) / 2;
            int y = (Integer.parseInt(box.group(2)) + Integer.parseInt(box.group(4))) / 2;
            game.send("drag " + x + " " + y + " 100 150", "button Save Positions", "key release X");
            game.expect("[screen] closed");
            JsonObject config = JsonParser.parseString(Files.readString(game.gameDir.resolve("config/pridezo.json"))).getAsJsonObject();
            assertNotEquals(-1f, config.get("pingFeedX").getAsFloat());
            game.send("key press X");
            game.expect("[screen] opened PositionEditorScreen");
            String saved = feedBox(game);
            game.send("drag 100 150 300 50", "esc", "key release X", "key press X");
            game.expect("[screen] opened PositionEditorScreen");
            assertEquals(saved, feedBox(game));

            // Right drag down 50 px halves the feed; its sample lines still end at the box's right edge.
            box = Pattern.compile("fill \\((\\d+),(\\d+)\\)-\\((\\d+),").matcher(saved);
            assertTrue(box.find());
            game.send("drag " + (Integer.parseInt(box.group(1)) + 5) + " " + (Integer.parseInt(box.group(2)) + 5) + " 0 "
                    + (Integer.parseInt(box.group(2)) + 55) + " 1", "render");
            Matcher icon = Pattern.compile("item minecraft:field_8449 at \\((\\d+),").matcher(game.expect("field_8449"));
            Matcher scaled = Pattern.compile("fill \\((\\d+),(\\d+)\\)-\\((\\d+),").matcher(game.expect("#40FFFFFF"));
            assertTrue(icon.find() && scaled.find());
            assertEquals(Integer.parseInt(scaled.group(3)), Integer.parseInt(icon.group(1)) + 8);
        }
    }

    /** Job 23: a party code in chat is hidden and becomes a join link; one's own code is acknowledged. */
    @Test
    void partyInvitationInChat() throws Exception {
        try (GameProcess game = new GameProcess("Inviter")) {
            game.send("join play.wynncraft.com", "chat [Bob] partyCode{Bob,ABC123xyz789}");
            assertTrue(game.expect("Join Bob's ping party").endsWith("Join Bob's ping party by clicking here  <run: /wa join Bob ABC123xyz789>"));
            game.send("chat [Inviter] partyCode{Inviter,XYZ987abc654}");
            game.expect("Sent a party invitation to your teammates.");
            assertTrue(game.drain().stream().noneMatch(l -> l.contains("partyCode{")));
        }
    }

    /** Job 24: example_dev's display name starts with the icon; other players' don't. */
    @Test
    void developerNameGetsAnIcon() throws Exception {
        try (GameProcess dev = new GameProcess("example_dev"); GameProcess other = new GameProcess("example_devs")) {
            dev.send("join play.wynncraft.com", "tab");
            assertEquals("[tab] \uE000example_dev", dev.expect("[tab]"));
            other.send("join play.wynncraft.com", "tab");
            assertEquals("[tab] example_devs", other.expect("[tab]"));
        }
    }

    /** Job 34: the data generation run calls the datagen entrypoint and generates nothing. */
    @Test
    void dataGenerationRunsTheEntrypoint() throws Exception {
        GameProcess datagen = new GameProcess("Datagen", Files.createTempDirectory("pridezo-datagen"), "--datagen");
        assertEquals("[datagen] ran 1 fabric-datagen entrypoint(s); nothing was generated", datagen.expect("[datagen]"));
        assertEquals(0, datagen.exitCode());
    }
}
