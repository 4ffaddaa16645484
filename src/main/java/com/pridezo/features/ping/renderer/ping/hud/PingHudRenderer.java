/*
 * Hooks the off-screen ping markers into the HUD render callback. Each frame, the active pings
 * reach OffScreenPingRenderer only after every early return is passed: the client check, the
 * offScreenPingEnabled setting, completed mod init, non-null client fields with method_1493 false,
 * and a non-empty list.
 */
package com.pridezo.features.ping.renderer.ping.hud;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.utils.McUtils;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class PingHudRenderer implements HudRenderCallback {

    /**
     * Each call adds another listener instance, so repeated calls draw the markers more than once
     * per frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(new PingHudRenderer());
    }

    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        class_310 client = McUtils.getClient();
        if (!client.method_18854()) return;

        if (!ConfigCache.offScreenPingEnabled)
            return;
        if (!PrideZoInitService.isModInitComplete()) return;
        if (client.field_1724 == null || client.field_1687 == null || client.method_1493()) return;
        List<Ping> activePings = PingManager.getActivePings();
        // With no pings the renderer is not called, so its lastPositions map is not pruned until
        // pings exist again.
        if (activePings.isEmpty()) return;

        OffScreenPingRenderer.renderOffScreenIndicators(drawContext, activePings);
    }
}
