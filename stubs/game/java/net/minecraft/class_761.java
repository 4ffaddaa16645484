// Stand-in for Minecraft's WorldRenderer (class_761): the world pass of a frame, ending with
// Fabric's AFTER_ENTITIES event.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_761 {
    public void method_22710(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera,
                             Matrix4f positionMatrix, Matrix4f basicProjectionMatrix, Matrix4f projectionMatrix,
                             GpuBufferSlice fogBuffer, Vector4f fogColor, boolean renderSky) {
        class_310 client = class_310.method_1551();
        // Draws nothing and ignores its arguments; only AFTER_ENTITIES fires, with a new matrix
        // stack.
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext(client.field_1773, new class_4587()));
    }
}
