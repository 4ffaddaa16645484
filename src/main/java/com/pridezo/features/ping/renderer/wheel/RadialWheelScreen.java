/*
 * Draws a full-screen radial selector of ping types around the screen centre, and turns a matching
 * key or mouse event for the bound ping key into a ping for the option under the cursor. The
 * constructor builds the options and stores them in a static list that every instance shares. Each
 * render pass records the cursor, recomputes the selected sector from its angle around the centre,
 * then draws a dimming overlay, a cached ring-and-spoke texture, a hover mask for the selection,
 * the labels and icons, and finally the selected name and icon in the middle. Both textures are
 * regenerated pixel by pixel only when their cache keys change.
 */
package com.pridezo.features.ping.renderer.wheel;

import com.pridezo.features.ping.client.PingClient;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public class RadialWheelScreen extends class_437 {
    // Display settings
    private static final int WHEEL_RADIUS = 80;
    /**
     * A cursor closer to the centre than this selects nothing. The ring texture also draws its
     * inner circle at this radius, after scaling it into texture space.
     */
    private static final int INNER_RADIUS = 32;
    private static final float HOVER_FILL_OPACITY = 0.2F;
    /**
     * Builds a white ARGB colour whose alpha is the clamped opacity times 255: 0.2 gives 51, so
     * 0x33FFFFFF. Only the alpha byte is read later, by the hover mask.
     */
    private static final int HOVER_FILL_COLOR = (int) (class_3532.method_15363(HOVER_FILL_OPACITY, 0.0F, 1.0F) * 255.0F) << 24 | 0xFFFFFF;
    private static final int BORDER_COLOR = 0xCCFFFFFF; // Translucent white border
    private static final float HOVER_START_RADIUS_OFFSET = 4.0F;

    // Procedurally generated wheel textures
    private static final int WHEEL_RENDER_RADIUS = WHEEL_RADIUS + 30;
    /**
     * The ring texture is a fixed 256 px square drawn 1:1 on screen. scaleToTex maps screen radii
     * into it at 128/110, so the 32 px inner radius lands about 37.2 px from the texture centre.
     */
    private static final int WHEEL_TEX_SIZE = 256;
    /**
     * Both ids are registered again on every rebuild, and the draw calls find the latest image
     * only through these ids.
     */
    private static final class_2960 WHEEL_RING_TEX_ID = class_2960.method_60655("pridezo", "dynamic/radial_wheel_ring");
    private static final class_2960 WHEEL_HOVER_TEX_ID = class_2960.method_60655("pridezo", "dynamic/radial_wheel_hover_mask");

    /**
     * Key binding whose key or mouse events fire the selected ping.
     */
    private final class_304 pingKeyBind;

    /**
     * Static, so each new instance's constructor replaces the list that every instance and the
     * generated getter see.
     */
    @Getter private static List<WheelOption> wheelOptions = List.of();
    /**
     * -1 means the cursor is inside the inner radius or no render has run yet. Any other value
     * indexes wheelOptions.
     */
    private int selectedOption = -1;
    private double mouseX, mouseY;
    private double centerX, centerY;
    /**
     * Lets a label that keeps failing be logged once per screen instance rather than once per
     * frame.
     */
    private boolean renderErrorLogged = false;

    /**
     * Cache key for the ring texture; -1 forces the first build.
     */
    private int cachedTextureOptionCount = -1;
    private int cachedTextureWidth = -1;
    private int cachedTextureHeight = -1;
    
    private int cachedHoverTextureOptionCount = -1;
    private int cachedHoverTextureWidth = -1;
    private int cachedHoverTextureHeight = -1;
    /**
     * Starts at Integer.MIN_VALUE so that no valid index matches it before the first build.
     */
    private int cachedHoverTextureSelectedOption = Integer.MIN_VALUE;
    
    /**
     * Rebuilds the shared option list each time a wheel screen is created.
     */
    public RadialWheelScreen(class_304 pingKeyBind) {
        super(class_2561.method_43470("Radial Wheel"));
        this.pingKeyBind = pingKeyBind;
        wheelOptions = createDefaultOptions();
    }
    
    /**
     * Keeps PingType declaration order, which fixes the sector order. Index 0 is centred on angle
     * 0 (pointing right), and later indices go clockwise on screen because y grows downward.
     */
    private List<WheelOption> createDefaultOptions() {
        List<WheelOption> opts = new ArrayList<>();

        Arrays.stream(PingType.values())
            .forEach(type -> {
                if (type != PingType.HERE) {
                    opts.add(new WheelOption(
                        type.getDisplayName(), 
                        ColorUtils.hexToMinecraftColor(type.getColor()), 
                        type
                    ));
                }
            });

        return opts;
    }

    
    /**
     * The centre is captured here, not each frame. Selection, labels, icons and both textures all
     * use this value, while the centred text block in render recomputes integer centres on its
     * own.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        
        centerX = this.field_22789 / 2.0;
        centerY = this.field_22790 / 2.0;
    }
    
    @Override
    public void method_25393() {
        super.method_25393();
        // Release all key states every tick while the wheel is open
        class_304.method_1424();
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The cursor is stored before updateSelectedOption reads it, so the selection matches this
        // frame's pointer.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        
        updateSelectedOption();
        
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x80000000);
        
        // The ring must exist before renderWheel draws it. This call does nothing when the cache
        // key is unchanged.
        ensureWheelTextures();
        renderWheel(context);
        
        // The bounds check skips the centre block while nothing is selected.
        if (selectedOption >= 0 && selectedOption < wheelOptions.size()) {
            WheelOption option = wheelOptions.get(selectedOption);
            class_2561 optionText = class_2561.method_43470(option.name);

            int centerX = this.field_22789 / 2;
            int centerY = this.field_22790 / 2;
            float centerIconScale = 1.4f;
            int iconSize = (int) (16 * centerIconScale);
            float textScale = 0.8f;
            int rawTextWidth = this.field_22793.method_27525(optionText);
            int scaledTextWidth = (int) (rawTextWidth * textScale);
            int textHeight = (int) (this.field_22793.field_2000 * textScale);
            int spacing = 4;
            
            // Text and icon form one block centred vertically on the screen. If the font height is
            // 9, textHeight is 7 and iconSize is 22, so totalHeight is 33 and startY is centerY -
            // 16.
            int totalHeight = textHeight + spacing + iconSize;
            int startY = centerY - (totalHeight / 2);

            // Scaling after the translate keeps the text's left edge at the translated point.
            // Drawing at 0,0 then centres the scaled width horizontally.
            Matrix3x2fStack matrices = context.method_51448();
            matrices.pushMatrix();
            // translate to left corner of text ish
            matrices.translate(centerX - scaledTextWidth / 2.0f, startY);
            matrices.scale(textScale, textScale);
            context.method_27535(this.field_22793, optionText, 0, 0, 0xFFFFFFFF);
            matrices.popMatrix();
            
            float iconX = centerX - (iconSize / 2.0f);
            float iconY = startY + textHeight + spacing;
            matrices = context.method_51448();
            matrices.pushMatrix();
            
            matrices.translate(iconX, iconY);
            matrices.scale(centerIconScale, centerIconScale);
            
            context.method_51445(option.pingType.getIconStack(), 0, 0);
            matrices.popMatrix();
        }
    }
    
    /**
     * Measures the angle from the centre, shifted into 0..2π, then adds half a sector so the
     * sector boundaries fall on whole multiples. With 4 options the sector is π/2. A cursor
     * straight below gives π/2, shifted to 3π/4, which is index 1. A cursor at 1.9π shifts to
     * 2.15π, wraps to 0.15π and gives index 0.
     */
    private void updateSelectedOption() {
        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        
        if (distance < INNER_RADIUS) {
            selectedOption = -1;
            return;
        }
        
        double angle = Math.atan2(dy, dx);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        
        // Shift by half a sector so each option is centred on its own angle
        double sectorSize = (2 * Math.PI) / wheelOptions.size();
        double adjustedAngle = angle + (sectorSize / 2.0);
        if (adjustedAngle >= 2 * Math.PI) {
            adjustedAngle -= 2 * Math.PI;
        }
        
        selectedOption = (int) (adjustedAngle / sectorSize);
        // Keeps the index within 0..size-1 even if the floating-point division lands exactly on
        // the option count.
        selectedOption = class_3532.method_15340(selectedOption, 0, wheelOptions.size() - 1);
    }
    
    private void renderWheel(class_332 context) {
        renderWheelTextures(context);
        // Selected sector fill is drawn before the labels and icons
        renderSelectedSectorFill(context);
        
        // Each label is drawn inside its own try, so one failure does not stop the rest. Only the
        // first failure is logged.
        for (int i = 0; i < wheelOptions.size(); i++) {
            try {
                renderSector(context, i, i == selectedOption);
            } catch (Exception e) {
                if (!renderErrorLogged) {
                    Logger.error("radial wheel sector render failed", e);
                    renderErrorLogged = true;
                }
            }
        }

        // Icons are drawn last so they sit on top of the labels.
        renderWheelIcons(context);
    }
    
    /**
     * Places the label on the sector's centre angle, index * sectorSize, at radius 80 - 24 + 30 =
     * 86 px. That is outside the 54 px circle where renderWheelIcons puts the icons.
     */
    private void renderSector(class_332 context, int index, boolean selected) {
        WheelOption option = wheelOptions.get(index);
        
        double sectorSize = (2 * Math.PI) / wheelOptions.size();
        double startAngle = (index * sectorSize) - (sectorSize / 2.0);

        double iconRadialOffset = 0.0;
        double iconAngle = startAngle + sectorSize / 2;
        double iconRadius = WHEEL_RADIUS - 24 + iconRadialOffset;
        
        double textRadialOffset = 30;
        double textRadius = iconRadius + textRadialOffset;
        double textX = Math.cos(iconAngle) * textRadius;
        double textY = Math.sin(iconAngle) * textRadius;
        
        // Label sits further out than the icon on the same angle
        String str = option.name;
        int textWidth = this.field_22793.method_1727(str);
        // Subtracting half the string width and half the font height from the rounded point
        // centres the label on it.
        context.method_27535(
            this.field_22793, 
            class_2561.method_43470(str), 
            (int) Math.round(centerX + textX) - textWidth / 2, 
            (int) Math.round(centerY + textY) - this.field_22793.field_2000 / 2, 
            0xFFFFFFFF
        );
    }

    /**
     * Each icon sits at radius 80 - 24 - 2 = 54 px on its sector's centre angle. The 16 px item is
     * scaled by 1.16 to 18.56 px, so its top-left corner is moved back 9.28 px to centre it on the
     * rounded point.
     */
    private void renderWheelIcons(class_332 context) {
        double sectorSize = (2 * Math.PI) / getWheelOptions().size();
        float iconScale = 1.16f;
        float iconPixels = 16.0f;
        float halfScaledIcon = (iconPixels * iconScale) / 2.0f;

        for (int i = 0; i < wheelOptions.size(); i++) {
            WheelOption wheelOption = wheelOptions.get(i);
            double startAngle = (i * sectorSize) - (sectorSize / 2.0);

            double iconRadialOffset = -2;
            double iconAngle = startAngle + sectorSize / 2;
            double iconRadius = WHEEL_RADIUS - 24 + iconRadialOffset;
            float iconX = Math.round(centerX + Math.cos(iconAngle) * iconRadius);
            float iconY = Math.round(centerY + Math.sin(iconAngle) * iconRadius);

            float iconRenderX = iconX - halfScaledIcon;
            float iconRenderY = iconY - halfScaledIcon;

            Matrix3x2fStack matrices = context.method_51448();
            matrices.pushMatrix();
            matrices.translate(iconRenderX, iconRenderY);
            matrices.scale(iconScale, iconScale);
            context.method_51445(wheelOption.pingType().getIconStack(), 0, 0);
            matrices.popMatrix();
        }
    }

    /**
     * Returns without building when the client field is null or there are no options. Otherwise it
     * rebuilds the ring only when the option count or screen size differs from the last build.
     */
    private void ensureWheelTextures() {
        if (this.field_22787 == null || wheelOptions.isEmpty()) return;

        if (cachedTextureOptionCount == wheelOptions.size()
                && cachedTextureWidth == this.field_22789
                && cachedTextureHeight == this.field_22790) {
            return;
        }

        registerTexture(WHEEL_RING_TEX_ID, createRingTextureImage(wheelOptions.size()));

        cachedTextureOptionCount = wheelOptions.size();
        cachedTextureWidth = this.field_22789;
        cachedTextureHeight = this.field_22790;
    }

    /**
     * Same caching as the ring, with the selected index added to the key. A new mask is built only
     * when the selection, option count or screen size changes.
     */
    private void ensureHoverTexture() {
        if (this.field_22787 == null || wheelOptions.isEmpty()) return;
        if (selectedOption < 0 || selectedOption >= wheelOptions.size()) return;
        
        if (cachedHoverTextureOptionCount == wheelOptions.size()
                && cachedHoverTextureWidth == this.field_22789
                && cachedHoverTextureHeight == this.field_22790
                && cachedHoverTextureSelectedOption == selectedOption) {
            return;
        }
        
        registerTexture(WHEEL_HOVER_TEX_ID, createHoverMaskImage(wheelOptions.size(), selectedOption));
        
        cachedHoverTextureOptionCount = wheelOptions.size();
        cachedHoverTextureWidth = this.field_22789;
        cachedHoverTextureHeight = this.field_22790;
        cachedHoverTextureSelectedOption = selectedOption;
    }

    /**
     * Registers a new texture object wrapping image under id. Drawing code refers to the texture
     * only through the id.
     */
    private void registerTexture(class_2960 id, class_1011 image) {
        this.field_22787.method_1531().method_4616(id, new class_1043(id::toString, image));
    }

    /**
     * Places the texture's top-left corner so its centre falls on the rounded screen centre.
     */
    private void renderWheelTextures(class_332 context) {
        int size = WHEEL_TEX_SIZE;

        int x = (int) Math.round(centerX) - size / 2;
        int y = (int) Math.round(centerY) - size / 2;

        context.method_25290(class_10799.field_56883, WHEEL_RING_TEX_ID, x, y, 0.0f, 0.0f, size, size, size, size);
    }

    /**
     * For each pixel centre, alpha is the stronger of two values: an anti-aliased circle at the
     * inner radius, and the nearest spoke. Spokes lie on the sector borders (i * sector - sector /
     * 2) and are only considered between the inner radius and the texture edge. The distance to a
     * spoke's line is |sin(delta)| * r.
     */
    private class_1011 createRingTextureImage(int optionCount) {
        class_1011 img = new class_1011(class_1011.class_1012.field_4997, WHEEL_TEX_SIZE, WHEEL_TEX_SIZE, false);

        float c = WHEEL_TEX_SIZE / 2.0f;
        float inner = scaleToTex(INNER_RADIUS);
        float spokeOuter = scaleToTex(WHEEL_RENDER_RADIUS);
        
        double sector = (2 * Math.PI) / optionCount;
        
        for (int y = 0; y < WHEEL_TEX_SIZE; y++) {
            for (int x = 0; x < WHEEL_TEX_SIZE; x++) {
                float dx = (x + 0.5f) - c;
                float dy = (y + 0.5f) - c;
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                float theta = (float) Math.atan2(dy, dx);

                // A pixel 0.5 px off the circle gets (1.35 - 0.5) / 1.35, about 0.63.
                float aRing = aaLineAlpha(Math.abs(r - inner), 1.35f);

                float aSpoke = 0.0f;
                if (r >= inner && r <= spokeOuter) {
                    for (int i = 0; i < optionCount; i++) {
                        float spokeAngle = (float) ((i * sector) - (sector / 2.0));
                        float delta = smallestAngle(theta, spokeAngle);
                        float dist = Math.abs((float) Math.sin(delta) * r);
                        aSpoke = Math.max(aSpoke, aaLineAlpha(dist, 1.15f));
                    }
                }

                // Scaled by the border alpha, 0xCC / 255 = 0.8, so a pixel exactly on a line gets
                // alpha 204.
                float alpha = Math.max(aRing, aSpoke) * (alpha(BORDER_COLOR) / 255.0f);
                if (alpha <= 0.001f) {
                    img.method_4305(x, y, 0);
                } else {
                    // Red goes in the low byte and alpha in the high byte, which is the layout
                    // abgr produces for this image.
                    img.method_4305(x, y, abgr((int) (alpha * 255.0f), 255, 255, 255));
                }
            }
        }

        return img;
    }

    /**
     * Maps a screen radius into texture space, where WHEEL_RENDER_RADIUS (110) becomes the half
     * size 128. For example, 32 becomes 37.24.
     */
    private float scaleToTex(float radiusInScreenPx) {
        return (radiusInScreenPx / WHEEL_RENDER_RADIUS) * (WHEEL_TEX_SIZE / 2.0f);
    }

    private static int alpha(int argb) { return (argb >>> 24) & 0xFF; }

    private static int abgr(int a, int r, int g, int b) {
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Returns 1 on the line and 0 at halfWidthPx or beyond. The max guard avoids dividing by zero.
     * Distance 0.5 with half width 1.15 gives about 0.565.
     */
    private static float aaLineAlpha(float distPx, float halfWidthPx) {
        // Linear falloff from the line centre out to halfWidthPx.
        float t = (halfWidthPx - distPx) / Math.max(halfWidthPx, 0.0001f);
        return class_3532.method_15363(t, 0.0f, 1.0f);
    }

    /**
     * Wraps a - b into [-π, π] so that angles on either side of the ±π seam compare as neighbours.
     * For example, a = 3.0 and b = -3.0 give 6.0, which becomes about -0.283.
     */
    private static float smallestAngle(float a, float b) {
        float d = a - b;
        while (d > Math.PI) d -= (float) (Math.PI * 2.0);
        while (d < -Math.PI) d += (float) (Math.PI * 2.0);
        return d;
    }

    /**
     * Stretches the screen-sized mask over the whole screen, so mask pixels line up with screen
     * pixels and with the centre used to build it.
     */
    private void renderSelectedSectorFill(class_332 context) {
        if (selectedOption < 0 || selectedOption >= wheelOptions.size()) return;

        ensureHoverTexture();

        context.method_25290(
            class_10799.field_56883, 
            WHEEL_HOVER_TEX_ID, 
            0, 0, 
            0.0f, 0.0f, 
            this.field_22789, this.field_22790, 
            this.field_22789, this.field_22790
        );
    }
    
    /**
     * Each pixel's alpha is baseA (51) times an angular factor and a radial factor. The angular
     * factor is 1 within halfSector of optionIndex * sector and fades to 0 over the next 0.02 rad.
     * The radial factor rises from 0 at r = 36 to 1 at r = 37.25. There is no outer limit, so the
     * wedge reaches the screen edge.
     */
    private class_1011 createHoverMaskImage(int optionCount, int optionIndex) {
        class_1011 img = new class_1011(
            class_1011.class_1012.field_4997, 
            this.field_22789, 
            this.field_22790,
            false
        );
        
        double sector = (2 * Math.PI) / optionCount;
        float centerAngle = (float) (optionIndex * sector);
        float halfSector = (float) (sector / 2.0);
        float edgeAA = 0.02f;
        int baseA = (HOVER_FILL_COLOR >>> 24) & 0xFF;
        
        float cx = (float) centerX;
        float cy = (float) centerY;
        // Fill starts slightly outside the inner ring so it stays behind the border line
        float inner = 36.0f; 
        float innerAA = 1.25f;
        
        for (int y = 0; y < this.field_22790; y++) {
            for (int x = 0; x < this.field_22789; x++) {
                float dx = (x + 0.5f) - cx;
                float dy = (y + 0.5f) - cy;
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                float theta = (float) Math.atan2(dy, dx);
                
                float delta = Math.abs(smallestAngle(theta, centerAngle));
                float angular = class_3532.method_15363((halfSector + edgeAA - delta) / edgeAA, 0.0f, 1.0f);
                
                // Soft inner edge over innerAA pixels
                float radial = class_3532.method_15363((r - inner) / innerAA, 0.0f, 1.0f);
                
                float alpha = radial * angular;
                // Near-invisible pixels are left fully transparent
                if (alpha <= 0.001f) {
                    img.method_4305(x, y, 0);
                } else {
                    // The cast truncates, so a pixel at alpha factor 0.5 gets 25, not 26.
                    img.method_4305(x, y, abgr((int) (baseA * alpha), 255, 255, 255));
                }
            }
        }
        
        return img;
    }
    
    
    /**
     * When the key event matches pingKeyBind, fires the selection and calls method_25419. Any
     * other key goes to the superclass.
     */
    @Override
    public boolean method_16803(class_11908 input) {
        if (pingKeyBind.method_1417(input)) {
            executeSelectedOption();
            this.method_25419();
            return true;
        }
        return super.method_16803(input);
    }

    /**
     * Same handling for mouse-button events that match pingKeyBind.
     */
    @Override
    public boolean method_25406(class_11909 input) {
        if (pingKeyBind.method_1433(input)) {
            executeSelectedOption();
            this.method_25419();
            return true;
        }

        return super.method_25406(input);
    }

    /**
     * Does nothing when there is no selection or the client field is null. Otherwise it passes the
     * selected option's ping type to PingClient.
     */
    public void executeSelectedOption() {
        if (selectedOption >= 0 && selectedOption < wheelOptions.size() && field_22787 != null) {
            PingClient.handlePing(field_22787, wheelOptions.get(selectedOption).pingType());
        }
    }
    
    @Override
    public boolean method_25421() { return false; }
    
    @Override
    public boolean method_25422() { return true; }
    
    /**
     * One sector: its label text, the converted colour, and the ping type whose icon is drawn and
     * which is fired on selection.
     */
    @Environment(EnvType.CLIENT)
    public record WheelOption(
        String name, 
        int color, 
        PingType pingType
    ) {}
}
