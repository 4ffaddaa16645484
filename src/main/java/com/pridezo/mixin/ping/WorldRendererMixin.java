/*
 * Projects each active ping's target onto the screen at the start of the injected class_761 method
 * and stores the resulting pixel coordinates on the ping. The handler walks PingManager's active
 * pings, raises each target by 2.4 and passes it to projectToScreen. That method rotates the
 * camera-relative offset into view space, applies the projection matrix, divides by w and scales
 * to the width and height read from the class_1041. A ping whose point is behind the camera, too
 * far outside the view or more than 100 pixels off the window gets (-1, -1) instead. Positions are
 * rewritten on every call, so they follow the current camera.
 */
package com.pridezo.mixin.ping;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.utils.Logger;
import com.pridezo.utils.McUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_5611;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererMixin {

    /**
     * Runs at HEAD, before the rest of the target method's body, using the camera and projection
     * matrix passed to this call.
     */
    @Inject(method = "method_22710", at = @At("HEAD"))
    private void onRenderGuiPre(class_9922 allocator,
                                class_9779 tickCounter,
                                boolean renderBlockOutline,
                                class_4184 camera,
                                Matrix4f positionMatrix,
                                Matrix4f basicProjectionMatrix,
                                Matrix4f projectionMatrix,
                                GpuBufferSlice fogBuffer,
                                Vector4f fogColor,
                                boolean renderSky,
                                CallbackInfo ci) {
        for (Ping ping : PingManager.getActivePings()) {
            // Project the ping position (raised above the target) onto the screen
            class_243 pingPos = ping.getPingTarget().getPosition();
            class_243 cameraPos = camera.method_71156();

            // Only the middle coordinate is raised, so a target at (10, 64, -5) is projected from
            // (10, 66.4, -5).
            float yOffset = 2.4f;
            class_243 adjustedPingPos = new class_243(pingPos.field_1352, pingPos.field_1351 + yOffset, pingPos.field_1350);

            class_5611 screenPos = projectToScreen(
                    adjustedPingPos,
                    cameraPos,
                    McUtils.getClient().method_22683(),
                    camera,
                    projectionMatrix
            );

            // A null projection is recorded as (-1, -1), the marker for a ping with no usable
            // screen position.
            if (screenPos != null) {
                ping.setX(screenPos.comp_5231());
                ping.setY(screenPos.comp_5232());
            } else {
                ping.setX(-1);
                ping.setY(-1);
            }
        }
    }

    @Unique
    private class_5611 projectToScreen(class_243 worldPos, class_243 cameraPos, class_1041 window, class_4184 camera, Matrix4f projectionMatrix) {

        // Builds the view rotation by writing the camera quaternion into the matrix and inverting
        // it, which turns world-aligned offsets into camera axes. Translation is handled
        // separately by subtracting the camera position below.
        Matrix4f modelViewMatrix = new Matrix4f();
        modelViewMatrix.identity();

        // Use the camera's rotation to create a view matrix
        Quaternionf cameraRotation = camera.method_23767();
        cameraRotation.get(modelViewMatrix); // Convert quaternion to matrix
        modelViewMatrix.invert();

        // Subtracting the camera position before the float cast keeps the numbers small, so
        // distant world coordinates lose less precision.
        class_243 relativePos = worldPos.method_1020(cameraPos);
        Vector4f pos = new Vector4f((float) relativePos.field_1352, (float) relativePos.field_1351, (float) relativePos.field_1350, 1.0f);
        pos.mul(modelViewMatrix);
        pos.mul(projectionMatrix);

        // A w at or below 0.16 puts the point behind or almost on the camera plane, where dividing
        // by w would flip or blow up the coordinates, so it is rejected.
        if (pos.w <= 0.16f) {
            Logger.print(pos.w);
            return null;
        }

        float x = pos.x / pos.w;
        float y = pos.y / pos.w;

        // NDC spans -1 to 1, and the 0.1 margin still accepts points just outside the view: x =
        // 1.05 passes, while x = 1.2 returns null.
        float margin = 0.1f;
        if (x < -1 - margin || x > 1 + margin || y < -1 - margin || y > 1 + margin) {
            return null;
        }

        // screen dimensions
        int width = window.method_4486();
        int height = window.method_4502();

        // Convert NDC (Normalized Device Coordinates) to screen space
        float screenX = (x * 0.5f + 0.5f) * width;
        float screenY = (1f - (y * 0.5f + 0.5f)) * height;

        // The 0.1 NDC margin already limits overshoot to 5% of the size. At width 1920 that is 96
        // pixels, so this 100-pixel bound only rejects points on windows wider than 2000 pixels.
        if (screenX < -100 || screenX > width + 100 || screenY < -100 || screenY > height + 100) {
            return null;
        }

        return new class_5611(screenX, screenY);
    }
}
