// Stand-in for Minecraft's ItemRenderer (class_918): the mod only looks it up.
package net.minecraft;

public class class_918 {
}
