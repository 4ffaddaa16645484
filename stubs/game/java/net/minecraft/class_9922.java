// Stand-in for Minecraft's ObjectAllocator (class_9922), passed to the world render.
package net.minecraft;

public class class_9922 {
}
