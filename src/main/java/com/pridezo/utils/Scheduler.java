package com.pridezo.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Runs tasks on the client thread after a delay in client ticks. Nothing counts down until init()
 * registers the tick listener.
 */
@Environment(EnvType.CLIENT)
public class Scheduler {
    private static final List<DelayedTask> tasks = new ArrayList<>();
    private static boolean initialized = false;

    /**
     * Initialize the delayed execution system
     * Should be called once during mod initialization
     */
    public static void init() {
        // The flag stops a second listener from being registered, which would count every task
        // down twice per tick.
        if (!initialized) {
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                // A copy is walked, so a task may schedule another while it runs; the new one
                // counts from the next tick.
                Iterator<DelayedTask> iterator = new ArrayList<>(tasks).iterator();
                while (iterator.hasNext()) {
                    DelayedTask task = iterator.next();
                    // Cancelling only flags a task. It is dropped here on the next tick without
                    // running.
                    if (task.cancelled) {
                        tasks.remove(task);
                        continue;
                    }

                    // A delay of 0 or less runs on the first tick after scheduling, and a delay of
                    // 3 runs on the third.
                    task.ticksRemaining--;
                    if (task.ticksRemaining <= 0) {
                        task.runnable.run();
                        tasks.remove(task);
                    }
                }
            });
            initialized = true;
        }
    }

    /**
     * Execute code after a specified number of ticks
     *
     * @param code Code to execute
     * @param ticks Number of game ticks to wait
     * @return Task ID that can be used to cancel the task
     */
    public static String schedule(Runnable code, int ticks) {
        DelayedTask task = new DelayedTask(ticks, code);
        tasks.add(task);
        return task.id;
    }

    /**
     * Execute code on the next client tick
     */
    public static String schedule(Runnable code) {
        return schedule(code, 1);
    }

    /**
     * Cancel a scheduled task
     *
     * @param taskId The ID returned when scheduling the task
     * @return true if task was found and cancelled
     */
    public static boolean cancelTask(String taskId) {
        // A cancelled task that has not been removed yet still matches and returns true. A task
        // that already ran is gone and returns false.
        for (DelayedTask task : tasks) {
            if (task.id.equals(taskId)) {
                task.cancelled = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Execute code after a specified time delay (in milliseconds)
     * Note: Converts milliseconds to ticks at 20 ticks per second
     *
     * @param milliseconds Time delay in milliseconds
     * @param code Code to execute
     * @return Task ID that can be used to cancel the task
     */
    public static String executeAfterMs(long milliseconds, Runnable code) {
        // Integer division truncates: 125 ms gives 2 ticks, and anything under 50 ms gives 0.
        int ticks = (int)(milliseconds / 50);
        return schedule(code, ticks);
    }

    /**
     * Execute code after a specified time delay (in seconds)
     * Note: Converts seconds to ticks at 20 ticks per second
     *
     * @param seconds Time delay in seconds
     * @param code Code to execute
     * @return Task ID that can be used to cancel the task
     */
    public static String executeAfterSeconds(double seconds, Runnable code) {
        // Fractions of a tick are dropped, so 1.5 s gives 30 ticks.
        int ticks = (int)(seconds * 20);
        return schedule(code, ticks);
    }

    /**
     * Cancel all pending tasks
     */
    public static void cancelAllTasks() {
        for (DelayedTask task : tasks) {
            task.cancelled = true;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class DelayedTask {
        String id;
        int ticksRemaining;
        Runnable runnable;
        boolean cancelled;

        DelayedTask(int ticks, Runnable runnable) {
            this.id = UUID.randomUUID().toString();
            this.ticksRemaining = ticks;
            this.runnable = runnable;
            this.cancelled = false;
        }
    }
}
