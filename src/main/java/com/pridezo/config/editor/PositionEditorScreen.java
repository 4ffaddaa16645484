/*
 * Provides an in-game editor where the ping feed and party feed can be moved and scaled.
 * Initialization collects whichever feed renderers OnServerJoinByChat has created and adds Save,
 * Reset Positions and Reset Scales buttons, and rendering draws each element's preview plus a
 * controls legend. Clicks go to elements from last to first, drags go to any element already
 * dragging or scaling, and releases go to all of them. Saving converts pixel positions to
 * screen-relative values in ModConfig, while closing without saving restores each element's
 * earlier position and scale.
 */
package com.pridezo.config.editor;

import com.pridezo.config.ModConfig;
import com.pridezo.events.server.OnServerJoinByChat;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PositionEditorScreen extends class_437 {
    /**
     * Static so other code can read the editor's state without a reference to the screen; set in
     * method_25426 and cleared at the end of method_25432.
     */
    public static boolean isHudEditorActive = false;
    List<Draggable> elements = new ArrayList<>();

    public PositionEditorScreen() {
        super(class_2561.method_30163("HUD Editor"));
    }

    @Override
    protected void method_25426() {
        isHudEditorActive = true;
        // Clearing first prevents duplicate entries if initialization runs again on the same
        // instance.
        elements.clear();
        // The feeds only exist once the join message was seen on a non-beta server
        if (OnServerJoinByChat.hudTextQueue != null) {
            elements.add(OnServerJoinByChat.hudTextQueue);
        }
        if (OnServerJoinByChat.partyFeedRenderer != null) {
            elements.add(OnServerJoinByChat.partyFeedRenderer);
        }

        // Buttons are 120 wide and stacked 25 apart from y=10; with a width of 400 the centre is
        // 200, so the left edge is 200 - 60 = 140.
        int centerX = this.field_22789 / 2;
        int top = 10;

        this.method_37063(class_4185.method_46430(class_2561.method_30163("Save Positions"),
                        button -> {
                            this.saveToConfig();
                            // Saving happens before the screen is replaced, so the saved flag is
                            // already true when method_25432 runs and the new positions are not
                            // rolled back.
                            class_310.method_1551().method_1507(null);
                        })
                .method_46434(centerX - 60, top, 120, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_30163("Reset Positions"), button -> {
                    for (Draggable d : elements) {
                        // Resets only the live elements; nothing reaches the config until Save is
                        // pressed.
                        d.resetPosition();
                    }
                })
                .method_46434(centerX - 60, top + 25, 120, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_30163("Reset Scales"), button -> {
                    for (Draggable d : elements) {
                        d.setScale(1.0f);
                    }
                })
                .method_46434(centerX - 60, top + 50, 120, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The superclass draws the buttons first, so the previews drawn afterwards appear on top
        // of them.
        super.method_25394(context, mouseX, mouseY, delta);
        for (Draggable d : elements) {
            d.drawEditorPreview(context);
        }

        renderTutorialText(context);
    }

    private void renderTutorialText(class_332 context) {
        // Headings advance 14 px (lineHeight + 2) and indented descriptions 12 px, so from y=10
        // the lines land at 10, 24, 36, 50, 62 and 76.
        int textX = 10;
        int textY = 10;
        int lineHeight = 12;

        context.method_51439(this.field_22793,
                class_2561.method_43470("HUD Editor Controls:").method_27695(new class_124[]{class_124.field_1067, class_124.field_1054}),
                textX, textY, 0xFFFFFF, true);
        textY += lineHeight + 2;

        context.method_51439(this.field_22793,
                class_2561.method_43470("• Left Click + Drag:").method_27692(class_124.field_1075),
                textX, textY, 0xFFFFFF, true);
        textY += lineHeight;
        context.method_51439(this.field_22793,
                class_2561.method_43470("  Move element position"),
                textX + 10, textY, 0xCCCCCC, true);
        textY += lineHeight + 2;

        context.method_51439(this.field_22793,
                class_2561.method_43470("• Right Click + Drag:").method_27692(class_124.field_1060),
                textX, textY, 0xFFFFFF, true);
        textY += lineHeight;
        context.method_51439(this.field_22793,
                class_2561.method_43470("  Drag up/down to scale"),
                textX + 10, textY, 0xCCCCCC, true);
        textY += lineHeight + 2;

        context.method_51439(this.field_22793,
                class_2561.method_43470("• Remember to Save!").method_27692(class_124.field_1065),
                textX, textY, 0xFFFFFF, true);
    }

    /**
     * Set only by saveToConfig; method_25432 reads it to decide whether to undo the edits.
     */
    private boolean saved = false;

    private void saveToConfig() {
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        int screenWidth = this.field_22789;
        int screenHeight = this.field_22790;

        for (Draggable element : elements) {
            // Both conversions take the current screen width and height, turning pixel coordinates
            // into screen-relative values before they are stored.
            element.updatePercentFromPixels(screenWidth, screenHeight);
            element.updateAnchorsFromPixels(screenWidth, screenHeight);
            // Elements are matched to config slots by their name string; an element with any other
            // name is converted but not stored.
            if (element.name.equals("Ping Feed")) {
                config.setFeedPosition(element.percentX, element.percentY, element.scale);
                config.setPingFeedAnchors(element.getAnchorX(), element.getAnchorY(), element.getMarginX(), element.getMarginY());
            } else if (element.name.equals("Party Feed")) {
                config.setPartyFeedPosition(element.percentX, element.percentY, element.scale);
                config.setPartyFeedAnchors(element.getAnchorX(), element.getAnchorY(), element.getMarginX(), element.getMarginY());
            }
        }

        // Writes the fixed value 4 as the HUD position version with the positions, then persists
        // the whole config through AutoConfig.
        config.setHudPositionVersion(4);
        AutoConfig.getConfigHolder(ModConfig.class).save();
        saved = true;
    }

    @Override
    public void method_25432() {
        // Closing by any route other than Save, such as Escape, puts every element back to its
        // previous position and scale.
        if (!saved) {
            for (Draggable d : elements) {
                d.restorePositionAndScale();
            }
        }
        super.method_25432();
        // Cleared only after the superclass close, so the flag stays true for the whole close
        // sequence.
        isHudEditorActive = false;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Walks backwards so the element drawn last, and therefore on top, gets the first chance
        // at the click; the first element that returns true ends the search.
        for (int i = elements.size() - 1; i >= 0; i--) {
            Draggable element = elements.get(i);
            if (element != null && element.mouseClicked(click.comp_4798(), click.comp_4799(), click)) {
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double mouseX, double mouseY) {
        boolean handled = false;
        for (Draggable element : elements) {
            // Every element already in a drag or scale state receives the motion together with the
            // screen size, and the event counts as handled if at least one did.
            if (element != null && (element.isDragging() || element.isScaling())) {
                element.mouseDragged(click.comp_4798(), click.comp_4799(), click, this.field_22789, this.field_22790);
                handled = true;
            }
        }
        return handled || super.method_25403(click, mouseX, mouseY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // The release goes to every element, not only the active one, and is then still passed to
        // the superclass.
        for (Draggable element : elements) {
            if (element != null) {
                element.mouseReleased(click);
            }
        }
        return super.method_25406(click);
    }
}
