package com.pridezo.features.ping.models;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One shown ping. Equality stays identity: pings are map keys while their screen position changes.
 */
@Environment(EnvType.CLIENT)
public class Ping {
    private final PingAuthor pingAuthor;
    private final PingTarget pingTarget;
    /** Creation time in epoch millis; PingManager expires pings by it. */
    private final long timestamp;
    /** Screen position, set each frame by WorldRendererMixin; -1 means not projected. */
    private float x = -1;
    private float y = -1;

    public Ping(PingAuthor pingAuthor, PingTarget pingTarget) {
        this.pingAuthor = pingAuthor;
        this.pingTarget = pingTarget;
        this.timestamp = System.currentTimeMillis();
    }

    public PingAuthor getPingAuthor() {
        return pingAuthor;
    }

    public PingTarget getPingTarget() {
        return pingTarget;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
