/*
 * Draggable ping feed that keeps up to three messages, newest first, in a static list shared by
 * every instance. A separate per-instance list of three mock entries is shown while the position
 * editor is active. The constructor resolves the on-screen position from config, converting older
 * position data to anchor and margin form and setting the version to 4. addMessage merges repeats
 * of the newest entry. render prunes expired entries, gives each line a slot by its index, eases
 * it toward that slot, and draws the text right-aligned with the ping icon at the box's right
 * edge.
 */
package com.pridezo.features.ping.renderer.feed.activity;

import com.pridezo.config.ConfigCache;
import com.pridezo.config.ModConfig;
import com.pridezo.config.editor.Draggable;
import com.pridezo.config.editor.PositionEditorScreen;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.McUtils;

import java.util.LinkedList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
public class HudTextQueue extends Draggable {
    /**
     * Static, so every HudTextQueue shares these live messages; mockMessages below belongs to each
     * instance.
     */
    private static final List<HudMessage> messages = new LinkedList<>();
    // Mock feed data for when feed editor is active
    List<HudMessage> mockMessages = new LinkedList<>();
    private static final int MARGIN_TOP = 16;
    private static final int LINE_SPACING = 14;
    private static final int MAX_MESSAGES = 3;
    private static final int MAX_WIDTH = 200;
    private static final int MAX_HEIGHT = 42; // Support 3 lines of text
    /**
     * Also static: the easing delta is the time between render calls, and on the first call it is
     * measured from class load, which HudMessage.update clamps.
     */
    private static long lastUpdateTime = System.currentTimeMillis();

