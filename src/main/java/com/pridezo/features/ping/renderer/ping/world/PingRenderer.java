/*
 * Hooks into world rendering after entities to draw a beacon beam for each active ping, tinted
 * with its ping type's color. Each frame it updates the elapsed-time icon, reads the camera
 * position, queues one beam per ping into the client's shared buffer source, and calls
 * method_22993 on that source once after the loop. Any exception during a frame is caught, and
 * only the first one is logged.
 */
package com.pridezo.features.ping.renderer.ping.world;

import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.util.Time;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.Logger;
import com.pridezo.utils.McUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

@Environment(EnvType.CLIENT)
public class PingRenderer {
    /**
     * Set after the first logged failure; later failures are dropped without logging while the
     * class stays loaded.
     */
    private static boolean renderErrorLogged;

    /**
     * Each call adds another registration, so calling it twice would draw every beam twice.
     */
    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register((WorldRenderContext context) -> {
            try {
                class_310 client = McUtils.getClient();
                if (!client.method_18854()) {
                    return;
                }

                Time.updateElapsedTimeIcon();
                class_4184 camera = context.gameRenderer().method_19418();
                class_243 camPos = camera.method_71156();

                class_4587 matrices = context.matrices();
                class_4597.class_4598 bufferSource = client.method_22940().method_23000();

                for (Ping ping : PingManager.getActivePings()) {
                    float offset = 0;
                    class_243 pingPos = ping.getPingTarget().getPosition().method_1031(offset, 0, offset);
                    if (pingPos == null || client.field_1724 == null) continue;

                    // The ping type's hex color is split into the four floats the beam expects.
                    float[] rgba = ColorUtils.hexToRgba(ping.getPingTarget().getPingType().getColor());

                    if (client.field_1724 != null) {
                        BeaconRenderer.renderBeaconBeam(matrices, bufferSource, pingPos, camPos, rgba);
                    }
                }

                bufferSource.method_22993();

            } catch (Exception e) {
                if (!renderErrorLogged) {
                    Logger.error("ping world render failed", e);
                    renderErrorLogged = true;
                }
            }
        });
    }
}
