// Stand-in for Minecraft's data component (class_9336), hashed by the click packet's hasher.
package net.minecraft;

public record class_9336(String type, Object value) {
}
