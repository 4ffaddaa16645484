package com.pridezo.features.raid.aspects.pool.screen.render;

import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.aspects.pool.data.Raids;
import com.pridezo.features.raid.aspects.pool.logic.AspectPoolModel;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.joml.Matrix3x2fStack;

/**
 * Renders one raid column: a header (title + secondary line), the list of raid
 * pool aspects — including the maxed ones outside focus mode — each on its own line so
 * long names wrap instead of truncating, and a note when the pool has no data yet.
 *
 * <p>Rendering only: the aspect list comes from {@link AspectPoolModel#aspectsForRaid}
 * and ownership from {@link AspectPoolModel#isOwned}.
 */
@Environment(EnvType.CLIENT)
public final class RaidColumnRenderer {
    /** Minimum row pitch (px); rows grow when an aspect name wraps to more lines. */
    public static final int ROW_HEIGHT = 26;
    /** Icon width; the name wraps in the column to the right of it. */
    private static final int ICON = 16;
    /** Gap between wrapped name lines. */
    private static final int NAME_LINE_GAP = 1;
    /** Scaled height of the badge line shown under detail-depth aspect names. */
    private static final int BADGE_H = 8;
    /** Vertical row padding. */
    private static final int ROW_PAD = 2;
    /** Vertical breathing room between stacked rarity section dividers. */
    private static final int RARITY_DIVIDER_MARGIN = 6;
    /** Gap (px) between the secondary-info line and the divider just below it. */
    private static final int HEADER_DIVIDER_TOP_GAP = 3;

    private final class_327 textRenderer;

    public RaidColumnRenderer(class_327 textRenderer) {
        this.textRenderer = textRenderer;
    }

    /**
     * Draws the whole column starting at {@code topY} (scrolled by {@code scrollY}).
     * The full name wraps in the column (no truncation); rows are at least
     * {@link #ROW_HEIGHT} tall and grow for long names.
     * Maxed aspects are hidden in focus mode and their names are dimmed in detail mode.
     * Returns the total content height drawn, so the screen can bound its scroll.
     */
    public int render(class_332 ctx, int x, int topY, int colW, String raidKey,
                      AspectPoolModel model, boolean detailMode, boolean focusMode, int scrollY,
                      int mouseX, int mouseY, HoverState hover) {
        // Scrolling shifts the start point; the returned height adds scrollY back.
        int y = topY - scrollY;

        // Header: name (title-scaled to the column), then the optimal-rank line beneath it
        // (the score part is the hover target tracked as scoreRaidKey).
        String fullName = Raids.fullName(raidKey);
        // The title shrinks to fit colW but is never enlarged.
        drawScaledToWidth(ctx, fullName, x, y, colW, PoolColors.TEXT_PRIMARY);
        // The title always advances a fixed 11px, even when scaled down.
        y += 11;

        // With no rank this line is skipped, but its height is still reserved below.
        AspectPoolModel.RaidScore rank = model.rankFor(raidKey);
        if (rank != null) {
            String rankText = "#" + rank.rank() + " optimal";
            String scorePart = " (" + trimScore(rank.score()) + ")";
            // #1 optimal = gold; others = plain grey.
            int rankColor = rank.rank() == 1 ? 0xFFFFD24A : PoolColors.TEXT_MUTED;
            ctx.method_27535(textRenderer, class_2561.method_43470(rankText), x, y, rankColor);
            // The score starts where the rank text ends so both read as one line. Only the score
            // part is a hover target.
            int sx = x + textRenderer.method_1727(rankText);
            ctx.method_27535(textRenderer, class_2561.method_43470(scorePart), sx, y, PoolColors.TEXT_DIM);
            int scoreW = textRenderer.method_1727(scorePart);
            if (within(mouseX, mouseY, sx, y, scoreW, textRenderer.field_2000)) hover.scoreRaidKey = raidKey;
        }
        y += textRenderer.field_2000;
        // Divider clearly BELOW the optimal-score line (HEADER_DIVIDER_TOP_GAP lower), then
        // re-establish clearance before the first aspect row.
        y += HEADER_DIVIDER_TOP_GAP;
        ctx.method_25294(x, y, x + colW, y + 1, PoolColors.PANEL_BORDER);
        // Clearance below the 1px divider before the first row: ROW_PAD + 5 = 7px.
        y += ROW_PAD + 5;

        List<WynnAspect> aspects = model.aspectsForRaid(raidKey);
        String prevRarity = null;
        for (WynnAspect aspect : aspects) {
            // Focus mode hides maxed aspects; the other modes keep the full pool.
            if (focusMode && AspectIcons.isMaxed(aspect)) continue;
            // A null rarity is treated as "", so it compares without a null check and groups with
            // other nulls.
            String rarity = aspect.getRarity() == null ? "" : aspect.getRarity().toLowerCase();

            // Light-grey divider between rarity sections.
            if (prevRarity != null && !rarity.equals(prevRarity)) {
                y += RARITY_DIVIDER_MARGIN;
                ctx.method_25294(x, y, x + colW, y + 1, PoolColors.withAlpha(PoolColors.TEXT_MUTED, 85));
                // Each divider takes 6 + 1 + 6 = 13px.
                y += 1 + RARITY_DIVIDER_MARGIN;
            }
            prevRarity = rarity;

            y += drawAspectRow(ctx, x, y, colW, aspect, model.isOwned(aspect.getName()),
                    detailMode, mouseX, mouseY, hover);
        }

        // Checks the unfiltered list: in focus mode, a pool of only maxed aspects draws no rows
        // and no note.
        if (aspects.isEmpty()) {
            ctx.method_27535(textRenderer, class_2561.method_43470("No pool data"), x, y, PoolColors.TEXT_DIM);
            y += ROW_HEIGHT;
        }

        return (y + scrollY) - topY;
    }

