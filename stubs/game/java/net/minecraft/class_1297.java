// Stand-in for Minecraft's Entity (class_1297): position, look, box and the flags the mod reads.
package net.minecraft;

/**
 * Rotation and eye position ignore tickProgress, where Minecraft interpolates between the last and
 * current tick. Every entity has eye height 0.5, which players override, and a fixed 0.6 by 1.8
 * box, where Minecraft takes both from the entity's dimensions. method_5805 always reports the
 * entity as alive.
 */
public class class_1297 {
    private final class_1299<?> type;
    protected final class_1937 world;
    private class_243 pos = new class_243(0, 64, 0);
    private float yaw;
    private float pitch;
    private boolean invisible;
    private boolean noGravity;
    protected class_2561 customName;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_73183() {
        return world;
    }

    public class_243 method_73189() {
        return pos;
    }

    public void standin$setPos(class_243 pos) {
        this.pos = pos;
    }

    public void standin$setLook(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void standin$setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void standin$setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void standin$setName(class_2561 name) {
        this.customName = name;
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(pos);
    }

    public float method_61414(float tickProgress) {
        return pitch;
    }

    public float method_61415(float tickProgress) {
        return yaw;
    }

    public double standin$eyeHeight() {
        return 0.5;
    }

    public class_243 method_5836(float tickProgress) {
        return pos.method_1031(0, standin$eyeHeight(), 0);
    }

    public class_243 method_30950(float tickProgress) {
        return method_5836(tickProgress);
    }

    /** The unit look vector from yaw and pitch in degrees, as the game defines them. */
    public class_243 method_5828(float tickProgress) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public class_238 method_5829() {
        return new class_238(pos.field_1352 - 0.3, pos.field_1351, pos.field_1350 - 0.3,
                pos.field_1352 + 0.3, pos.field_1351 + 1.8, pos.field_1350 + 0.3);
    }

    public record class_12001(class_243 method_60933) {
    }

    public class_12001 method_43389() {
        return new class_12001(pos);
    }

    public boolean method_5767() {
        return invisible;
    }

    public boolean method_5732() {
        return true;
    }

    public boolean method_5805() {
        return true;
    }

    public boolean method_5740() {
        return noGravity;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(type.toString());
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public String method_5820() {
        return method_5477().getString();
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        world.method_8396(null, method_24515(), sound, class_3419.field_15256, volume, pitch);
    }
}
