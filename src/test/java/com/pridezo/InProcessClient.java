package com.pridezo;

import com.pridezo.config.ModConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import standin.launch.Launcher;

/** The stand-in client in the test JVM, for rules that read the client, the player or the config. */
public final class InProcessClient {
    private InProcessClient() {
    }

    /** The client singleton, made once (McUtils keeps the first), with a temp game dir and the config registered. */
    public static synchronized class_310 client() {
        try {
            if (Launcher.gameDir.equals(Path.of("run").toAbsolutePath())) Launcher.gameDir = Files.createTempDirectory("pridezo-rules");
            if (class_310.method_1551() == null) new class_310(Thread.currentThread());
            try {
                AutoConfig.getConfigHolder(ModConfig.class);
            } catch (IllegalStateException notYet) {
                AutoConfig.register(ModConfig.class, GsonConfigSerializer::new);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return class_310.method_1551();
    }

    /** Puts a player at pos in a new world (null: no player). */
    public static class_746 player(class_243 pos) {
        class_310 client = client();
        if (pos == null) return client.field_1724 = null;
        client.field_1687 = new class_1937();
        client.field_1724 = new class_746(client.field_1687, "Tester", UUID.randomUUID(), new class_634());
        client.field_1724.standin$setPos(pos);
        return client.field_1724;
    }

    /** What the game prints (chat lines, sounds) while the action and the client tasks it queues run. */
    public static List<String> output(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
            client().standin$runTasks();
        } finally {
            System.setOut(original);
        }
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }
}
