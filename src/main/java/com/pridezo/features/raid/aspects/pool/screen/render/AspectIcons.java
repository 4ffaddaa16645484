package com.pridezo.features.raid.aspects.pool.screen.render;

import com.pridezo.features.raid.aspects.WynnAspect;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Draws raid-pool aspect icons.
 * <ul>
 *   <li>maxed — the per-rarity animated flame strip, with the class emblem drawn over it</li>
 *   <li>owned &amp; not maxed — the class emblem</li>
 *   <li>not owned &amp; not maxed — the SAME emblem, drawn faded</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class AspectIcons {
    private AspectIcons() {}

    // ---- class emblem sheet: 512×512, 32×32 cells ----
    private static final class_2960 GLYPH_SHEET =
            class_2960.method_60655("pridezo", "textures/icons/wynn_class_icons.png");
    private static final int GLYPH_SHEET_SIZE = 512;
    private static final int GLYPH_CELL = 32;
    /**
     * Every class emblem sits in this one row of the sheet; only the u-offset differs per class.
     */
    private static final float GLYPH_V = 192f;

    /** Class emblem u-offset on the glyph sheet; -1 = no emblem. */
    private static float classU(String className) {
        if (className == null) return -1f;
        // Matching ignores case. Offsets step one 32px cell per class: mage at 224 is cell 7 of
        // the row, shaman at 352 is cell 11.
        return switch (className.toLowerCase()) {
            case "mage" -> 224f;
            case "warrior" -> 256f;
            case "assassin" -> 288f;
            case "archer" -> 320f;
            case "shaman" -> 352f;
            default -> -1f; // unknown class; nothing is drawn
        };
    }

    // ---- maxed rarity strip: 100×1000 = ten 100×100 frames stacked vertically ----
    private static final class_2960 ASPECT_MYTHIC =
            class_2960.method_60655("pridezo", "textures/icons/aspect_mythic.png");
    private static final class_2960 ASPECT_FABLED =
            class_2960.method_60655("pridezo", "textures/icons/aspect_fabled.png");
    private static final class_2960 ASPECT_LEGENDARY =
            class_2960.method_60655("pridezo", "textures/icons/aspect_legendary.png");
    private static final int ASPECT_CELL = 100;
    private static final int ASPECT_FRAMES = 10;
    /**
     * One full cycle of the ten frames takes 1.2 s.
     */
    private static final long ASPECT_FRAME_MS = 120; // ~8.3 fps

    private static final float FIRE_SCALE = 2.25f;
    private static final float FIRE_Y_OFFSET = 0.15f;

    // ---- tints ----
    private static final int FULL = 0xFFFFFFFF;
    /** Class icon when the aspect is NOT owned on this map — subtle faded class colour. */
    private static final int UNOWNED = 0x66FFFFFF; // rgb 255 = near-white, low alpha
    /** Maxed icons in detail mode — drawn subtly so the other icons stand out. */
    private static final int DIM = 0x40FFFFFF;     // rgb 255, lower alpha

    /** True when the aspect's count or tier limit reads "max". */
    public static boolean isMaxed(WynnAspect aspect) {
        // Either field reading "max" is enough. A null field simply doesn't count, but the aspect
        // itself must be non-null.
        String count = aspect.getAspectCount();
        String limit = aspect.getTierLimit();
        return (count != null && count.equalsIgnoreCase("max"))
                || (limit != null && limit.equalsIgnoreCase("max"));
    }

    /**
     * Draw a square icon (size×size px) at (x, y). Maxed aspects render as the animated
     * per-rarity flame strip with the class emblem on top; non-maxed aspects keep the class
     * emblem, faded while unowned. In {@code detailMode} maxed icons are drawn subtly tinted.
     * {@code owned} only matters for non-maxed aspects.
     */
    public static void draw(class_332 ctx, int x, int y, int size, WynnAspect aspect,
                            boolean owned, boolean detailMode) {
        // A maxed aspect whose rarity is null or unknown has no strip. It falls through to the
        // plain emblem path below and uses the owned/unowned tint.
        class_2960 strip = isMaxed(aspect) ? aspectStrip(aspect.getRarity()) : null;
        if (strip != null) {
            // Maxed: in detail depth tint flame and emblem SUBTLY (DIM); in list depth draw
            // them full strength.
            int tint = detailMode ? DIM : FULL;
            // The flame is drawn first so the emblem is painted over it.
            drawMaxed(ctx, x, y, size, strip, tint);
            drawGlyph(ctx, x, y, size, aspect, tint);
            return;
        }
        drawGlyph(ctx, x, y, size, aspect, owned ? FULL : UNOWNED);
    }

    /** Draw the class emblem, scaled to a size×size box. */
    private static void drawGlyph(class_332 ctx, int x, int y, int size, WynnAspect aspect, int tint) {
        float u = classU(aspect.getClass_name());
        // Unknown class: return before touching the matrix stack, so nothing needs popping.
        if (u < 0) return;
        // Example: size 16 gives scale 0.5, so the 32px cell fills a 16px box.
        float scale = size / (float) GLYPH_CELL;
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        // Drawn at the origin, so the placement comes only from the translate and scale above. The
        // push and pop must stay paired.
        ctx.method_25291(class_10799.field_56883, GLYPH_SHEET, 0, 0, u, GLYPH_V,
                GLYPH_CELL, GLYPH_CELL, GLYPH_SHEET_SIZE, GLYPH_SHEET_SIZE, tint);
        m.popMatrix();
    }

    /** Animated rarity flame strip, cycling frames top to bottom, enlarged to 2.2× the icon
     *  box, centred on it and nudged down by 0.13 of the box size. */
    private static void drawMaxed(class_332 ctx, int x, int y, int size, class_2960 strip, int tint) {
        // The frame index (0–9) comes from wall-clock time, so all maxed icons animate in step.
        int frame = (int) ((System.currentTimeMillis() / ASPECT_FRAME_MS) % ASPECT_FRAMES);
        float fire = size * 2.2f;                        // enlarged flame
        float s = fire / ASPECT_CELL;                    // strip → fire scale
        float ox = (size - fire) / 2f;                   // center (≤0 when fire > box)
        // Example for size 16: fire 35.2, s 0.352, ox −9.6, oy −9.6 + 2.08 = −7.52.
        float oy = ox + size * 0.13f;                    // center + align height
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x + ox, y + oy);
        m.scale(s, s);
        // v = frame × 100 picks the frame. The full 100×1000 strip size is passed so the UVs map
        // to a single frame.
        ctx.method_25291(class_10799.field_56883, strip, 0, 0, 0,
                frame * (float) ASPECT_CELL, ASPECT_CELL, ASPECT_CELL,
                ASPECT_CELL, ASPECT_CELL * ASPECT_FRAMES, tint);
        m.popMatrix();
    }

    private static class_2960 aspectStrip(String rarity) {
        if (rarity == null) return null;
        // Matching ignores case.
        return switch (rarity.toLowerCase()) {
            case "mythic" -> ASPECT_MYTHIC;
            case "fabled" -> ASPECT_FABLED;
            case "legendary" -> ASPECT_LEGENDARY;
            default -> null;
        };
    }
}
