/*
 * Registers a HUD render callback that does nothing until the ping system is enabled, mod init is
 * complete and the server has been joined. It then lazily builds the ping feed queue and the party
 * feed renderer into static fields of OnServerJoinByChat and draws both each frame. The ping feed
 * also needs its own config flag and an available websocket client instance. The party feed is
 * drawn whenever the outer gates pass. Positions and scales are read from ModConfig only when a
 * renderer is created.
 */
package com.pridezo.features.ping.renderer.feed;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ConfigCache;
import com.pridezo.config.ModConfig;
import com.pridezo.events.server.OnServerJoinByChat;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.features.ping.renderer.feed.activity.HudTextQueue;
import com.pridezo.features.ping.renderer.feed.party.PartyFeedRenderer;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

@Environment(EnvType.CLIENT)
public class FeedRenderer {

    public FeedRenderer() {
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (!ConfigCache.pingSystemEnabled ||
                    !PrideZoInitService.isModInitComplete() ||
                    !OnServerJoinByChat.serverJoined) {
                return;
            }

            // Must run before the party feed call below, which uses partyFeedRenderer without a
            // null check.
            ensureRenderersInitialized();

            if (ConfigCache.pingFeedEnabled &&
                    OnServerJoinByChat.hudTextQueue != null &&
                    PingWebSocketClient.instanceAvailable()) {
                OnServerJoinByChat.hudTextQueue.render(drawContext);
            }
            OnServerJoinByChat.partyFeedRenderer.render(drawContext);
        });
    }

    /**
     * Lazy initialization: Creates renderers only when first needed.
     */
    private static void ensureRenderersInitialized() {
        if (OnServerJoinByChat.hudTextQueue != null &&
                OnServerJoinByChat.partyFeedRenderer != null) {
            return;
        }

        // Config is read only when at least one renderer is null, and each null one is built on
        // its own, so the existing one keeps its instance.
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();

        if (OnServerJoinByChat.hudTextQueue == null) {
            OnServerJoinByChat.hudTextQueue = new HudTextQueue(
                    config.getPingFeedX(),
                    config.getPingFeedY(),
                    config.getPingScale()
            );
        }

        if (OnServerJoinByChat.partyFeedRenderer == null) {
            OnServerJoinByChat.partyFeedRenderer = new PartyFeedRenderer(
                    config.getPartyFeedX(),
                    config.getPartyFeedY(),
                    config.getPartyScale()
            );
        }
    }
}
