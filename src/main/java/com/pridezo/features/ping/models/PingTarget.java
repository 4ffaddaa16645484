/*
 * Holds what a ping points at: a fixed target type plus a position, name and ping kind that can
 * change after creation. Moving the target through setPosition keeps the previous position, so
 * callers can compare the last two positions.
 */
package com.pridezo.features.ping.models;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class PingTarget {
    private final TargetType type;
    private class_243 position;
    private class_243 prevPosition;
    private String name;
    private PingType pingType;

    public PingTarget(TargetType type, class_243 position, PingType pingType, String name) {
        this.pingType = pingType;
        this.type = type;
        this.position = position;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public class_243 getPrevPosition() {
        return prevPosition;
    }

    /**
     * prevPosition stays null until the first call; each call then shifts the old position back,
     * one step deep.
     */
    public void setPosition(class_243 newPos) {
        this.prevPosition = this.position;
        this.position = newPos;
    }

    public PingType getPingType() {
        return pingType;
    }

    public void setPingType(PingType pingType) {
        this.pingType = pingType;
    }

    public TargetType getType() {
        return type;
    }

    public class_243 getPosition() {
        return position;
    }
}
