/*
 * Checks how Draggable converts between pixel offsets, shares of the free travel (screen size
 * minus box size) and edge or center anchors, and how mouse drags and overlap resolution move a
 * box. The window is resized to 480 x 270 before each test. Each box is an anonymous Draggable
 * with an empty preview, so only the placement logic runs.
 */
package com.pridezo.config.editor;

import com.pridezo.InProcessClient;

import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** On the stand-in window, 480 x 270 scaled. */
class DraggableTest {
    /**
     * The two events differ only in their third argument, and RIGHT is the one the tests use for
     * scale drags.
     */
    private static final class_11909 LEFT = new class_11909(0, 0, 0), RIGHT = new class_11909(0, 0, 1);

    @BeforeEach
    void window() {
        InProcessClient.client().method_22683().standin$resize(480, 270, 2);
    }

    private static Draggable box(float x, float y, int width, int height, float scale) {
        return new Draggable("box", x, y, width, height, scale) {
            @Override
            public void drawEditorPreview(class_332 context) {
            }
        };
    }

    private static Draggable at(Draggable d, int x, int y) {
        d.offsetX = x;
        d.offsetY = y;
        return d;
    }

    private static void assertAt(Draggable d, int x, int y) {
        assertEquals(x + "," + y, d.offsetX + "," + d.offsetY);
    }

    @Test
    void percentsAreSharesOfTheFreeTravelAndTheScaleIsCappedToTheScreen() {
        // The constructor takes shares over the whole screen, 240 / 480 and 135 / 270, but placing
        // uses the free travel: 0.5 * (480 - 80) = 200 and 0.5 * (270 - 30) = 120.
        Draggable d = box(240, 135, 80, 30, 1f); // pixel positions become shares of the screen
        assertEquals(0.5f, d.percentX);
        assertEquals(0.5f, d.percentY);
        d.updatePositionFromScreen(480, 270);
        assertAt(d, 200, 120);
        // A share above 1 clamps to the full travel of 400.
        d.percentX = 1.5f;
        d.updatePositionFromScreen(480, 270);
        assertAt(d, 400, 120);
        d.percentX = -1f;
        d.updatePositionFromScreen(480, 270);
        assertAt(d, 400, 120);

        d.setDefaultPosition(0, 0, 20);
        d.resetPosition();
        assertAt(d, 400, 20);
        // The share is recomputed over the free travel, 20 / (270 - 30).
        assertEquals(20 / 240f, d.percentY);

        Draggable big = at(box(0, 0, 200, 50, 3f), 100, 100);
        big.updatePercentFromPixels(480, 270);
        // At scale 3 the box would be 600 wide. The asserted 2.4 equals 480 / 200, which leaves it
        // 120 tall with 270 - 120 = 150 of travel on y.
        assertEquals(2.4f, big.getRenderScale(), 1e-6);
        assertEquals(0f, big.percentX); // no travel left on x
        assertEquals(100 / 150f, big.percentY, 1e-6);
    }

    @Test
    void anchorsPlaceFromAnEdgeOrTheCenterAndSnapToTheCenterWithinFivePercent() {
        Draggable d = box(0, 0, 100, 30, 1f);
        d.setUseAnchors(true);
        d.setAnchors(Draggable.ANCHOR_CENTER, Draggable.ANCHOR_END, 30, 10);
        d.updatePositionFromScreen(480, 270);
        // Center anchor: the middle 240 plus margin 30 minus half the width of 100. End anchor:
        // 270 minus height 30 minus margin 10.
        assertAt(d, 240 + 30 - 50, 270 - 30 - 10);
        d.setAnchors(Draggable.ANCHOR_START, Draggable.ANCHOR_START, -5, 500);
        d.updatePositionFromScreen(480, 270);
        // Margins are clamped to keep the box on screen: -5 becomes 0 and 500 becomes 270 - 30 =
        // 240.
        assertAt(d, 0, 240);

        at(d, 214, 20).updateAnchorsFromPixels(480, 270); // center 24 px right of the middle: snaps
        assertEquals(Draggable.ANCHOR_CENTER + " 24 " + Draggable.ANCHOR_START + " 20",
                d.getAnchorX() + " " + d.getMarginX() + " " + d.getAnchorY() + " " + d.getMarginY());
        // Here the center 265 is 25 px from the middle, more than 5 percent of 480 = 24, so it
        // does not snap and takes the end edge: 480 - 215 - 100 = 165 on x and 270 - 200 - 30 = 40
        // on y.
        at(d, 215, 200).updateAnchorsFromPixels(480, 270);
        assertEquals(Draggable.ANCHOR_END + " 165 " + Draggable.ANCHOR_END + " 40",
                d.getAnchorX() + " " + d.getMarginX() + " " + d.getAnchorY() + " " + d.getMarginY());
    }

