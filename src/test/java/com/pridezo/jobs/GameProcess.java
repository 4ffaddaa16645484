package com.pridezo.jobs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import standin.api.ApiServer;
import standin.api.State;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The game with the mod, started through the stand-in launcher in a JVM of its own (Mixin's
 * state is global), and driven by its console as a player would, against the API stand-in that
 * this JVM runs on localhost.
 */
public final class GameProcess implements AutoCloseable {
    /** The API stand-in's settings; a test may change them while it runs. */
    public static final ApiServer.Settings SETTINGS = new ApiServer.Settings();
    private static ApiServer api;

    private final Process process;
    private final PrintWriter in;
    private final List<String> lines = new ArrayList<>();
    private int seen;
    final Path gameDir;

    /** The API stand-in, started once for all the tests of this JVM. */
    public static synchronized ApiServer api() throws Exception {
        if (api == null) {
            captureApiLog();
            api = ApiServer.start(SETTINGS);
        }
        return api;
    }

    /** Every line the test JVM printed on stderr since the API stand-in started: its request and socket log. */
    public static final List<String> API_LOG = new CopyOnWriteArrayList<>();

    /** A copy of the API log's lines from index from on (the log grows while a test reads it). */
    public static List<String> apiLogSince(int from) {
        return List.copyOf(API_LOG.subList(from, API_LOG.size()));
    }

    private static void captureApiLog() {
        if (!API_LOG.isEmpty()) return;
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                // Whole lines on to the real stderr: surefire sends each write to Maven as an event of its own.
                String text = line.toString(StandardCharsets.UTF_8);
                err.println(text);
                API_LOG.add(text);
                line.reset();
            }
        }, true, StandardCharsets.UTF_8));
        API_LOG.add("[test] API log");
    }

    /** The API user id of the player with this Minecraft name most recently linked (from its raid record). */
    public static String userId(String playerName) throws Exception {
        return api().state().raidRecords.values().stream().filter(r -> playerName.equals(r.playerName))
                .map(r -> r.userId).max(java.util.Comparator.comparingInt(id -> Integer.parseInt(id.replaceAll("\\D", ""))))
                .orElseThrow(() -> new AssertionError("no raid record for " + playerName));
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to 10 s for what the API stand-in has stored. */
    public static void awaitTrue(Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; !check.holds(); Thread.sleep(100)) {
            if (System.currentTimeMillis() >= end) fail("timed out waiting for the API stand-in");
        }
    }

    /**
     * Stops the API stand-in (clients see their sockets close and connections refused), runs
     * whileDown, then starts it again on the same ports with everything it stored except the
     * WebSocket tokens, which the clients must mint again.
     */
    public static synchronized void restartApi(Runnable whileDown) throws Exception {
        State state = api().state();
        api.stop();
        try {
            whileDown.run();
        } finally {
            // The state is in place before the ports open, so no reconnect can find it half copied.
            state.wsTokens.clear();
            api = ApiServer.start(SETTINGS, state);
        }
    }

    public GameProcess(String username) throws Exception {
        this(username, Files.createTempDirectory("pridezo-" + username));
    }

    public GameProcess(String username, Path gameDir, String... extraArgs) throws Exception {
        api();
        this.gameDir = gameDir;
        String classPath = "target/classes" + java.io.File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).strip();
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dpridezo.env=LOCAL", "--sun-misc-unsafe-memory-access=allow", "--enable-native-access=ALL-UNNAMED",
                "-cp", classPath, "standin.launch.Launcher", "--username", username, "--gameDir", gameDir.toString()));
        command.addAll(List.of(extraArgs));
        process = new ProcessBuilder(command).redirectError(gameDir.resolve("stderr.log").toFile()).start();
        in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // the game stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (extraArgs.length == 0) expect("[game] ready");
    }

    /** Types one console line. */
    public GameProcess send(String... consoleLines) {
        for (String line : consoleLines) in.println(line);
        return this;
    }

    /** Waits for the next output line containing text, and returns it; fails after 15 s. */
    public String expect(String text) {
        return expect(Pattern.compile(Pattern.quote(text)), 15_000);
    }

    public String expect(Pattern pattern, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            while (true) {
                for (; seen < lines.size(); seen++) {
                    if (pattern.matcher(lines.get(seen)).find()) return lines.get(seen++);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) fail("no line matching " + pattern + " in:\n" + String.join("\n", lines.subList(Math.max(0, lines.size() - 40), lines.size()))
                        + "\nthe game's log ends:\n" + logTail());
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The last lines of the game's stderr, separators left out, to tell why a line never came. */
    private String logTail() {
        try {
            List<String> log = Files.readAllLines(gameDir.resolve("stderr.log")).stream().filter(l -> !l.contains("=====")).toList();
            return String.join("\n", log.subList(Math.max(0, log.size() - 25), log.size()));
        } catch (IOException e) {
            return e.toString();
        }
    }

    /** Waits for the next line containing text, and returns every line up to it, that one included. */
    public List<String> until(String text) {
        int from;
        synchronized (lines) {
            from = seen;
        }
        expect(text);
        synchronized (lines) {
            return new ArrayList<>(lines.subList(from, seen));
        }
    }

    /** Sets options on the mod's config screen (key K) and saves: option, value, option, value... */
    public GameProcess configure(String... optionValues) {
        send("key tap K");
        expect("[screen] opened ConfigScreen");
        for (int i = 0; i < optionValues.length; i += 2) send("config " + optionValues[i] + " " + optionValues[i + 1]);
        send("button Save");
        expect("> button Save");
        return this;
    }

    /** Every line printed from now until the game has handled all lines typed before. */
    public List<String> drain() {
        int from;
        synchronized (lines) {
            from = seen;
        }
        String marker = "wait 0 drain-" + System.nanoTime();
        send(marker);
        expect("> " + marker);
        synchronized (lines) {
            return new ArrayList<>(lines.subList(from, seen));
        }
    }

    /** Joins Wynncraft and links a PrideZo account through the pairing link, as a player does. */
    public GameProcess joinAndPair() {
        send("join play.wynncraft.com", "chat Welcome to Wynncraft!");
        expect("Link your PrideZo account");
        send("link 1");
        expect("Successfully connected to PrideZo!");
        expect("Connected to ping server!");
        return this;
    }

    public int exitCode() throws InterruptedException {
        process.waitFor(30, TimeUnit.SECONDS);
        return process.exitValue();
    }

    @Override
    public void close() throws Exception {
        send("quit");
        if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
