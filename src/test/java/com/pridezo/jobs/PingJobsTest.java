/*
 * Each test starts its own game through GameProcess, types console lines as a player would, and
 * waits on output lines with expect, until or drain before asserting on what came back. The
 * assertions read four sources: the game's printed lines and frames, the API server's stored
 * state, the shared API_LOG, and the game's config file. API_LOG is a list that every test appends
 * to, so a test records its size first and passes that index to apiLogSince to see only its own
 * requests.
 */
package com.pridezo.jobs;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.Test;

import standin.api.ApiServer;

import static com.pridezo.jobs.GameProcess.API_LOG;
import static com.pridezo.jobs.GameProcess.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The ping jobs one player sees alone (the player looks at the ground 9.5 m ahead). */
class PingJobsTest {
    /**
     * The sound lines the game prints for each kind of ping: HERE after Ping: Here or the wheel's
     * default, HELP after Ping: Help, ENEMY after Ping: Enemy, and GROUP_UP for the wheel's
     * right-hand sector.
     */
    private static final String HERE = "[sound] minecraft:field_14622", HELP = "[sound] minecraft:field_14868",
            ENEMY = "[sound] minecraft:field_38078", GROUP_UP = "[sound] minecraft:field_14793";

    /**
     * The frame is every unread output line up to and including "[frame] end", joined with
     * newlines. Lines that an earlier expect already passed are left out, but any earlier unread
     * line still comes first. The other test classes also call this helper.
     */
    static String frame(GameProcess game) {
        game.send("render");
        return String.join("\n", game.until("[frame] end"));
    }

    /** Job 26: keys and a wheel-key tap ping locally in SELF mode and through the server in GLOBAL; refusals. */
    @Test
    void sendsPingsByModeAndRefusesWhenItCannot() throws Exception {
        try (GameProcess game = new GameProcess("Sender")) {
            // The link is put off so that the first key tap hits the unpaired refusal.
            game.send("join play.wynncraft.com", "chat Welcome to Wynncraft!").expect("Link your PrideZo account");
            game.send("tp 0 64 0 0 10", "key tap Ping: Here");
            game.expect("You can't ping — you're not paired yet. Try /wa pair.");
            game.send("link 1").expect("Connected to ping server!");
            // The raid record exists only once the link is made. If earlier runs left several
            // records under this name, userId picks the highest-numbered id.
            String id = GameProcess.userId("Sender");
            // The index is taken after linking, so the log checked below holds only the pings sent
            // from here on.
            int from = API_LOG.size();
            game.send("key tap Ping: Enemy").expect(ENEMY);
            game.send("key tap middle").expect(HERE); // the default wheel ping
            // A negative pitch turns the view upward, so the aim leaves the ground within range
            // and the ping is refused as too far.
            game.send("look 0 -30", "key tap Ping: Here").expect("Can't ping — that's too far away.");
            assertFalse(GameProcess.apiLogSince(from).contains("[ws] " + id + " ping:send"), "SELF pinged the server");

            // The view first goes back to the ground 9.5 m ahead, so the Global ping has a target.
            game.send("look 0 10").configure("pingAuthMode", "GLOBAL").expect("Switched ping mode to Global");
            game.send("key tap Ping: Help").expect(HELP); // the server's echo
            assertTrue(GameProcess.apiLogSince(from).contains("[ws] " + id + " ping:send"));
            // The server stores the scope of this user's socket once the mode switch reaches it.
            assertEquals("global", api().state().scopes.get(id));

            game.configure("pingAuthMode", "PARTY").expect("Switched ping mode to Party");
            game.send("key tap Ping: Help").expect("You're in Party mode but not in a party yet");
            // With the ping system off, the client drops its socket, and the next key tap is
            // refused with a pointer to the config.
            game.configure("pingSystemEnabled", "false").expect("Disconnected from the ping network.");
            game.send("key tap Ping: Help").expect("You need to enable the ping system in the config menu.");
        }
    }

    /** Job 27: releasing the held wheel key over a sector sends it; the centre or Esc send nothing. */
    @Test
    void wheelSendsTheSectorUnderTheCursor() throws Exception {
        try (GameProcess game = new GameProcess("Wheeler").joinAndPair()) {
            game.send("tp 0 64 0 0 10", "key press middle").expect("[screen] opened RadialWheelScreen");
            // The cursor sits 160 px right of the centre, over the sector that sends GROUP_UP.
            game.send("mouse 400 135", "render", "key release middle"); // right of the centre (240,135)
            game.expect(GROUP_UP);
            game.send("wait 100", "key press middle").expect("[screen] opened RadialWheelScreen"); // a tick after the release
            List<String> lines = new ArrayList<>(game.send("mouse 240 135", "render", "key release middle").until("[screen] closed"));
            game.send("wait 100", "key press middle").expect("[screen] opened RadialWheelScreen");
            // Esc closes the wheel before the key comes up. The wait and drain give any late sound
            // time to print, and the check then covers both the centre release and the Esc case.
            lines.addAll(game.send("mouse 400 135", "render", "esc", "key release middle", "wait 300").drain());
            assertFalse(lines.stream().anyMatch(line -> line.startsWith("[sound]")), String.join("\n", lines));
        }
    }

