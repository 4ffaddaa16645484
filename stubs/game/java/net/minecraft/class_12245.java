// Stand-in for Minecraft's render output target (class_12245).
package net.minecraft;

public enum class_12245 {
    field_63976
}
