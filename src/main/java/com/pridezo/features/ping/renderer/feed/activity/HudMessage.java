/*
 * Holds one feed entry: its text, ping type, a repeat counter shown as a suffix, and a start time
 * that drives a fade-out over the last second of its duration. Its vertical position eases toward
 * a target Y that the owning queue sets each frame.
 */
package com.pridezo.features.ping.renderer.feed.activity;

import com.pridezo.features.ping.models.PingType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
// All data & logic related to a displayed HUD message.
public class HudMessage {
    public final class_2561 originalText;
    public final PingType pingType;
    private int repeatCount = 1;
    private long startTime;
    private final int duration;
    private float currentY;
    private float targetY;

    public HudMessage(class_2561 text, int durationMs, float initialY, PingType pingType) {
        this.originalText = text;
        this.duration = durationMs;
        this.startTime = System.currentTimeMillis();
        this.pingType = pingType;
        this.currentY = initialY;
        this.targetY = initialY;
    }

    public void incrementRepeatCount() { repeatCount++; }

    /**
     * Restarting the timer gives a repeated message full opacity again.
     */
    public void refreshDuration() { this.startTime = System.currentTimeMillis(); }

    public class_2561 getDisplayText() {
        if (repeatCount > 1) {
            return originalText.method_27661().method_27693(" (×" + repeatCount + ")");
        }
        return originalText;
    }

    public void setTargetY(float y) { this.targetY = y; }

    public void update(float deltaTime) {
        float speed = 10.0f;
        // Each call closes deltaTime×10 of the gap to the target, clamped to 1, so a slow frame
        // (0.2 s gives 2.0, clamped to 1) lands exactly on target instead of overshooting.
        currentY += (targetY - currentY) * Math.min(deltaTime * speed, 1.0f);
    }

    public float getCurrentY() { return currentY; }

    /**
     * With a 5000 ms duration, alpha stays 1 until 4000 ms, reaches 0.5 at 4500 ms and is 0 after
     * 5000 ms; a 500 ms duration starts at 0.5.
     */
    public float getAlpha() {
        float age = System.currentTimeMillis() - startTime;
        float fadeDuration = 1000f;

        if (age > duration) return 0f;

        if (age < duration - fadeDuration) {
            return 1f;
        } else {
            float fadeProgress = (age - (duration - fadeDuration)) / fadeDuration;
            return 1f - fadeProgress;
        }
    }

    /**
     * The 0.03 threshold expires a message in about the last 30 ms of its fade rather than waiting
     * for exactly zero.
     */
    public boolean isExpired() { return getAlpha() <= 0.03f; }
}
