package com.pridezo.features.raid.aspects.pool.screen;

import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.aspects.pool.data.MythicPoolStore;
import com.pridezo.features.raid.aspects.pool.data.Raids;
import com.pridezo.features.raid.aspects.pool.logic.AspectPoolModel;
import com.pridezo.features.raid.aspects.pool.logic.AspectPoolRefresh;
import com.pridezo.features.raid.aspects.pool.screen.render.GambitBarRenderer;
import com.pridezo.features.raid.aspects.pool.screen.render.HoverState;
import com.pridezo.features.raid.aspects.pool.screen.render.MissingAspectsRenderer;
import com.pridezo.features.raid.aspects.pool.screen.render.PoolColors;
import com.pridezo.features.raid.aspects.pool.screen.render.RaidColumnRenderer;
import com.pridezo.features.raid.aspects.pool.screen.render.TooltipRenderer;
import com.pridezo.keybindings.features.AspectPoolKey;

import java.util.List;
import java.util.Objects;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * The Aspect Pool overview screen.
 *
 * <p>Two presentations of the same model:
 * <ul>
 *   <li><b>Columns</b> (default) — one column per raid, with horizontal
 *       scrolling when the columns don't fit.</li>
 *   <li><b>Missing only</b> — a grid of the still-missing aspects.</li>
 * </ul>
 * Without a linked account the pool is shown without the player's tiers.
 * {@link AspectPoolRefresh} is notified when the overlay opens.
 */
@Environment(EnvType.CLIENT)
public class AspectPoolScreen extends class_437 {

    /** Minimum per-column width. Columns stretch to fill the viewport; below
     *  this width the screen falls back to horizontal scrolling. */
    private static final int MIN_COL_WIDTH = 150;
    private static final int COL_GAP = 10;
    private static final int MARGIN = 12;
    private static final int FOOTER_HEIGHT = 16;
    private static final int GAMBIT_MARGIN_BOTTOM = 18;

    /** Intended column width and designed content scale — the overlay
     *  normally renders at {@link #CONTENT_SCALE}x relative to the Minecraft
     *  GUI scale. */
    private static final int TARGET_COL_WIDTH = 175;
    private static final float CONTENT_SCALE = 3.0f;
    /** Font-legibility floor: content scale never drops below this relative
     *  to the GUI scale, even if that means scrolling horizontally. */
    private static final float MIN_SCREEN_SCALE = 1.6f;

    /** Content is authored in "logical" coordinates and drawn through a
     *  {@code uiScale} matrix transform — see {@code render}. All layout maths
     *  (column widths, {@link #lastContentHeight},
     *  {@link #logicalWidth()}/{@link #logicalHeight()}, {@link #clampScroll})
     *  stays in logical space; incoming mouse coordinates are divided by
     *  {@code uiScale}. */
    private float uiScale = 1f;

    private AspectPoolModel model;
    private final HoverState hover = new HoverState();
    private RaidColumnRenderer columnRenderer;
    private GambitBarRenderer gambitBarRenderer;
    private TooltipRenderer tooltipRenderer;
    private MissingAspectsRenderer missingRenderer;

    private boolean detailMode, showMissing, focusMode;
    private int scrollX, scrollY;
    private int lastContentHeight;
    private int lastViewportHeight;
    /** {@link MythicPoolStore#updatedAt()} the model was built from — checked
     *  each frame so a refreshed pool shows up without reopening the overlay. */
    private String modelPoolStamp;

    /** Hand cursor shown while hovering an aspect. */
    private long handCursor;
    private boolean handCursorActive;

    private int detailChipX, detailChipY, detailChipW;
    private int missingChipX, missingChipY, missingChipW;
    private int focusChipX, focusChipY, focusChipW;
    /** Where the horizontal arrows were last drawn, for the click test. */
    private int arrowMidY;
    private static final int CHIP_H = 12;

