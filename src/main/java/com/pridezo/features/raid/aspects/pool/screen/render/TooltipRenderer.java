package com.pridezo.features.raid.aspects.pool.screen.render;

import com.google.gson.JsonObject;
import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.aspects.pool.logic.AspectPoolModel;
import com.pridezo.features.raid.aspects.pool.logic.WeeklyReset;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.utils.ColorUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import org.joml.Matrix3x2fStack;

/**
 * Hover tooltips for the aspect screen: a coloured title, a tier-progression bar,
 * description lines, classification lines and a coloured tag chip, all inside a
 * dark panel with a thin coloured border.
 *
 * <p>{@link #drawAspectTooltip} serves the aspect grid, {@link #drawGambitTooltip}
 * the gambit pool and {@link #drawScoreTooltip} the raid score. Each {@code draw*}
 * wraps its own text and sizes a panel around it.
 */
@Environment(EnvType.CLIENT)
public final class TooltipRenderer {

    private static final int PAD = 5;
    private static final int LINE_GAP = 5;
    private static final int MAX_TEXT_WIDTH = 200;
    private static final int SPACER_H = 8;
    private static final float CHIP_SCALE = 0.85f;

    private final class_327 textRenderer;

    public TooltipRenderer(class_327 textRenderer) {
        this.textRenderer = textRenderer;
    }

    /** One row of a tooltip: a (pre-wrapped) text line, an optional chip background
     *  colour (0 = plain text), vertical space to leave above it, and whether the
     *  row is centred (tier bars) rather than left-aligned. */
    @Environment(EnvType.CLIENT) private record Line(class_5481 text, int chipBg, int spacerBefore, boolean centered) {
        /**
         * Text is null so drawPanel treats this row as pure vertical space.
         */
        static Line spacer() { return new Line(null, 0, SPACER_H, false); }
    }

    /** Adds a plain wrapped line. */
    private void addLine(List<Line> lines, class_2561 text) {
        addWrapped(lines, text, 0, false);
    }

    /** Adds a centred wrapped line (tier progression bars). */
    private void addCentered(List<Line> lines, class_2561 text) {
        addWrapped(lines, text, 0, true);
    }

    /** Adds a wrapped line drawn as a scaled chip in the given colour. */
    private void addChip(List<Line> lines, class_2561 text, int chipBg) {
        addWrapped(lines, text, chipBg, false);
    }

    private void addWrapped(List<Line> lines, class_2561 text, int chipBg, boolean centered) {
        for (class_5481 row : textRenderer.method_1728(text, MAX_TEXT_WIDTH)) {
            lines.add(new Line(row, chipBg, 0, centered));
        }
    }

    /** The aspect tooltip: name, tier bar, description, class req, mythic limit and
     *  rarity chip. */
    public void drawAspectTooltip(class_332 ctx, int mouseX, int mouseY, int screenW, int screenH,
                                  WynnAspect aspect, AspectPoolModel model) {
        List<Line> lines = new ArrayList<>();
        int rarityColor = PoolColors.rarityColor(aspect.getRarity());

        addLine(lines, class_2561.method_43470(aspect.getName()).method_54663(rarityColor));
        lines.add(Line.spacer());

        // Tier-progression bar. Maxed aspects carry an "[MAX]" marker and are centred.
        boolean maxed = aspect.getAspectCount() != null
                && aspect.getAspectCount().equalsIgnoreCase("max");
        if (maxed) {
            addCentered(lines, tierProgressionLine(aspect));
        } else {
            addLine(lines, tierProgressionLine(aspect));
        }

        // The description spacer goes in once, and only if at least one non-blank line exists;
        // blank lines are dropped, so an empty description adds no gap.
        boolean descSpaced = false;
        for (class_2561 desc : model.descriptionLines(aspect)) {
            if (!desc.getString().isBlank()) {
                if (!descSpaced) {
                    lines.add(Line.spacer());
                    descSpaced = true;
                }
                addLine(lines, desc);
            }
        }

        lines.add(Line.spacer());
        addLine(lines, class_2561.method_43470("Class Req: " + titleCase(aspect.getClass_name())).method_54663(PoolColors.TEXT_MUTED));
        if ("mythic".equalsIgnoreCase(aspect.getRarity())) {
            addLine(lines, class_2561.method_43470("Max mythic Aspects: 1/1").method_54663(PoolColors.TEXT_MUTED));
        }

        lines.add(Line.spacer());
        // A null rarity yields the chip text " ASPECT".
        String chip = (aspect.getRarity() == null ? "" : aspect.getRarity().toUpperCase()) + " ASPECT";
        addChip(lines, class_2561.method_43470(chip).method_54663(rarityColor), rarityColor);

        drawPanel(ctx, mouseX, mouseY, screenW, screenH, lines);
    }

