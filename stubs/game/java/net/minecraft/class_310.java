// Stand-in for Minecraft's MinecraftClient (class_310): the client singleton and its thread,
// which ticks 20 times a second and runs tasks handed to execute().
package net.minecraft;

import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_1937 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705;
    public final class_315 field_1690 = new class_315();
    public final class_761 field_1769 = new class_761();
    public final class_757 field_1773 = new class_757();
    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_374 toastManager = new class_374();
    private class_642 serverEntry;
    private class_634 networkHandler;
    private final Thread thread;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(Thread thread) {
        instance = this;
        this.thread = thread;
        this.field_1705 = new class_329(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** On the client thread a task runs at once; from any other thread it waits for the thread. */
    public void execute(Runnable task) {
        if (method_18854()) task.run();
        else tasks.add(task);
    }

    public void standin$runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void standin$connect(class_642 serverEntry, class_634 networkHandler) {
        this.serverEntry = serverEntry;
        this.networkHandler = networkHandler;
    }

    public class_1297 method_1560() {
        return field_1724;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public class_918 method_1480() {
        return new class_918();
    }

    /** Opening a screen lets go of every key binding; closing it reads the held keys again. */
    public void method_1507(class_437 screen) {
        if (field_1755 == null && screen == null) return;
        if (field_1755 != null) field_1755.method_25432();
        // Null is stored as is here, even with no world or a dead player, where Minecraft would
        // open the title or death screen instead.
        field_1755 = screen;
        if (screen != null) {
            // Only clears the held state here, so presses counted before the screen opened stay
            // queued, unlike Minecraft, which also zeroes each binding's press count.
            for (class_304 binding : class_304.standin$ALL) binding.standin$release();
            screen.method_25423(this, window.method_4486(), window.method_4502());
            standin.game.Game.out("[screen] opened " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
        } else {
            class_304.method_1424();
            standin.game.Game.out("[screen] closed");
        }
    }
}
