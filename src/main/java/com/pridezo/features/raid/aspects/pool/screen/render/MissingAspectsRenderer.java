package com.pridezo.features.raid.aspects.pool.screen.render;

import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.aspects.pool.logic.AspectPoolModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * The bottom overview of every aspect across all raids that the player doesn't yet
 * own, grouped into non-collapsible rarity sections (mythic → fabled → legendary).
 * Pure rendering: the set comes from {@link AspectPoolModel#missingByRarity()}.
 */
@Environment(EnvType.CLIENT)
public final class MissingAspectsRenderer {
    /** Row pitch (px) for each missing-aspect row. */
    private static final int ROW_H = 26;
    private static final int ICON = 16;
    private static final int COL_GAP = 12;
    /** Whitespace between the "Missing" header and the first group. */
    private static final int HEADER_MARGIN_BOTTOM = 10;

    private final class_327 textRenderer;

    public MissingAspectsRenderer(class_327 textRenderer) {
        this.textRenderer = textRenderer;
    }

    /**
     * Draws the bottom overview at {@code topY}, scrolled by {@code scrollY}, across
     * the given region. Each group lays its aspects two columns wide to keep the
     * overview compact. Maxed aspects render as the rarity-flame icon and are dropped
     * entirely in focus mode.
     * Returns the total content height, accounting for scroll.
     */
    public int render(class_332 ctx, int left, int topY, int width,
                      AspectPoolModel model, boolean detailMode, boolean focusMode, int scrollY,
                      int mouseX, int mouseY, HoverState hover) {
        Map<String, List<WynnAspect>> grouped = model.missingByRarity();
        // Two columns share one gap. Example: width 300 gives colW 144.
        int colW = (width - COL_GAP) / 2;

        int rowH = ROW_H;

        // Scrolling shifts the start point. The returned height adds scrollY back, so it does not
        // depend on scroll.
        int y = topY - scrollY;
        for (String rarity : AspectPoolModel.RARITY_ORDER) {
            // A rarity absent from the map still gets a header, with count 0.
            List<WynnAspect> group = grouped.getOrDefault(rarity, List.of());
            // Drop maxed aspects entirely in focus depth.
            if (focusMode) {
                List<WynnAspect> shown = new ArrayList<>();
                for (WynnAspect aspect : group) if (!AspectIcons.isMaxed(aspect)) shown.add(aspect);
                // The header count uses the filtered list, so it matches the rows actually drawn.
                group = shown;
            }
            int color = PoolColors.rarityColor(rarity);

            // One continuous "Missing Mythics (8)"-style header bar per rarity.
            String header = "Missing " + capitalize(rarity) + "s (" + group.size() + ")";
            ctx.method_25294(left, y, left + width, y + 11, PoolColors.withAlpha(color, 51));
            ctx.method_27535(textRenderer, class_2561.method_43470(header), left + 3, y + 2, color);
            // 21 = the 11px header bar plus 10px of spacing before the first row.
            y += 21;

            for (int i = 0; i < group.size(); i++) {
                WynnAspect aspect = group.get(i);
                // Even indices go in the left column, odd in the right, row i/2. Example: index 5
                // is the right column, third row.
                int col = i % 2;
                int colX = left + col * (colW + COL_GAP);
                int rowY = y + (i / 2) * rowH;
                drawRow(ctx, colX, rowY, colW, aspect, detailMode, mouseX, mouseY, hover);
            }
            // The row count rounds up: 5 aspects take 3 rows and 0 take none. Then 4px of spacing
            // follows the group.
            y += ((group.size() + 1) / 2) * rowH + 4;
        }

        return (y + scrollY) - topY;
    }

    private void drawRow(class_332 ctx, int x, int y, int colW, WynnAspect aspect,
                         boolean detailMode,
                         int mouseX, int mouseY, HoverState hover) {
        // The icon is drawn at full strength (not the faded unowned tint).
        AspectIcons.draw(ctx, x, y, ICON, aspect, true, detailMode);

        // The name gets the column width minus the icon and its 4px gap.
        String name = truncate(aspect.getName(), colW - ICON - 4);
        // Centres the text line on the 16px icon.
        int textY = y + (ICON - textRenderer.field_2000) / 2;
        int nameColor = PoolColors.rarityColor(aspect.getRarity());
        ctx.method_27535(textRenderer, class_2561.method_43470(name), x + ICON + 4, textY, nameColor);

        // Only in detail depth: a subscript-style line telling where the aspect can be found.
        if (detailMode) {
            // Starts 1px below the icon, within the 26px row pitch.
            drawScaled(ctx, aspect.getAspectFoundString(), x + ICON + 4, y + ICON + 1, 0.75f, PoolColors.TEXT_MUTED);
        }

        // The hit box covers the icon and the drawn (possibly truncated) name, over the icon's
        // height only. The found line is not a target.
        int hitW = ICON + 4 + textRenderer.method_1727(name);
        if (mouseX >= x && mouseX < x + hitW && mouseY >= y && mouseY < y + ICON) {
            hover.aspect = aspect;
        }
    }

    private void drawScaled(class_332 ctx, String text, int x, int y, float scale, int color) {
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        ctx.method_27535(textRenderer, class_2561.method_43470(text), 0, 0, color);
        m.popMatrix();
    }

    private String truncate(String text, int maxWidth) {
        if (textRenderer.method_1727(text) <= maxWidth) return text;
        String ellipsis = "…";
        // Room for the ellipsis is taken from maxWidth before the text is cut, so the result still
        // fits.
        return textRenderer.method_27523(text, maxWidth - textRenderer.method_1727(ellipsis)) + ellipsis;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return "";
        // Only the first character changes: "mythic" → "Mythic".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
