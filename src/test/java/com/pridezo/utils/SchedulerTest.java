/*
 * Checks that Scheduler runs its tasks on end-of-client-tick events, and that a task scheduled
 * from inside a running task waits for the next tick.
 */
package com.pridezo.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SchedulerTest {
    private static void tick() {
        // Fires the end-tick event directly; the client argument is null.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(null);
    }

    @Test
    void aTaskMayScheduleAnotherThatRunsFromTheNextTick() {
        Scheduler.init();
        List<String> ran = new ArrayList<>();
        Scheduler.schedule(() -> {
            ran.add("first");
            Scheduler.schedule(() -> ran.add("second"));
        });
        // A delay of 2 makes this task run on the second tick, not the first.
        Scheduler.schedule(() -> ran.add("later"), 2);
        tick();
        assertEquals(List.of("first"), ran);
        tick();
        // On tick two, "later" (queued before any tick) runs before "second" (queued during tick
        // one).
        assertEquals(List.of("first", "later", "second"), ran);
    }
}
