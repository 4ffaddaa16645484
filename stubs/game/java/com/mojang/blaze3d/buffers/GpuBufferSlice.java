// Stand-in for Minecraft's GpuBufferSlice (com.mojang.blaze3d.buffers), passed to the world render.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
}
