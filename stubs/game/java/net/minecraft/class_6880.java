// Stand-in for Minecraft's RegistryEntry (class_6880): some sound constants come wrapped in one.
package net.minecraft;

public record class_6880<T>(T comp_349) {
}