    /** The gambit tooltip: name, refresh countdown, optional description. Uses no
     *  rarity chip. */
    public void drawGambitTooltip(class_332 ctx, int mouseX, int mouseY, int screenW, int screenH, String gambitName) {
        List<Line> lines = new ArrayList<>();

        int color = PoolColors.TEXT_PRIMARY;
        String description = null;
        JsonObject catalogue = RaidGambitStore.raidGambitsJson;
        if (catalogue != null && catalogue.has(gambitName)) {
            JsonObject gambit = catalogue.getAsJsonObject(gambitName);
            // A missing or JSON-null colour, or one the converter rejects, leaves the name white.
            if (gambit.has("color") && !gambit.get("color").isJsonNull()) {
                try {
                    color = ColorUtils.hexToMinecraftColor(gambit.get("color").getAsString());
                } catch (Exception ignored) {
                    // leave white
                }
            }
            if (gambit.has("description") && !gambit.get("description").isJsonNull()) {
                description = gambit.get("description").getAsString();
            }
        }

        addLine(lines, class_2561.method_43470(gambitName).method_54663(color));
        String nowIso = Instant.now().toString();
        WeeklyReset.ExpirationStatus daily = WeeklyReset.checkDaily(nowIso, Instant.now());
        addLine(lines, class_2561.method_43470("Refreshes in " + daily.remainingTime()).method_54663(PoolColors.TEXT_DIM));
        if (description != null) {
            addLine(lines, class_2561.method_43470(description).method_54663(PoolColors.TEXT_MUTED));
        }
        drawPanel(ctx, mouseX, mouseY, screenW, screenH, lines);
    }

    /** The score tooltip: a short read-out of how the raid score is computed, so the
     *  panel isn't a bare number. */
    public void drawScoreTooltip(class_332 ctx, int mouseX, int mouseY, int screenW, int screenH) {
        List<Line> lines = new ArrayList<>();
        addLine(lines, class_2561.method_43470("Raid Score").method_54663(PoolColors.TEXT_PRIMARY));
        addLine(lines, class_2561.method_43470("Higher = more worthwhile to run.").method_54663(PoolColors.TEXT_MUTED));
        addLine(lines, class_2561.method_43470("Sums each pool aspect's remaining").method_54663(PoolColors.TEXT_MUTED));
        addLine(lines, class_2561.method_43470("pulls to max × drop chance.").method_54663(PoolColors.TEXT_MUTED));
        drawPanel(ctx, mouseX, mouseY, screenW, screenH, lines);
    }

    // --- tier bar ---

    /** Builds the tier-progression line: the start tier, ten {@code >} chevrons
     *  (green up to the completed fraction of the tier limit), the end tier in the
     *  rarity's colour and finally {@code [count/limit]}. A maxed aspect shows only
     *  its end tier with a {@code [MAX]} marker. */
    private class_5250 tierProgressionLine(WynnAspect aspect) {
        // Matched case-insensitively; a null count is not maxed and later fails to parse, leaving
        // the bar grey.
        boolean maxed = aspect.getAspectCount() != null
                && aspect.getAspectCount().equalsIgnoreCase("max");
        if (maxed) {
            return class_2561.method_43470("Tier " + safeRoman(aspect.getEndTier()) + " [MAX]")
                    .method_54663(PoolColors.rarityColor(aspect.getRarity()));
        }
        class_5250 line = class_2561.method_43470("Tier " + safeRoman(aspect.getStartTier()) + " ").method_54663(PoolColors.TEXT_MUTED);
        int greenCount = 0;
        try {
            int count = Integer.parseInt(aspect.getAspectCount());
            int limit = Integer.parseInt(aspect.getTierLimit());
            // A zero or negative limit, or a negative count, leaves every chevron grey, as does a
            // non-numeric value.
            if (limit > 0 && count >= 0) {
                // Share of the ten chevrons shown green.
                greenCount = Math.max(0, Math.min(10, (int) (((double) count / limit) * 10.0)));
            }
        } catch (NumberFormatException ignored) {
            // all chevrons stay grey
        }
        for (int i = 0; i < 10; i++) {
            line.method_10852(class_2561.method_43470(">").method_54663(i < greenCount ? PoolColors.ARROW_GREEN : PoolColors.TEXT_MUTED));
        }
        line.method_10852(class_2561.method_43470(" Tier " + safeRoman(aspect.getEndTier())).method_54663(PoolColors.rarityColor(aspect.getRarity())));
        // Shows the raw strings, even when they failed to parse above.
        line.method_10852(class_2561.method_43470(" [" + aspect.getAspectCount() + "/" + aspect.getTierLimit() + "]").method_54663(PoolColors.TEXT_MUTED));
        return line;
    }