    @Test
    void leftDragMovesByTheGrabPointWithinTheScreenAndRightDragScalesByHeight() {
        Draggable d = at(box(0, 0, 80, 30, 1f), 100, 100);
        assertFalse(d.mouseClicked(99, 100, LEFT));
        assertTrue(d.mouseClicked(180, 130, LEFT)); // bounds inclusive
        // The grab point (80, 30) inside the box is kept, so the mouse at (280, 150) puts the box
        // at (200, 120), which is 200 / 400 of the x travel. The next drag would give (920, -80),
        // clamped to (400, 0).
        d.mouseDragged(280, 150, LEFT, 480, 270);
        assertAt(d, 200, 120);
        assertEquals(0.5f, d.percentX);
        d.mouseDragged(1000, -50, LEFT, 480, 270);
        assertAt(d, 400, 0);
        d.mouseReleased(LEFT);
        d.mouseDragged(0, 0, LEFT, 480, 270);
        assertAt(d, 400, 0);

        assertTrue(d.mouseClicked(410, 25, RIGHT));
        // Moving up from the grab height 25 to 5 raises the scale. Dragging far down floors it at
        // 0.1, and with anchors on, dragging far up caps it at 5.
        d.mouseDragged(0, 5, RIGHT, 480, 270);
        assertEquals(1.2f, d.scale, 1e-5);
        d.mouseDragged(0, 1000, RIGHT, 480, 270);
        assertEquals(0.1f, d.scale, 1e-6);
        d.setUseAnchors(true);
        d.mouseDragged(0, -2000, RIGHT, 480, 270);
        assertEquals(5f, d.scale);
    }

    @Test
    void anOverlappedBoxMovesDownElseUpElseRightElseLeftByTheOverlap() {
        Draggable a = at(box(0, 0, 100, 50, 1f), 0, 0);
        Draggable b = at(box(0, 0, 100, 50, 1f), 50, 30);
        // The boxes overlap by 50 - 30 = 20 on y, so b moves down to 50.
        Draggable.resolveOverlap(a, b, 480, 270);
        assertAt(b, 50, 50);
        // Moving down would end at 300, past 270, so b moves up to 200 - 50 = 150.
        Draggable.resolveOverlap(at(a, 0, 200), at(b, 50, 220), 480, 270);
        assertAt(b, 50, 150);
        // On a 60-high screen neither down (bottom at 100) nor up (top at -50) fits, so b moves
        // right to a's right edge at 100.
        Draggable.resolveOverlap(at(a, 0, 0), at(b, 50, 10), 480, 60);
        assertAt(b, 100, 10);
        // On a 200-wide screen moving right would end at 300, so b moves left to 100 - 100 = 0.
        Draggable.resolveOverlap(at(a, 100, 0), at(b, 50, 10), 200, 60);
        assertAt(b, 0, 10);
        Draggable.resolveOverlap(at(a, 0, 0), at(b, 100, 0), 480, 270); // edges touching: no overlap
        assertAt(b, 100, 0);
    }
}