    public AspectPoolScreen() {
        super(class_2561.method_43470("Aspect Pool"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        AspectPoolRefresh.onOverlayOpen();
        // The toggles are read from config on every init, so the last chosen view is restored.
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        this.detailMode = config.isAspectPoolDetailMode();
        this.showMissing = config.isAspectPoolShowMissing();
        this.focusMode = config.isAspectPoolFocusMode();
        rebuildModel();
        this.columnRenderer = new RaidColumnRenderer(this.field_22793);
        this.gambitBarRenderer = new GambitBarRenderer(this.field_22793);
        this.tooltipRenderer = new TooltipRenderer(this.field_22793);
        this.missingRenderer = new MissingAspectsRenderer(this.field_22793);
    }

    private void rebuildModel() {
        this.model = new AspectPoolModel();
        this.modelPoolStamp = MythicPoolStore.get().updatedAt();
    }

    private void rebuildModelIfStale() {
        // Objects.equals treats two null stamps as equal, so a pool with no timestamp does not
        // trigger a rebuild every frame.
        if (!Objects.equals(MythicPoolStore.get().updatedAt(), modelPoolStamp)) {
            rebuildModel();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // The renderers repopulate hover during this frame. Clearing it first keeps a tooltip from
        // sticking after the mouse leaves.
        hover.clear();
        rebuildModelIfStale();
        context.method_25294(0, 0, this.field_22789, this.field_22790, PoolColors.BACKDROP);

        computeUiScale();
        int vw = logicalWidth();
        int vh = logicalHeight();
        // Mouse → logical: hit boxes and renderers compare against content
        // drawn in logical coordinates.
        int mx = Math.round(mouseX / uiScale);
        int my = Math.round(mouseY / uiScale);

        // All content below is authored in logical coordinates and scaled by
        // the matrix transform.
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.scale(uiScale, uiScale);
        // The finally block pops the matrix on the early "loading" returns too, so the pushed
        // scale never leaks into later drawing.
        try {
            // Title.
            String title = "Aspect Pool";
            context.method_27535(this.field_22793, class_2561.method_43470(title),
                    vw / 2 - this.field_22793.method_1727(title) / 2, 6, PoolColors.TEXT_PRIMARY);

            if (model == null || model.catalogSize() == 0) {
                String msg = "Loading aspect data\u2026";
                context.method_27535(this.field_22793, class_2561.method_43470(msg),
                        vw / 2 - this.field_22793.method_1727(msg) / 2, vh / 2, PoolColors.TEXT_MUTED);
                drawFooter(context);
                return;
            }

            if (MythicPoolStore.isEmpty()) {
                // Distinguish an in-flight fetch from a failed one so it isn't
                // a silent blank screen.
                boolean failed = MythicPoolStore.status() == MythicPoolStore.Status.ERROR;
                String msg = failed
                        ? "Couldn't load the aspect pool \u2014 reopen to retry (check your connection)"
                        : "Loading aspect pool\u2026";
                context.method_27535(this.field_22793, class_2561.method_43470(msg),
                        vw / 2 - this.field_22793.method_1727(msg) / 2, vh / 2,
                        failed ? PoolColors.ERROR : PoolColors.TEXT_MUTED);
                drawFooter(context);
                return;
            }

            // Chips are drawn only once data is present. Their positions are stored for
            // method_25402, so before that the chip widths are 0 and clicks miss them.
            drawChips(context, mx, my);

            int top = 20;
            // The columns start below the gambit bar, whatever height it reports.
            int gambitH = gambitBarRenderer.render(context, MARGIN, vw - MARGIN, top, mx, my, hover);
            top += gambitH + GAMBIT_MARGIN_BOTTOM;
            int viewportTop = top;
            int viewportBottom = vh - FOOTER_HEIGHT;

            int left = MARGIN;
            int right = vw - MARGIN;

            if (!model.isAuthenticated()) {
                String note = "Not linked \u2014 showing pool without your tiers (/wa pair)";
                context.method_27535(this.field_22793, class_2561.method_43470(note), left, viewportTop - 1, PoolColors.TEXT_DIM);
                // The note pushes the viewport down 10 so that it does not overlap the first row.
                viewportTop += 10;
            }

            // Content is clipped to the viewport so columns/the grid never
            // paint over the title, chips or footer.
            context.method_44379(left, viewportTop, right, viewportBottom);
            if (showMissing) {
                lastContentHeight = missingRenderer.render(context, left, viewportTop, right - left,
                        model, detailMode, focusMode, scrollY, mx, my, hover);
            } else {
                lastContentHeight = renderColumns(context, left, viewportTop, right, mx, my);
            }
            context.method_44380();

            if (!showMissing) {
                drawHorizontalArrows(context, viewportTop, viewportBottom, left, right, mx, my);
            }

            // The scroll is clamped after rendering because content height is only known then.
            // Scroll offsets used this frame were clamped against last frame's height.
            clampScroll(viewportBottom - viewportTop);
            setHandCursor(hover.aspect != null);

            // Tooltip priority is aspect, then gambit, then score. Tooltips are drawn after the
            // scissor is off so they can extend past the viewport.
            if (hover.aspect != null) {
                tooltipRenderer.drawAspectTooltip(context, mx, my, vw, vh, hover.aspect, model);
            } else if (hover.gambitName != null) {
                tooltipRenderer.drawGambitTooltip(context, mx, my, vw, vh, hover.gambitName);
            } else if (hover.scoreRaidKey != null) {
                tooltipRenderer.drawScoreTooltip(context, mx, my, vw, vh);
            }

            drawFooter(context);
        } finally {
            matrices.popMatrix();
        }
    }

    /**
     * Content scale: aims for {@link #CONTENT_SCALE} relative to the GUI
     * scale, shrinks when the content at {@link #TARGET_COL_WIDTH} wouldn't
     * fit the window width, but never goes below {@link #MIN_SCREEN_SCALE}
     * relative to the GUI scale.
     */
    private void computeUiScale() {
        double guiScale = this.field_22787.method_22683().method_4495();
        // field_22789 is in GUI-scaled units. With 4 raids the desired width is 4*175 + 3*10 + 24
        // = 754. At GUI scale 2 the target is 1.5 and the floor is 0.8, so a 480-wide screen (fit
        // 0.64) is raised to 0.8 and scrolls.
        float fitWidthScale = (float) ((double) this.field_22789 / desiredContentWidth());
        float targetScale = (float) (CONTENT_SCALE / guiScale);
        float minScale = (float) (MIN_SCREEN_SCALE / guiScale);
        uiScale = Math.max(minScale, Math.min(fitWidthScale, targetScale));
    }

    /** The content width with every column at {@link #TARGET_COL_WIDTH}. */
    private static int desiredContentWidth() {
        int raids = Raids.keys().size();
        return raids * TARGET_COL_WIDTH + (raids - 1) * COL_GAP + MARGIN * 2;
    }

    private int logicalWidth() { return Math.round(this.field_22789 / uiScale); }
    private int logicalHeight() { return Math.round(this.field_22790 / uiScale); }

    private int renderColumns(class_332 context, int left, int top, int right, int mx, int my) {
        List<String> keys = Raids.keys();
        int colW = columnWidth();
        int maxHeight = 0;
        for (int i = 0; i < keys.size(); i++) {
            // Columns are laid out from scrollX at fixed pitch colW + COL_GAP, and those fully
            // outside the viewport are skipped. Only drawn columns contribute to the returned
            // height, so the vertical scroll range follows the visible columns.
            int colX = left - scrollX + i * (colW + COL_GAP);
            if (colX + colW < left || colX > right) continue; // off-viewport

            int h = columnRenderer.render(context, colX, top, colW, keys.get(i), model,
                    detailMode, focusMode, scrollY, mx, my, hover);
            maxHeight = Math.max(maxHeight, h);
        }
        return maxHeight;
    }

    /** Column width: stretch to fill the viewport, but never below
     *  {@link #MIN_COL_WIDTH} — past that it's horizontal scrolling. */
    private int columnWidth() {
        int n = Raids.keys().size();
        int available = logicalWidth() - MARGIN * 2 - (n - 1) * COL_GAP;
        // Example: a logical width of 700 with 4 raids leaves 700 - 24 - 30 = 646, giving 161 per
        // column. Below 150 the width is pinned and maxScrollX becomes positive.
        return Math.max(MIN_COL_WIDTH, available / n);
    }

    // ── Chrome ──────────────────────────────────────────────────────────────

    private void drawChips(class_332 context, int mx, int my) {
        detailChipW = this.field_22793.method_1727("Details") + 8;
        detailChipX = logicalWidth() - MARGIN - detailChipW;
        detailChipY = 6;
        drawChip(context, detailChipX, detailChipY, detailChipW, "Details", detailMode, mx, my);

        missingChipW = this.field_22793.method_1727("Missing") + 8;
        // Chips are placed right to left with a 6 gap, each anchored to the chip on its right.
        // Changing one label shifts the others.
        missingChipX = detailChipX - 6 - missingChipW;
        missingChipY = 6;
        drawChip(context, missingChipX, missingChipY, missingChipW, "Missing", showMissing, mx, my);

        focusChipW = this.field_22793.method_1727("Focus") + 8;
        focusChipX = missingChipX - 6 - focusChipW;
        focusChipY = 6;
        drawChip(context, focusChipX, focusChipY, focusChipW, "Focus", focusMode, mx, my);
    }

    private void drawChip(class_332 context, int x, int y, int w, String label,
            boolean active, int mx, int my) {
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + CHIP_H;
        // An active chip is solid. An inactive chip is translucent and brightens on hover.
        int bg = active ? PoolColors.PANEL_BORDER : PoolColors.withAlpha(PoolColors.PANEL_BORDER, hover ? 0x88 : 0x44);
        context.method_25294(x, y, x + w, y + CHIP_H, bg);
        int fg = active ? PoolColors.TEXT_PRIMARY : PoolColors.TEXT_MUTED;
        context.method_27535(this.field_22793, class_2561.method_43470(label), x + 4, y + 2, fg);
    }

    private void drawHorizontalArrows(class_332 context, int top, int bottom, int left, int right, int mx, int my) {
        int midY = (top + bottom) / 2;
        arrowMidY = midY;
        if (scrollX > 0) {
            context.method_27535(this.field_22793, class_2561.method_43470("◀"), left - 9, midY, PoolColors.TEXT_PRIMARY);
        }
        if (scrollX < maxScrollX()) {
            context.method_27535(this.field_22793, class_2561.method_43470("▶"), right + 2, midY, PoolColors.TEXT_PRIMARY);
        }
    }

    private void drawFooter(class_332 context) {
        // Show the real bound key so the hint tracks a rebind.
        String open = AspectPoolKey.openBinding().method_16007().getString();
        String hint = open + "/Esc close  •  Tab details  •  M missing  •  F focus  •  scroll / shift-scroll";
        context.method_27535(this.field_22793, class_2561.method_43470(hint),
                logicalWidth() / 2 - this.field_22793.method_1727(hint) / 2, logicalHeight() - FOOTER_HEIGHT + 4, PoolColors.TEXT_DIM);
    }

    // ── Scrolling ─────────────────────────────────────────────────────────────

    private int maxScrollX() {
        // This is the total strip width without a trailing gap, compared against the viewport
        // between the margins.
        int totalW = Raids.keys().size() * (columnWidth() + COL_GAP) - COL_GAP;
        int viewport = logicalWidth() - MARGIN * 2;
        return Math.max(0, totalW - viewport);
    }

    private void clampScroll(int viewportHeight) {
        this.lastViewportHeight = viewportHeight;
        int maxScrollY = Math.max(0, lastContentHeight - viewportHeight);
        if (scrollY > maxScrollY) scrollY = maxScrollY;
        if (scrollY < 0) scrollY = 0;
        if (scrollX > maxScrollX()) scrollX = maxScrollX();
        if (scrollX < 0) scrollX = 0;
    }

    private int maxScrollY() {
        // This uses the viewport height stored by clampScroll during render. Scroll events before
        // the first full frame see 0.
        return Math.max(0, lastContentHeight - lastViewportHeight);
    }

    private void setHandCursor(boolean active) {
        if (active == handCursorActive) return;
        handCursorActive = active;
        long window = this.field_22787.method_22683().method_4490();
        if (active) {
            // The hand cursor is created once and reused. method_25432 destroys it.
            if (handCursor == 0) handCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_HAND_CURSOR);
            GLFW.glfwSetCursor(window, handCursor);
        } else {
            GLFW.glfwSetCursor(window, 0); // 0 restores the system default
        }
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Restore the default cursor and free the hand cursor when the screen closes.
        if (handCursorActive) {
            GLFW.glfwSetCursor(this.field_22787.method_22683().method_4490(), 0);
            handCursorActive = false;
        }
        if (handCursor != 0) {
            GLFW.glfwDestroyCursor(handCursor);
            handCursor = 0;
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Shift + wheel scrolls the columns horizontally.
        boolean shift = GLFW.glfwGetKey(this.field_22787.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(this.field_22787.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        if (shift && !showMissing) {
            // The wheel delta is positive when scrolling up, so it is subtracted to move up or
            // left. One notch moves 24 horizontally or 12 vertically, clamped immediately.
            scrollX -= (int) (verticalAmount * 24);
            scrollX = Math.max(0, Math.min(scrollX, maxScrollX()));
        } else {
            scrollY -= (int) (verticalAmount * 12);
            scrollY = Math.max(0, Math.min(scrollY, maxScrollY()));
        }
        return true;
    }

    // ── Input ───────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Convert to logical units, matching how chips/arrows were laid out.
        double mx = click.comp_4798() / uiScale;
        double my = click.comp_4799() / uiScale;

        if (within(mx, my, detailChipX, detailChipY, detailChipW, CHIP_H)) { toggleDetail(); return true; }
        if (within(mx, my, missingChipX, missingChipY, missingChipW, CHIP_H)) { toggleMissing(); return true; }
        if (within(mx, my, focusChipX, focusChipY, focusChipW, CHIP_H)) { toggleFocus(); return true; }

        // Horizontal scroll arrows (columns mode only).
        int midY = arrowMidY;
        // A left-arrow click moves exactly one column pitch and stops at 0. It is ignored when
        // there is nothing to the left.
        if (!showMissing && within(mx, my, 2, midY - 2, 10, 12) && scrollX > 0) {
            scrollX = Math.max(0, scrollX - (columnWidth() + COL_GAP));
            return true;
        }
        if (!showMissing && within(mx, my, logicalWidth() - MARGIN, midY - 2, 12, 12) && scrollX < maxScrollX()) {
            scrollX = Math.min(maxScrollX(), scrollX + (columnWidth() + COL_GAP));
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // The open key also closes the screen.
        if (AspectPoolKey.openBinding().method_1417(key)) { this.method_25419(); return true; }
        // Layout-aware letters: GLFW_KEY_* assume QWERTY, so on other layouts
        // the physical keys that produce "m"/"f" report a different enum.
        // Resolve the typed glyph via the key name instead. Tab uses its
        // key code and stays layout-independent.
        char glyph = layoutChar(key);
        if (glyph == 'm') { toggleMissing(); return true; }
        if (glyph == 'f') { toggleFocus(); return true; }
        if (key.comp_4795() == GLFW.GLFW_KEY_TAB) { toggleDetail(); return true; }
        return super.method_25404(key);
    }

    /** The lowercase glyph a key produces on the user's layout, or 0 if the
     *  key has no single-character name (so non-printing keys never match). */
    private static char layoutChar(class_11908 key) {
        // With GLFW_KEY_UNKNOWN, glfwGetKeyName resolves the name from the scancode, which
        // reflects the active keyboard layout.
        String name = GLFW.glfwGetKeyName(GLFW.GLFW_KEY_UNKNOWN, key.comp_4796());
        return (name != null && name.length() == 1) ? Character.toLowerCase(name.charAt(0)) : 0;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    private void toggleDetail() { detailMode = !detailMode; persistToggles(); }

    /**
     * Switching view or focus changes content height, so vertical scroll restarts at the top.
     * Detail mode keeps its scroll.
     */
    private void toggleMissing() { showMissing = !showMissing; scrollY = 0; persistToggles(); }

    private void toggleFocus() { focusMode = !focusMode; scrollY = 0; persistToggles(); }

    private void persistToggles() {
        AutoConfig.getConfigHolder(ModConfig.class).getConfig()
                .setAspectPoolToggles(detailMode, showMissing, focusMode);
    }

    private static boolean within(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
