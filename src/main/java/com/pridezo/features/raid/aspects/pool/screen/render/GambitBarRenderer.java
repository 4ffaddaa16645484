package com.pridezo.features.raid.aspects.pool.screen.render;

import com.google.gson.JsonObject;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Draws today's updated gambits on the pool screen as one centred bar, coloured per gambit.
 */
@Environment(EnvType.CLIENT)
public final class GambitBarRenderer {
    private static final int GAP = 10;
    private static final int PILL_PAD_X = 8;   // horizontal padding inside the pill
    private static final int PILL_PAD_Y = 4;   // snug above/below the centred text

    private final class_327 textRenderer;

    public GambitBarRenderer(class_327 textRenderer) {
        this.textRenderer = textRenderer;
    }

    /** Renders today's gambits as one row centred in {@code [left, right]} starting at {@code y}
     *  (no wrapping, scaled down to fit). Returns the block height in pixels. */
    public int render(class_332 ctx, int left, int right, int y, int mouseX, int mouseY, HoverState hover) {
        // Index i of labels and colors lines up with index i of this list; the hover target is
        // looked up by the same index.
        List<String> gambits = RaidGambitStore.updatedGambitsList;
        int cx = (left + right) / 2;

        if (gambits == null || gambits.isEmpty()) {
            String none = "No gambits submitted today";
            ctx.method_27535(textRenderer, class_2561.method_43470(none), cx - textRenderer.method_1727(none) / 2,
                    y + PILL_PAD_Y, PoolColors.TEXT_DIM);
            // Fixed block height for the placeholder line; it is not scaled.
            return 14;
        }

        // Build the labels as one centred row.
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int totalW = 0;
        for (String g : gambits) {
            String label = shortLabel(g);
            labels.add(label);
            colors.add(gambitColor(g));
            totalW += textRenderer.method_1727(label) + GAP;
        }
        // There are n labels but only n−1 gaps, so the gap added after the last label is removed.
        // The list is non-empty here.
        totalW -= GAP;

        int pillPad = PILL_PAD_Y;
        int pillH = textRenderer.field_2000 + 2 * pillPad;
        int pillW = totalW + 2 * PILL_PAD_X;
        int maxW = right - left;

        // Fit the whole row into the panel width by scaling the bar (with its content) down —
        // one line, no truncation. Only runs if it's wider than the panel.
        float s = pillW > maxW ? (float) maxW / pillW : 1f;
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        // The origin moves to the bar's top centre, so the scale shrinks the bar around the centre
        // line.
        m.translate(cx, y);
        m.scale(s, s);

        int half = pillW / 2;
        ctx.method_25294(-half, 0, -half + pillW, pillH, PoolColors.withAlpha(PoolColors.PANEL_BORDER, 85)); // translucent pill
        // The mouse is mapped into the scaled local space so the hit tests can use unscaled label
        // coordinates.
        float mx = (mouseX - cx) / s;
        float my = (mouseY - y) / s;
        // Text starts half the text width left of centre. The pill extends PILL_PAD_X further on
        // each side.
        int x = -totalW / 2;
        // Used as the vertical text offset: the text row sits pillPad below the bar top.
        int tx = pillPad;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            int w = textRenderer.method_1727(label);
            ctx.method_27535(textRenderer, class_2561.method_43470(label), x, tx, colors.get(i));
            // The full gambit name is stored, not the short label. A later match overwrites an
            // earlier one.
            if (mx >= x && mx < x + w && my >= 0 && my < pillH) hover.gambitName = gambits.get(i);
            x += w + GAP;
        }

        m.popMatrix();
        return Math.round(pillH * s); // scaled height, for layout below the bar
    }

    /** Strip the trailing " Gambit" / "'s" so "Shiny Random Gambit" reads "Shiny Random"
     *  and "Princess's Gambit" reads "Princess". */
    private static String shortLabel(String g) {
        String s = g;
        if (s.endsWith(" Gambit")) s = s.substring(0, s.length() - " Gambit".length());
        // This runs after the " Gambit" strip, so "Princess's Gambit" loses both. A name ending in
        // "'s" without " Gambit" also loses the "'s".
        if (s.endsWith("'s")) s = s.substring(0, s.length() - 2);
        return s;
    }

    /** The hex colour for a gambit's name from the raid-gambits JSON, falling back to white. */
    private static int gambitColor(String name) {
        JsonObject mapping = RaidGambitStore.raidGambitsJson;
        if (mapping != null && mapping.has(name)) {
            JsonObject obj = mapping.getAsJsonObject(name);
            // A missing, null or unparsable colour falls back to primary text.
            if (obj.has("color") && !obj.get("color").isJsonNull()) {
                try {
                    return ColorUtils.hexToMinecraftColor(obj.get("color").getAsString());
                } catch (Exception ignored) {
                    // fall through to white
                }
            }
        }
        return PoolColors.TEXT_PRIMARY;
    }
}