    /** Job 29: a ping in view gets its icon, name, distance, author head, pulse and beam; out of view an arrow. */
    @Test
    void pingMarkersShowInViewAndPointFromOffScreen() throws Exception {
        try (GameProcess game = new GameProcess("Marker").joinAndPair()) {
            game.send("tp 0 64 0 0 10", "key tap Ping: Enemy").expect(ENEMY);
            String frame = frame(game);
            for (String drawn : List.of("world ping_beacon_beam", "item minecraft:field_8398", "text \"Enemy\"",
                    "text \"9.5m\"", "minecraft:textures/entity/player/", "pridezo:dynamic/ping_pulse_")) {
                assertTrue(frame.contains(drawn), drawn + " missing in\n" + frame);
            }
            assertFalse(frame.contains("arrow.png"), frame);
            // Turning 180° puts the ping behind the player, so only the edge arrow is drawn and
            // the label is not.
            frame = frame(game.send("look 180 10"));
            assertTrue(frame.contains("texture pridezo:textures/icons/arrow.png"), frame);
            assertFalse(frame.contains("text \"Enemy\""), frame);
        }
    }

    /** Job 30: the feed names who pinged what and counts repeats; the party box shows status, leader, code, members. */
    @Test
    void feedsShowPingsAndTheParty() throws Exception {
        try (GameProcess game = new GameProcess("Feeder").joinAndPair()) {
            game.send("tp 0 64 0 0 10").configure("pingAuthMode", "PARTY").expect("Switched ping mode to Party");
            String code = PingPlayersJobTest.code(game.send("/wa party").expect("partyCode{Feeder,"));
            game.send("key tap Ping: Help").expect(HELP);
            game.send("key tap Ping: Help").expect(HELP);
            String frame = frame(game);
            // The party box masks the code, showing its first three characters followed by ten
            // asterisks. The ×2 counts the two Help pings sent above.
            for (String drawn : List.of("Feeder pinged Help (×2)\"", "connected\"", "›› Feeder\"",
                    code.substring(0, 3) + "**********\"", "text \"Feeder\"")) {
                assertTrue(frame.contains(drawn), drawn + " missing in\n" + frame);
            }
        }
    }

    /** Job 32: /wa ping ignore, allow and ignorelist, kept in the config file. */
    @Test
    void ignoreListAddsAllowsAndLists() throws Exception {
        try (GameProcess game = new GameProcess("Ignorer")) {
            game.send("join play.wynncraft.com", "/wa ping ignorelist").expect("No ignored members.");
            game.send("/wa ping ignore Bob").expect("Bob is ignored.");
            // Names are compared without case: "bob" matches Bob, and below, "BOB" removes him.
            game.send("/wa ping ignore bob").expect("bob is already ignored.");
            game.send("/wa ping ignore Carl").expect("Carl is ignored.");
            game.send("/wa ping ignorelist").expect("Ignore list: Bob, Carl");
            game.send("/wa ping allow BOB").expect("BOB is removed from the ignore list.");
            game.send("/wa ping allow Zed").expect("Zed is not in the ignore list.");
            game.send("/wa ping ignore").expect("Usage: /wa ping ignore <playerName>");
            game.send("/wa ping allow").expect("Usage: /wa ping allow <playerName>");
            game.send("/wa ping ignorelist").expect("Ignore list: Carl");
            String config = Files.readString(game.gameDir.resolve("config/pridezo.json"));
            // After Bob's removal, the config file holds the list as the single string "Carl".
            assertTrue(config.matches("(?s).*\"ignoredMembers\": \"Carl\".*"), config);
        }
    }

    /** Job 33: too many pings bring ping:ban and a mute; an error from the server reaches chat. */
    @Test
    void serverMutesSpamAndReportsErrors() throws Exception {
        try (GameProcess game = new GameProcess("Spammer").joinAndPair()) {
            game.send("tp 0 64 0 0 10").configure("pingAuthMode", "GLOBAL").expect("Switched ping mode to Global");
            // The loop runs from 0 to pingLimit inclusive, which is one tap over the limit; with
            // pingLimit 5 there are six taps.
            for (int i = 0; i <= GameProcess.SETTINGS.pingLimit; i++) game.send("key tap Ping: Here");
            game.expect("You are temporarily muted from pinging for " + GameProcess.SETTINGS.pingBanSeconds + " seconds due to spam.");
            game.send("key tap Ping: Here").expect("more seconds due to spam.");
            // The socket server is a private field, so reflection reaches it and broadcasts an
            // error event to every connected client.
            Field ws = ApiServer.class.getDeclaredField("ws");
            ws.setAccessible(true);
            ((WebSocketServer) ws.get(api())).broadcast("{\"event\":\"error\",\"message\":\"Pings are paused.\"}");
            game.expect("Pings are paused.");
        }
    }
}
