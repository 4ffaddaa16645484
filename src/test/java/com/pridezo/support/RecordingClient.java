package com.pridezo.support;

import com.pridezo.InProcessClient;
import com.pridezo.utils.McUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The stand-in client in the test JVM (no mixins), with a world and a player "Me" whose chat lines
 * and sent chat commands are recorded, on InProcessClient's client and config. For
 * rules whose outcome reaches chat from other threads (HTTP callbacks): tasks handed to the client
 * thread run when a test reads the records. See also com.pridezo.InProcessClient (stdout capture).
 */
public final class RecordingClient {
    public static final String NAME = "Me";
    public static final UUID ID = UUID.nameUUIDFromBytes(NAME.getBytes());
    private static final List<String> chat = new CopyOnWriteArrayList<>();
    private static final List<String> commands = new CopyOnWriteArrayList<>();

    private RecordingClient() {}

    /** Makes (once) the client and config, puts a fresh recording player in, clears the records. */
    public static synchronized class_746 start() {
        class_310 client = InProcessClient.client();
        class_634 network = new class_634() {
            @Override
            public void method_45730(String command) {
                commands.add(command);
            }
        };
        client.standin$connect(null, network);
        client.field_1687 = new class_1937();
        client.field_1724 = new class_746(client.field_1687, NAME, ID, network) {
            @Override
            public void method_7353(class_2561 message, boolean overlay) {
                StringBuilder line = new StringBuilder(message.getString().replaceAll("§.", ""));
                links(message, line);
                chat.add(line.toString());
            }
        };
        chat.clear();
        commands.clear();
        return client.field_1724;
    }

    /** Appends link targets as the game's console shows them: "  <url: ...>" or "  <run: ...>". */
    private static void links(class_2561 text, StringBuilder line) {
        class_2558 click = text.method_10866().method_10970();
        if (click instanceof class_2558.class_10608 url) line.append("  <url: ").append(url.comp_3506()).append('>');
        if (click instanceof class_2558.class_10609 run) line.append("  <run: ").append(run.comp_3509()).append('>');
        for (class_2561 sibling : text.method_10855()) links(sibling, line);
    }

    /** Runs what other threads handed to the client thread. */
    public static void runTasks() {
        McUtils.getClient().standin$runTasks();
    }

    /** Chat lines shown so far (after running pending client tasks). */
    public static List<String> chat() {
        runTasks();
        return new ArrayList<>(chat);
    }

    public static List<String> commands() {
        runTasks();
        return new ArrayList<>(commands);
    }

    /** Waits up to 10 s for a chat line containing text, running client tasks meanwhile. */
    public static String awaitChat(String text) throws InterruptedException {
        Predicate<String> match = line -> line.contains(text);
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (String line : chat()) if (match.test(line)) return line;
            Thread.sleep(20);
        }
        fail("no chat line containing \"" + text + "\" in " + chat);
        return null;
    }

    /** Waits up to 10 s until the condition holds, running client tasks meanwhile. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            runTasks();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + "; chat: " + chat);
    }

    public static boolean chatContains(String text) {
        return chat().stream().anyMatch(line -> line.contains(text));
    }
}
