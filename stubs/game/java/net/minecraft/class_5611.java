// Stand-in for Minecraft's Vec2f (class_5611).
package net.minecraft;

public record class_5611(float comp_5231, float comp_5232) {
}