    /**
     * Appends three preview lines that share the prefix and player name and differ only in ping
     * type name and colour; each constructor call adds one set.
     */
    public void setMockMessages() {
        // Create preview ping messages with staggered positioning
        String targetSymbol = "\uD83C\uDFAF"; // 🎯 emoji
        String currentPlayer = McUtils.getPlayer().method_5820();

        // Build mock messages similar to actual ping display
        class_2561 playerText = class_2561.method_43470(currentPlayer + " ").method_27692(class_124.field_1065);

        class_2561 text1 = class_2561.method_43473()
                .method_10852(class_2561.method_43470(targetSymbol + " ").method_27692(class_124.field_1065))
                .method_10852(playerText)
                .method_10852(class_2561.method_43470("pinged ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(PingType.ON_IT.getDisplayName())
                        .method_27694(style -> style
                                .method_27703(class_5251.method_27717(ColorUtils.hexToMinecraftColor(PingType.ON_IT.getColor())))
                                .method_30938(true)
                        ));
        class_2561 text2 = class_2561.method_43473()
                .method_10852(class_2561.method_43470(targetSymbol + " ").method_27692(class_124.field_1065))
                .method_10852(playerText)
                .method_10852(class_2561.method_43470("pinged ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(PingType.ENEMY.getDisplayName())
                        .method_27694(style -> style
                                .method_27703(class_5251.method_27717(ColorUtils.hexToMinecraftColor(PingType.ENEMY.getColor())))
                                .method_30938(true)
                        ));
        class_2561 text3 = class_2561.method_43473()
                .method_10852(class_2561.method_43470(targetSymbol + " ").method_27692(class_124.field_1065))
                .method_10852(playerText)
                .method_10852(class_2561.method_43470("pinged ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(PingType.NEED_HEALING.getDisplayName())
                        .method_27694(style -> style
                                .method_27703(class_5251.method_27717(ColorUtils.hexToMinecraftColor(PingType.NEED_HEALING.getColor())))
                                .method_30938(true)
                        ));

        // A duration of 999999 ms keeps these at full alpha for about 16 minutes after
        // construction; the starting Y values 0, 14 and 28 are overwritten by render's targets.
        mockMessages.add(new HudMessage(text1, 999999, 0.0f, PingType.ON_IT));
        mockMessages.add(new HudMessage(text2, 999999, LINE_SPACING, PingType.ENEMY));
        mockMessages.add(new HudMessage(text3, 999999, LINE_SPACING * 2f, PingType.NEED_HEALING));
    }

    public List<HudMessage> getMessages() {
        return PositionEditorScreen.isHudEditorActive ? mockMessages : messages;
    }

    public HudTextQueue(float percentX, float percentY, float scale) {
        // The superclass gets negative percentages clamped to 0, while the raw values are still
        // checked below to detect that no position is saved.
        super("Ping Feed", Math.max(percentX, 0f), Math.max(percentY, 0f), MAX_WIDTH, MAX_HEIGHT, scale);
        setDefaultPosition(MAX_WIDTH, MAX_HEIGHT, MARGIN_TOP);
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        // Component migration
        class_310 client = McUtils.getClient();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // Version 4 or higher always counts as anchored; version 3 counts only when both margins
        // are non-negative, so version 3 with margin X of -1 takes the legacy path.
        boolean hasAnchors = config.getHudPositionVersion() >= 4 ||
                (config.getHudPositionVersion() >= 3 && config.getPingFeedMarginX() >= 0 && config.getPingFeedMarginY() >= 0);

        // No saved position: take the default spot, derive anchors and percentages from its
        // pixels, and store them in config.
        if (percentX < 0f || percentY < 0f) {
            // Default position
            setUseAnchors(true);
            resetPosition();
            updateAnchorsFromPixels(screenWidth, screenHeight);
            updatePercentFromPixels(screenWidth, screenHeight);
            config.setFeedPosition(this.percentX, this.percentY, getScale());
            config.setPingFeedAnchors(getAnchorX(), getAnchorY(), getMarginX(), getMarginY());
            config.setHudPositionVersion(4);
        } else if (!hasAnchors) {
            // Legacy: infer anchors/margins from pixels once, persist migration result.
            setUseAnchors(false);
            // Legacy data: first place the feed by stored percentages with anchors off, then
            // derive anchors and margins from that pixel position; reversing the order would
            // derive them from an unplaced box.
            updatePositionFromScreen(screenWidth, screenHeight);
            setUseAnchors(true);
            updateAnchorsFromPixels(screenWidth, screenHeight);
            updatePercentFromPixels(screenWidth, screenHeight);
            config.setFeedPosition(this.percentX, this.percentY, getScale());
            config.setPingFeedAnchors(getAnchorX(), getAnchorY(), getMarginX(), getMarginY());
            config.setHudPositionVersion(4);
        } else {
            // Saved anchors and margins are applied directly, and the pixel position is computed
            // from them.
            setUseAnchors(true);
            setAnchors(
                config.getPingFeedAnchorX(),
                config.getPingFeedAnchorY(),
                config.getPingFeedMarginX(),
                config.getPingFeedMarginY());
            updatePositionFromScreen(screenWidth, screenHeight);
            if (config.getHudPositionVersion() < 4) {
                config.setHudPositionVersion(4);
            }
        }
        // The mock list is filled last, after the position is set.
        setMockMessages();
    }

    /**
     * Only the newest entry is compared: equal text and the same type bump its count and restart
     * its timer, so three identical pings show as one line ending in "(×3)".
     */
    public void addMessage(class_2561 text, PingType pingType) {
        if (!messages.isEmpty()) {
            HudMessage lastMessage = messages.getFirst();
            if (lastMessage.originalText.equals(text) && lastMessage.pingType == pingType) {
                lastMessage.incrementRepeatCount();
                lastMessage.refreshDuration();
                return;
            }
        }

        // At the cap of three, the oldest (last) entry is dropped before the new one goes in
        // front.
        if (messages.size() >= MAX_MESSAGES) {
            messages.removeLast();
        }

        // A new entry starts one line spacing above the feed's top, so it slides down into slot 0.
        float initialY = getOffsetY() - LINE_SPACING;
        // pingDuration is in seconds; 5 becomes 5000 ms.
        messages.addFirst(new HudMessage(text, ConfigCache.pingDuration * 1000, initialY, pingType));
    }

    public void render(class_332 drawContext) {
        class_310 client = McUtils.getClient();
        if (!client.method_18854()) {
            return;
        }

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // Box height follows the line count with at least one line: three lines give 3×14+6 = 48,
        // and an empty feed gives 20.
        int lineCount = Math.max(1, getMessages().size());
        width = MAX_WIDTH;
        height = Math.max(14, lineCount * LINE_SPACING + 6);
        // The position is recomputed every frame so that screen resizes and the new height apply
        // before layout.
        updatePositionFromScreen(screenWidth, screenHeight);

        class_327 font = client.field_1772;
        long now = System.currentTimeMillis();
        float deltaTime = (now - lastUpdateTime) / 1000f;
        lastUpdateTime = now;

        // Only real messages are pruned; mock entries stay in their list.
        messages.removeIf(HudMessage::isExpired);

        // Under this scale, screen-space offsets are divided by scaleFactor when drawing, so they
        // land in scaled coordinates.
        float scaleFactor = getRenderScale();
        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(scaleFactor, scaleFactor);
        for (int i = 0; i < getMessages().size(); i++) {
            HudMessage msg = getMessages().get(i);
            // Targets are in screen space, offsetY + i×14×scale; at scale 2 the second line aims
            // at offsetY+28.
            msg.setTargetY(offsetY + (i * LINE_SPACING * scaleFactor));
            msg.update(deltaTime);

            float alpha = msg.getAlpha();
            if (alpha <= 0f) continue;

            // Alpha goes in the top byte over white; alpha 0.5 gives 127, so the colour is
            // 0x7FFFFFFF.
            int color = ((int)(alpha * 255f) << 24) | 0xFFFFFF;
            int y = (int) msg.getCurrentY();

            class_2561 displayText = msg.getDisplayText();
            int textWidth = font.method_27525(displayText);
            int iconSize = 16;
            
            // The text is right-aligned against the box's right edge in scaled space, minus its
            // width and 18 more units that leave room for the 16-unit icon plus a gap.
            int scaledTextX = (int)(offsetX / scaleFactor + width) - textWidth - 18;
            // Convert the screen-space Y into the scaled coordinate space
            int scaledTextY = (int)((y) / scaleFactor + 3);
            drawContext.method_27535(font, displayText, scaledTextX, scaledTextY, color);

            if (msg.pingType != null) {
                int iconX = (int)(offsetX / scaleFactor + width) - iconSize;
                // The icon sits 5 units above the text's Y, at the far right of the box.
                int iconY = scaledTextY - 5;
                drawContext.method_51445(msg.pingType.getIconStack(), iconX, iconY);
            }
        }
        drawContext.method_51448().popMatrix();
    }

    @Override
    public void drawEditorPreview(class_332 context) {
        // Draws the feed, then a translucent white box over its scaled bounds; the scale is
        // floored at 0.1 and each side at 1 pixel, so the box never collapses.
        render(context);
        int scaledWidth = Math.max(1, Math.round(width * Math.max(0.1f, getRenderScale())));
        int scaledHeight = Math.max(1, Math.round(height * Math.max(0.1f, getRenderScale())));
        context.method_25294(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight, 0x40FFFFFF);
    }
}
