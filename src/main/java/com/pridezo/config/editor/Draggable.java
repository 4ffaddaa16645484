/*
 * Base for HUD elements that the user moves and resizes in an editor screen, with subclasses
 * supplying the preview drawing. Each element keeps a pixel top-left position (offsetX/offsetY)
 * and a screen-independent stored form: either fractions of the free travel (percent mode) or an
 * edge or center anchor with a pixel margin (anchor mode, chosen by useAnchors). Mouse handlers
 * change the pixel position or scale and then rewrite the stored form, while
 * restorePositionAndScale and screen resizes go the other way and rebuild pixels from it. Most
 * conversions first refresh renderScale, the scale capped so the box fits the screen, because
 * every scaled size depends on it.
 */
package com.pridezo.config.editor;

import com.pridezo.config.ModConfig;
import com.pridezo.features.ping.renderer.feed.activity.HudTextQueue;
import com.pridezo.features.ping.renderer.feed.party.PartyFeedRenderer;
import com.pridezo.utils.McUtils;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public abstract class Draggable {
    /**
     * Used by updateAnchorsFromPixels, which also enforces a floor of 4 pixels, so on a 640-wide
     * screen the box center snaps to center anchoring within 32 pixels of the middle.
     */
    private static final float CENTER_SNAP_RATIO = 0.05f; // 5% of screen
    /**
     * Pixel top-left of the box on screen, kept inside [0, screen size minus scaled size] by every
     * path that computes it here.
     */
    public int offsetX;
    public int offsetY;

    protected static final int ANCHOR_START = 0; // left/top
    protected static final int ANCHOR_END = 1; // right/bottom
    protected static final int ANCHOR_CENTER = 2; // center X/Y

    /**
     * Position as a fraction of the free travel (screen size minus scaled size), not of the whole
     * screen; a negative value leaves the element unplaced, so the constructor and percent mode
     * skip positioning.
     */
    public float percentX;
    public float percentY;

    /**
     * In anchor mode marginX/marginY are distances from the anchored edge, or a signed offset of
     * the box center from the screen center when anchored to CENTER.
     */
    private int anchorX = ANCHOR_START;
    private int anchorY = ANCHOR_START;
    private int marginX = 0;
    private int marginY = 0;
    private boolean useAnchors = false;
    /**
     * Negative until updateRenderScale first runs, which makes getRenderScale fall back to the raw
     * scale.
     */
    private float renderScale = -1f;

    public float scale = 1.0f;
    public int width;
    public int height;
    public final String name;

    int MAX_WIDTH;
    int MAX_HEIGHT;
    int MARGIN_TOP;

    protected boolean dragging = false;

    /**
     * Cursor position minus the box top-left at the moment of a left press, so the box keeps the
     * same grab point while dragging.
     */
    protected int dragOffsetX;
    protected int dragOffsetY;
    private boolean scaling = false;
    /**
     * Mouse Y from the previous scaling step; each drag step only applies the change since then.
     */
    private int lastScaleY;

    public abstract void drawEditorPreview(class_332 context);

    /**
     * Percent values above 1 are read as pixels and divided by the screen size, so percentX 200 on
     * a 400-wide screen becomes 0.5.
     */
    public Draggable(String name, float percentX, float percentY, int width, int height, float scale) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.scale = scale;

        class_310 client = McUtils.getClient();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        if (percentX > 1f) {
            percentX /= screenWidth;
        }
        if (percentY > 1f) {
            percentY /= screenHeight;
        }

        this.percentX = percentX;
        this.percentY = percentY;

        if (percentX >= 0f && percentY >= 0f) {
            // Placed within the free travel, as every later recompute does.
            updatePositionFromScreen(screenWidth, screenHeight);
        }
    }

    /**
     * MARGIN_TOP is the top offset resetPosition uses; until this is called it stays 0.
     */
    public void setDefaultPosition(int maxWidth, int maxHeight, int marginTop) {
        this.MAX_WIDTH = maxWidth;
        this.MAX_HEIGHT = maxHeight;
        this.MARGIN_TOP = marginTop;
    }
    //Restores position and scale of draggable items
    public void restorePositionAndScale() {
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig(); // USA ModConfig
        // Check if we should use anchor-based positioning
        boolean useAnchors = (config.getHudPositionVersion() >= 3);
        // The two instanceof checks are independent, so a subclass that is neither HudTextQueue
        // nor PartyFeedRenderer keeps its current scale and position fields and is only recomputed
        // below.
        if (this instanceof HudTextQueue) {
            this.scale = config.getPingScale();
            if (useAnchors) {
                this.setUseAnchors(true);
                this.setAnchors(
                        config.getPingFeedAnchorX(), config.getPingFeedAnchorY(),
                        config.getPingFeedMarginX(), config.getPingFeedMarginY()
                );
            }
            else {
                this.setUseAnchors(false);
                this.percentX = config.getPingFeedX();
                this.percentY = config.getPingFeedY();
            }
        }
        if (this instanceof PartyFeedRenderer) {
            this.scale = config.getPartyScale();
            if (useAnchors) {
                this.setUseAnchors(true);
                this.setAnchors(
                        config.getPartyFeedAnchorX(), config.getPartyFeedAnchorY(),
                        config.getPartyFeedMarginX(), config.getPartyFeedMarginY()
                );
            }
            else {
                this.setUseAnchors(false);
                this.percentX = config.getPartyFeedX();
                this.percentY = config.getPartyFeedY();
            }
        }

        // Pixels are recomputed from whichever stored form was just loaded; without this the
        // offsets would still reflect the previous state.
        class_310 client = McUtils.getClient();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        updatePositionFromScreen(screenWidth, screenHeight);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public int getDragOffsetX() {
        return dragOffsetX;
    }

    public void setDragOffsetX(int dragOffsetX) {
        this.dragOffsetX = dragOffsetX;
    }

    public int getDragOffsetY() {
        return dragOffsetY;
    }

    public void setDragOffsetY(int dragOffsetY) {
        this.dragOffsetY = dragOffsetY;
    }

    /**
     * Places the box at the right edge with its top at MARGIN_TOP, both clamped into the screen,
     * then rewrites the stored form from those pixels. In anchor mode, END and START are set
     * first, but updateAnchorsFromPixels then re-derives them and can turn either into CENTER if
     * the box lands near the middle.
     */
    public void resetPosition() {
        class_310 client = McUtils.getClient();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        updateRenderScale(screenWidth, screenHeight);
        int scaledW = getScaledWidth();
        int scaledH = getScaledHeight();
        this.offsetX = clamp(screenWidth - scaledW, 0, Math.max(0, screenWidth - scaledW));
        this.offsetY = clamp(MARGIN_TOP, 0, Math.max(0, screenHeight - scaledH));
        if (useAnchors) {
            this.anchorX = ANCHOR_END;
            this.anchorY = ANCHOR_START;
            updateAnchorsFromPixels(screenWidth, screenHeight);
        }
        updatePercentFromPixels(screenWidth, screenHeight);
    }

    public String getName() {
        return this.name;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * In anchor mode the anchored edge or center stays fixed and the pixels move. In percent mode
     * the pixels stay and the percent is recomputed against the new free travel.
     */
    public void setScale(float scale) {
        this.scale = scale;
        class_310 client = McUtils.getClient();
        if (client != null && client.method_22683() != null) {
            if (useAnchors) {
                updatePositionFromScreen(client.method_22683().method_4486(), client.method_22683().method_4502());
            } else {
                updatePercentFromPixels(client.method_22683().method_4486(), client.method_22683().method_4502());
            }
        }
    }

    public boolean isScaling() {
        return this.scaling;
    }

    /**
     * Anchor mode example: anchor END, marginX 10, screen 400, scaled width 100 gives offsetX 400
     * - 100 - 10 = 290. Negative margins count as 0 for START and END but not for CENTER.
     */
    public void updatePositionFromScreen(int screenWidth, int screenHeight) {
        updateRenderScale(screenWidth, screenHeight);
        if (useAnchors) {
            int scaledW = getScaledWidth();
            int scaledH = getScaledHeight();
            int maxX = Math.max(0, screenWidth - scaledW);
            int maxY = Math.max(0, screenHeight - scaledH);
            if (anchorX == ANCHOR_CENTER) {
                int cx = screenWidth / 2;
                this.offsetX = clamp(cx + marginX - (scaledW / 2), 0, maxX);
            } else if (anchorX == ANCHOR_START) {
                this.offsetX = clamp(Math.max(0, marginX), 0, maxX);
            } else {
                this.offsetX = clamp(screenWidth - scaledW - Math.max(0, marginX), 0, maxX);
            }

            if (anchorY == ANCHOR_CENTER) {
                int cy = screenHeight / 2;
                this.offsetY = clamp(cy + marginY - (scaledH / 2), 0, maxY);
            } else if (anchorY == ANCHOR_START) {
                this.offsetY = clamp(Math.max(0, marginY), 0, maxY);
            } else {
                this.offsetY = clamp(screenHeight - scaledH - Math.max(0, marginY), 0, maxY);
            }
        } else {
            // A negative stored fraction means no position yet, so the current offsets are left
            // untouched.
            if (percentX < 0f || percentY < 0f) return;
            int scaledW = getScaledWidth();
            int scaledH = getScaledHeight();
            int maxX = Math.max(0, screenWidth - scaledW);
            int maxY = Math.max(0, screenHeight - scaledH);
            // Example: screen 400, scaled width 100, so maxX is 300, and percentX 0.5 gives
            // offsetX 150.
            this.offsetX = Math.round(clampPercent(this.percentX) * maxX);
            this.offsetY = Math.round(clampPercent(this.percentY) * maxY);
        }
    }

    /**
     * Inverse of percent-mode positioning. When the box is as large as the screen, maxX is 0 and
     * the fraction is set to 0 to avoid dividing by zero.
     */
    public void updatePercentFromPixels(int screenWidth, int screenHeight) {
        updateRenderScale(screenWidth, screenHeight);
        if (screenWidth <= 0 || screenHeight <= 0) return;
        int scaledW = getScaledWidth();
        int scaledH = getScaledHeight();
        int maxX = Math.max(0, screenWidth - scaledW);
        int maxY = Math.max(0, screenHeight - scaledH);
        this.percentX = (maxX == 0) ? 0f : clampPercent((float) this.offsetX / maxX);
        this.percentY = (maxY == 0) ? 0f : clampPercent((float) this.offsetY / maxY);
    }

    /**
     * Any button pressed over the box consumes the click, but only button 0 starts a move and only
     * button 1 starts scaling.
     */
    public boolean mouseClicked(double mouseX, double mouseY, class_11909 click) {
        if (this.isMouseOver(mouseX, mouseY)) {
            if (click.method_74245() == 0) { // left
                this.dragging = true;
                this.dragOffsetX = (int) mouseX - offsetX;
                this.dragOffsetY = (int) mouseY - offsetY;
            } else if (click.method_74245() == 1) { //right
                this.scaling = true;
                this.lastScaleY = (int) mouseY;
            }
            return true;
        }
        return false;
    }

    /**
     * The screen size is passed in by the caller, and it is also the bound used for clamping.
     */
    public void mouseDragged(double mouseX, double mouseY, class_11909 click, int screenWidth, int screenHeight) {
        if (this.dragging) {
            int newOffsetX = (int) mouseX - this.dragOffsetX;
            int newOffsetY = (int) mouseY - this.dragOffsetY;

            int scaledW = getScaledWidth();
            int scaledH = getScaledHeight();
            // Clamping uses the scaled size from the last render-scale refresh, so the box cannot
            // be dragged past any screen edge.
            int maxX = Math.max(0, screenWidth - scaledW);
            int maxY = Math.max(0, screenHeight - scaledH);
            this.offsetX = clamp(newOffsetX, 0, maxX);
            this.offsetY = clamp(newOffsetY, 0, maxY);
            if (useAnchors) {
                updateAnchorsFromPixels(screenWidth, screenHeight);
            } else {
                updatePercentFromPixels(screenWidth, screenHeight);
            }
        } else if (this.scaling) {
            // Moving the mouse up enlarges: 10 pixels up adds 0.1 to scale, and the result is kept
            // within 0.1 to 5.0.
            int deltaY = lastScaleY - (int) mouseY;
            float scaleDelta = deltaY * 0.01f;
            this.scale = Math.max(0.1f, Math.min(5.0f, this.scale + scaleDelta));
            this.lastScaleY = (int) mouseY;
            if (useAnchors) {
                updatePositionFromScreen(screenWidth, screenHeight);
            } else {
                updatePercentFromPixels(screenWidth, screenHeight);
            }
        }
    }

    /**
     * Each button clears only its own mode, so releasing the right button does not end a
     * left-button drag.
     */
    public void mouseReleased(class_11909 click) {
        if (click.method_74245() == 0) {
            this.dragging = false;
        }
        if (click.method_74245() == 1) {
            this.scaling = false;
        }
    }

    /**
     * Edges are inclusive, so a click exactly on the right or bottom border still hits.
     */
    protected boolean isMouseOver(double mouseX, double mouseY) {
        int scaledW = getScaledWidth();
        int scaledH = getScaledHeight();
        return mouseX >= offsetX && mouseX <= offsetX + scaledW && mouseY >= offsetY && mouseY <= offsetY + scaledH;
    }

    protected int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Never below 1 pixel, even for zero width, so later divisions and hit boxes stay valid.
     */
    protected int getScaledWidth() {
        return Math.max(1, Math.round(width * Math.max(0.1f, getRenderScale())));
    }

    protected int getScaledHeight() {
        return Math.max(1, Math.round(height * Math.max(0.1f, getRenderScale())));
    }

    /**
     * Caps scale so the whole box fits: width 200, height 50 on a 400x300 screen allows at most
     * min(2, 6) = 2, so a scale of 3 renders at 2. The result is never below 0.1.
     */
    private void updateRenderScale(int screenWidth, int screenHeight) {
        int baseW = Math.max(1, width);
        int baseH = Math.max(1, height);
        float maxScaleToFitScreenX = (float) screenWidth / baseW;
        float maxScaleToFitScreenY = (float) screenHeight / baseH;
        float maxScaleToFitScreen = Math.min(maxScaleToFitScreenX, maxScaleToFitScreenY);
        this.renderScale = Math.max(0.1f, Math.min(scale, maxScaleToFitScreen));
    }

    public float getRenderScale() {
        return renderScale > 0f ? renderScale : scale;
    }

    /**
     * Chooses an anchor per axis from the box center. It uses CENTER within the snap band,
     * otherwise the nearer edge, and stores the gap to that edge. Example: screen 640, scaled
     * width 100, offsetX 280 gives centerX 330, which is within 32 of 320, so the result is CENTER
     * with marginX 10.
     */
    public void updateAnchorsFromPixels(int screenWidth, int screenHeight) {
        updateRenderScale(screenWidth, screenHeight);
        int scaledW = getScaledWidth();
        int scaledH = getScaledHeight();
        int centerX = offsetX + scaledW / 2;
        int centerY = offsetY + scaledH / 2;
        int theoreticalCenterX = screenWidth / 2;
        int theoreticalCenterY = screenHeight / 2;
        int snapWidthSize = Math.max(4, Math.round(screenWidth * CENTER_SNAP_RATIO));
        int snapHeightSize = Math.max(4, Math.round(screenHeight * CENTER_SNAP_RATIO));

        boolean nearX = Math.abs(centerX - theoreticalCenterX) <= snapWidthSize;
        boolean nearY = Math.abs(centerY - theoreticalCenterY) <= snapHeightSize;

        if (nearX) {
            anchorX = ANCHOR_CENTER;
            marginX = centerX - theoreticalCenterX;
        } else if (centerX < theoreticalCenterX) {
            anchorX = ANCHOR_START;
            marginX = Math.max(0, offsetX);
        } else {
            anchorX = ANCHOR_END;
            marginX = Math.max(0, screenWidth - (offsetX + scaledW));
        }

        if (nearY) {
            anchorY = ANCHOR_CENTER;
            marginY = centerY - theoreticalCenterY;
        } else if (centerY < theoreticalCenterY) {
            anchorY = ANCHOR_START;
            marginY = Math.max(0, offsetY);
        } else {
            anchorY = ANCHOR_END;
            marginY = Math.max(0, screenHeight - (offsetY + scaledH));
        }
    }

    /**
     * No range checks here; any anchorX value other than START or CENTER is handled as END by
     * updatePositionFromScreen.
     */
    public void setAnchors(int anchorX, int anchorY, int marginX, int marginY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public int getAnchorX() {
        return anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getMarginY() {
        return marginY;
    }

    public void setUseAnchors(boolean useAnchors) {
        this.useAnchors = useAnchors;
    }

    public boolean isUsingAnchors() {
        return useAnchors;
    }

    /**
     * Writes the stored form that matches the current mode from the current pixels, so a later
     * screen change rebuilds the same placement.
     */
    public void updateStoredPosition(int screenWidth, int screenHeight) {
        if (useAnchors) {
            updateAnchorsFromPixels(screenWidth, screenHeight);
        } else {
            updatePercentFromPixels(screenWidth, screenHeight);
        }
    }

    /**
     * Only other moves. It tries down, up, right, then left, and takes the first direction whose
     * free space covers the needed shift. Example: anchor spans Y 0 to 50, other spans Y 40 to 80
     * on a 300-high screen, so the shift down is 10, space below is 220, and other moves to top
     * 50. If no direction fits, nothing changes.
     */
    public static void resolveOverlap(Draggable anchor, Draggable other, int screenWidth, int screenHeight) {
        if (anchor == null || other == null) return;
        // Sizes come from each element's last computed render scale; this method does not refresh
        // it.
        int aw = anchor.getScaledWidth();
        int ah = anchor.getScaledHeight();
        int ow = other.getScaledWidth();
        int oh = other.getScaledHeight();

        int aLeft = anchor.offsetX;
        int aTop = anchor.offsetY;
        int aRight = aLeft + aw;
        int aBottom = aTop + ah;

        int bLeft = other.offsetX;
        int bTop = other.offsetY;
        int bRight = bLeft + ow;
        int bBottom = bTop + oh;

        // Strict comparisons, so boxes that only touch along an edge are not treated as
        // overlapping.
        boolean overlap = aLeft < bRight && aRight > bLeft && aTop < bBottom && aBottom > bTop;
        if (!overlap) return;

        int maxX = Math.max(0, screenWidth - ow);
        int maxY = Math.max(0, screenHeight - oh);

        int shiftDownNeeded = aBottom - bTop;
        int spaceDown = screenHeight - bBottom;
        if (spaceDown >= shiftDownNeeded) {
            other.offsetY = Math.max(0, Math.min(maxY, other.offsetY + shiftDownNeeded));
            other.updateStoredPosition(screenWidth, screenHeight);
            return;
        }

        int shiftUpNeeded = bBottom - aTop;
        int spaceUp = bTop;
        if (spaceUp >= shiftUpNeeded) {
            other.offsetY = Math.max(0, Math.min(maxY, other.offsetY - shiftUpNeeded));
            other.updateStoredPosition(screenWidth, screenHeight);
            return;
        }

        int shiftRightNeeded = aRight - bLeft;
        int spaceRight = screenWidth - bRight;
        if (spaceRight >= shiftRightNeeded) {
            other.offsetX = Math.max(0, Math.min(maxX, other.offsetX + shiftRightNeeded));
            other.updateStoredPosition(screenWidth, screenHeight);
            return;
        }

        int shiftLeftNeeded = bRight - aLeft;
        int spaceLeft = bLeft;
        if (spaceLeft >= shiftLeftNeeded) {
            other.offsetX = Math.max(0, Math.min(maxX, other.offsetX - shiftLeftNeeded));
            other.updateStoredPosition(screenWidth, screenHeight);
        }
    }

    /**
     * Keeps stored fractions in [0, 1] so a position never lands outside the free travel.
     */
    private float clampPercent(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
