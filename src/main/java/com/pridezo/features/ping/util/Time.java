/*
 * Keeps a running count that grows by 20 per elapsed wall-clock second, measured in nanoseconds
 * between calls, so a call 0.5 s after the previous one adds 10.0; nothing advances between calls.
 */
package com.pridezo.features.ping.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Time {
    public static double elapsedTimeIcon = 0.0;
    public static long lastSystemTimeIcon = System.nanoTime();


    public static void updateElapsedTimeIcon() {
        long now = System.nanoTime();


        double deltaSeconds = (now - lastSystemTimeIcon) / 1_000_000_000.0;

        lastSystemTimeIcon = now;

        elapsedTimeIcon += deltaSeconds * 20.0;
    }
}
