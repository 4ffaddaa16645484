// Stand-in for Minecraft's KeyInput (class_11908): a key code, scan code and modifiers.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
