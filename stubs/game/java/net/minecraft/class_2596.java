// Stand-in for Minecraft's Packet (class_2596): what the client sends to the server.
package net.minecraft;

public interface class_2596 {
}