    /**
     * Draws one aspect row (wrapped, possibly multi-line name), vertically centers the
     * icon with the block, and returns the row height consumed. The name uses the rarity
     * color when owned, the dim gray when missing; the detail-depth badge stays muted either way.
     */
    private int drawAspectRow(class_332 ctx, int x, int y, int colW, WynnAspect aspect, boolean owned,
                              boolean detailMode, int mouseX, int mouseY, HoverState hover) {
        int aspectColor = PoolColors.rarityColor(aspect.getRarity());
        boolean maxed = AspectIcons.isMaxed(aspect);
        // Detail depth adds a badge under every NON-maxed aspect; maxed aspects get none.
        boolean showBadge = detailMode && !maxed;
        // In DETAIL depth a maxed aspect's name is dimmed; otherwise owned names use the
        // rarity colour and missing ones are dimmed.
        int textColor = (detailMode && maxed) ? PoolColors.TEXT_DIM : (owned ? aspectColor : PoolColors.TEXT_DIM);
        int nameX = x + ICON + 4;
        // Kept at least 1 so wrapping always gets a positive width, even in a column narrower than
        // the icon.
        int wrapW = Math.max(1, colW - ICON - 4);
        List<class_5481> lines = textRenderer.method_1728(class_2561.method_43470(aspect.getName()).method_54663(textColor), wrapW);

        int lineHeight = textRenderer.field_2000 + NAME_LINE_GAP;
        // Example with a 9px font: 2 lines give 2 × 10 − 1 = 19px. An empty wrap result still
        // counts as one line.
        int textBlockH = Math.max(1, lines.size()) * lineHeight - NAME_LINE_GAP; // no trailing gap
        int contentH = Math.max(ICON, textBlockH) + (showBadge ? BADGE_H : 0);
        // Rows never shrink below ROW_HEIGHT. Example: 19px of text plus an 8px badge gives
        // contentH 27, so rowH 29.
        int rowH = Math.max(ROW_HEIGHT, contentH + ROW_PAD);
        // Integer division puts any odd leftover pixel below the content.
        int blockTop = y + (rowH - contentH) / 2; // content vertically centered in the row

        // The icon is centred against the name block only, not the badge.
        int iconY = blockTop + (Math.max(ICON, textBlockH) - ICON) / 2;
        AspectIcons.draw(ctx, x, iconY, ICON, aspect, owned, detailMode);

        int cursorY = blockTop + (Math.max(ICON, textBlockH) - textBlockH) / 2;
        int maxLineWidth = 0;
        for (class_5481 line : lines) {
            ctx.method_35720(textRenderer, line, nameX, cursorY, textColor);
            maxLineWidth = Math.max(maxLineWidth, textRenderer.method_30880(line));
            cursorY += lineHeight;
        }

        if (showBadge) { // only in detail depth: the found string when owned, else "Not owned"
            String badge = owned ? aspect.getAspectFoundString() : "Not owned";
            // The badge sits 1px below the icon/name block, in the BADGE_H space reserved in
            // contentH.
            drawScaled(ctx, badge, nameX, blockTop + Math.max(ICON, textBlockH) + 1, 0.75f, PoolColors.TEXT_MUTED);
        }

        // The hit area covers the icon, the gap and the widest name line; the badge is excluded.
        int hitW = nameX - x + maxLineWidth;
        if (within(mouseX, mouseY, x, blockTop, hitW, Math.max(ICON, textBlockH))) {
            hover.aspect = aspect;
        }
        return rowH;
    }

    /** Draws text shrunk (via matrices) to at most {@code maxWidth}, top-left at (x, y). */
    private void drawScaledToWidth(class_332 ctx, String text, int x, int y, int maxWidth, int color) {
        int width = textRenderer.method_1727(text);
        float scale = width > maxWidth ? (float) maxWidth / width : 1f;
        drawScaled(ctx, text, x, y, scale, color);
    }

    /** Draws text at (x, y) uniformly scaled by {@code scale} via matrices (a no-op scale draws 1:1). */
    private void drawScaled(class_332 ctx, String text, int x, int y, float scale, int color) {
        // A scale this close to 1 draws directly and skips the matrix push.
        if (scale >= 0.999f) {
            ctx.method_27535(textRenderer, class_2561.method_43470(text), x, y, color);
            return;
        }
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        ctx.method_27535(textRenderer, class_2561.method_43470(text), 0, 0, color);
        m.popMatrix();
    }

    /** Formats a score to at most 2 decimals; whole scores are shown without decimals. */
    private static String trimScore(double score) {
        // Whole scores print without ".0": 12.0 → "12". Others round to two decimals without
        // padding: 3.14159 → "3.14", 2.5 → "2.5".
        if (score == Math.floor(score)) {
            return String.valueOf((long) score);
        }
        double rounded = Math.round(score * 100.0) / 100.0;
        return String.valueOf(rounded);
    }

    private static boolean within(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Half-open on the right and bottom edges, so two adjacent boxes never both match.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