    // --- panel ---

    private void drawPanel(class_332 ctx, int mouseX, int mouseY, int screenW, int screenH, List<Line> lines) {
        int contentW = 0;
        int textLines = 0;
        int spacerTotal = 0;
        for (Line line : lines) {
            spacerTotal += line.spacerBefore();
            // Spacer rows have no text: they add only height and never widen the panel or count as
            // text rows.
            if (line.text() != null) {
                contentW = Math.max(contentW, textRenderer.method_30880(line.text()));
                textLines++;
            }
        }
        // Rows are already wrapped to MAX_TEXT_WIDTH, so this clamp only guards the width; it also
        // keeps centred offsets non-negative.
        contentW = Math.min(contentW, MAX_TEXT_WIDTH);
        int lineH = textRenderer.field_2000 + LINE_GAP;
        int panelW = contentW + PAD * 2;
        // The last text row gets no trailing gap, so one LINE_GAP is taken back. With a 9-pixel
        // font, lineH is 14; three text rows and one spacer give 3*14 - 5 + 8 + 10 = 55.
        int panelH = textLines * lineH - LINE_GAP + spacerTotal + PAD * 2;

        int x = mouseX + 12;
        int y = mouseY - 8;
        // Flips the panel to the cursor's left only when it would run past the right edge; the
        // 2-pixel clamps below then keep it on screen.
        if (x + panelW > screenW) x = mouseX - 12 - panelW;
        if (x < 2) x = 2;
        // A panel taller than the screen is pinned at y = 2 and still runs off the bottom.
        if (y + panelH > screenH) y = screenH - panelH - 2;
        if (y < 2) y = 2;

        // Fill first, then border: the border rectangles sit inside the panel bounds and must
        // paint over the fill's edges.
        ctx.method_25294(x, y, x + panelW, y + panelH, PoolColors.PANEL_BG);
        drawBorder(ctx, x, y, panelW, panelH, PoolColors.PANEL_BORDER);

        int textY = y + PAD;
        for (Line line : lines) {
            textY += line.spacerBefore();
            if (line.text() == null) continue;
            // A chip colour of 0 means a plain row, so a chip colour of fully transparent black
            // cannot be used.
            if (line.chipBg() != 0) {
                // The scale is pushed and popped around this one draw so later rows keep full
                // size. The chip colour is the draw colour here, and the row still advances a full
                // lineH.
                Matrix3x2fStack m = ctx.method_51448();
                m.pushMatrix();
                m.translate(x + PAD, textY);
                m.scale(CHIP_SCALE, CHIP_SCALE);
                ctx.method_35720(textRenderer, line.text(), 0, 0, line.chipBg());
                m.popMatrix();
            } else {
                int textX = x + PAD;
                if (line.centered()) {
                    // Centre the row on the panel's content width.
                    int lineW = textRenderer.method_30880(line.text());
                    // Centres within contentW, the widest row, not the panel's full inner width.
                    textX += (contentW - lineW) / 2;
                }
                ctx.method_35720(textRenderer, line.text(), textX, textY, PoolColors.TEXT_PRIMARY);
            }
            textY += lineH;
        }
    }

    private void drawBorder(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + 2, color);
        ctx.method_25294(x, y + h - 2, x + w, y + h, color);
        ctx.method_25294(x, y, x + 2, y + h, color);
        ctx.method_25294(x + w - 2, y, x + w, y + h, color);
    }

    private static String titleCase(String s) {
        // Only the first character is upper-cased; the rest is left as is.
        if (s == null || s.isEmpty()) return "";
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Tiers 1 to 6 become numerals, any other number is returned as given, and null (which
     * parseInt rejects) becomes "?".
     */
    private static String safeRoman(String tier) {
        try {
            return switch (Integer.parseInt(tier)) {
                case 1 -> "I";
                case 2 -> "II";
                case 3 -> "III";
                case 4 -> "IV";
                case 5 -> "V";
                case 6 -> "VI";
                default -> tier;
            };
        } catch (NumberFormatException e) {
            return tier == null ? "?" : tier;
        }
    }
}
