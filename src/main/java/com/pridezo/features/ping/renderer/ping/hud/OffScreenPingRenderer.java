/*
 * Draws HUD markers for pings. Each ping's world position is projected relative to the camera,
 * pushed out to the screen border along its direction from the centre, clamped inside fixed
 * margins and eased toward from the previous frame's position. The marker is then drawn as the
 * ping's texture, a rotated arrow, and for URGENT pings an expanding circle that fades as it
 * grows. The static lastPositions map is shared by projection and smoothing, and is pruned to the
 * passed list on each call. calculateOffscreenPingPosition is public and also reads that map.
 */
package com.pridezo.features.ping.renderer.ping.hud;

import com.pridezo.features.ping.PingMod;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingPriority;
import com.pridezo.features.ping.util.SeeThroughRenderer;
import com.pridezo.features.ping.util.Time;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.McUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class OffScreenPingRenderer {
    // Store previous ping positions for smoothing
    private static final Map<Ping, ScreenPos> lastPositions = new HashMap<>();

    /**
     * Renders off-screen custom ping icons for the given world positions
     */
    public static void renderOffScreenIndicators(class_332 drawContext, List<Ping> pings) {

        // When either client field is null, nothing is drawn and lastPositions is not pruned, so
        // old entries stay until a later call gets past this check.
        if (McUtils.getClient().field_1724 == null || McUtils.getClient().field_1687 == null) return;

        // Positions of pings no longer given (expired) are dropped.
        lastPositions.keySet().retainAll(pings);
        // Every ping is projected, smoothed and stored even when it is not drawn, so a ping behind
        // the camera resumes from its latest stored position once it is drawn again.
        for (Ping ping : pings) {
            class_243 pingPos = ping.getPingTarget().getPosition();
            ScreenPos currentPos = calculateOffscreenPingPosition(pingPos, McUtils.getClient(), ping);
            ScreenPos smoothedPos = smoothPosition(ping, currentPos);

            // The icon and pulse add their vertices to this buffer source, and method_22993 is
            // called on it at the end of each drawn ping. The arrow goes through drawContext
            // instead.
            class_4597.class_4598 bufferSource = McUtils.getClient().method_22940().method_23000();

            // Only draw if the ping is in front of the camera
            if (smoothedPos.onScreen) {

                // Render the custom icon
                renderCustomIcon(drawContext.method_51448(), bufferSource, smoothedPos, ping);

                drawArrow(drawContext, smoothedPos);

                if (ping.getPingTarget().getPingType().getPriority() == PingPriority.URGENT) {
                    renderPingPulse(drawContext.method_51448(), bufferSource, smoothedPos, ping);
                }

                bufferSource.method_22993();
            }
        }
    }

    /**
     * Builds a filled circle at the marker as a fan of triangles around the local origin. Its
     * radius grows linearly from 1.8 to 18 and its alpha falls from 0.8 toward 0 over each
     * PingMod.pulseDelay of Time.elapsedTimeIcon, then restarts.
     */
    private static void renderPingPulse(class_4587 matrices, class_4597 bufferSource, ScreenPos smoothedPos, Ping ping) {
        // Parameters
        float initialRadius = 1.8f;  // Start small
        float maxRadius = 18f; // End size
        float startAlpha = 0.8f;      // Start opaque
        double cycleDuration = PingMod.pulseDelay; // Pulse timing

        // Calculate current progress (0-1)
        double cycleProgress = (Time.elapsedTimeIcon % cycleDuration) / cycleDuration;

        // Animate radius and alpha
        float currentRadius = initialRadius + (float)(cycleProgress * (maxRadius - initialRadius));
        // Example: with a delay of 1000 and an elapsed time of 2250, progress is 0.25, the radius
        // is 1.8 + 0.25 × 16.2 = 5.85 and the alpha is 0.6, which gives a channel value of 153
        // below.
        float currentAlpha = startAlpha * (1f - (float)cycleProgress);

        matrices.method_22903();
        // Translating to the marker first lets the loop build the circle around (0, 0).
        matrices.method_46416(smoothedPos.x, smoothedPos.y, 0);

        Matrix4f matrix = matrices.method_23760().method_23761();

        // The layer is rebuilt on every pulse draw. Each vertex below supplies only a position and
        // a packed colour.
        class_1921 alphaLayer = class_1921.method_24049(
                "ping_circle_alpha",
                class_290.field_1576,
                class_293.class_5596.field_27379,
                256,
                false,
                false,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_44817)
                        .method_23615(class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23608(class_4668.field_21384)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false)
        );

        class_4588 buffer = bufferSource.getBuffer(alphaLayer);

        // 80 segments make each triangle span 2π/80, which is 4.5 degrees.
        int segments = 80;
        int color = ColorUtils.hexToMinecraftColor(ping.getPingTarget().getPingType().getColor());

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int alpha = (int)(255 * currentAlpha);  // Apply pulsing alpha

        // The alpha from the ping type's colour is dropped and replaced by the pulse alpha. For
        // example, colour 0xFF8800 with alpha 153 packs to 0x99FF8800.
        int packedColor = (alpha << 24) | (r << 16) | (g << 8) | b;
        float centerX = 0;
        float centerY = 0;

        // Each triangle is centre, point i and point i+1. At i = 79 the second angle reaches
        // exactly 2π, which closes the ring.
        for (int i = 0; i < segments; i++) {
            float angle1 = (float)(2 * Math.PI * i / segments);
            float angle2 = (float)(2 * Math.PI * (i + 1) / segments);

            float x1 = (float)(Math.cos(angle1) * currentRadius);
            float y1 = (float)(Math.sin(angle1) * currentRadius);
            float x2 = (float)(Math.cos(angle2) * currentRadius);
            float y2 = (float)(Math.sin(angle2) * currentRadius);

            buffer.method_22918(matrix, centerX, centerY, 0).method_39415(packedColor);
            buffer.method_22918(matrix, x1, y1, 0).method_39415(packedColor);
            buffer.method_22918(matrix, x2, y2, 0).method_39415(packedColor);
        }

        // This pairs with method_22903 above, so the translation does not carry into later drawing
        // on the same matrices.
        matrices.method_22909();
    }

    /**
     * Smooths the ping icon position using linear interpolation
     */
    private static ScreenPos smoothPosition(Ping ping, ScreenPos newPos) {
        // The first call for a ping stores and returns the raw position. Later calls move 6% of
        // the remaining gap per frame, for example from last x 100 toward new x 200 to 106. This
        // makes the easing speed depend on frame rate.
        ScreenPos lastPos = lastPositions.get(ping);
        if (lastPos == null) {
            lastPositions.put(ping, newPos);
            return newPos;
        }

        float LERP_FACTOR = 0.06f; // Adjust for more/less smoothing
        float smoothX = class_3532.method_16439(LERP_FACTOR, lastPos.x, newPos.x);
        float smoothY = class_3532.method_16439(LERP_FACTOR, lastPos.y, newPos.y);

        // onScreen is taken from the new projection, not eased, so the front/behind state changes
        // at once.
        ScreenPos smoothed = new ScreenPos(smoothX, smoothY, newPos.onScreen);
        // The stored value is what the next frame eases from. calculateOffscreenPingPosition also
        // returns it when the projection falls near the centre.
        lastPositions.put(ping, smoothed);
        return smoothed;
    }


    static class_2960 CUSTOM_TEXTURE = class_2960.method_60655("pridezo", "textures/icons/arrow.png");

    /**
     * Places a 16×16 arrow slightly beyond the marker, on the side away from the screen centre,
     * and turns it by the angle from the marker toward the centre plus 90 degrees.
     */
    private static void drawArrow(class_332 drawContext, ScreenPos pos) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        // Calculate direction
        double dx = centerX - pos.x;
        double dy = centerY - pos.y;
        float rotation = (float)Math.atan2(dy, dx) + (float)Math.toRadians(90);

        // Lerp toward center with different factors for X and Y
        float lerpLeft = -0.05f;   // Move less horizontally
        float lerpRight = -0.05f;   // Move less horizontally
        float lerpTop = -0.15f;   // Move more vertically
        float lerpBottom = -0.14f;   // Move more vertically

        // Determine which quadrant we're in relative to center
        float lerpX = pos.x < centerX ? lerpLeft : lerpRight;
        float lerpY = pos.y < centerY ? lerpTop : lerpBottom;

        // The negative factors push away from the centre. For example, with centre (200, 150) and
        // marker (30, 40), x = 30 + 170 × −0.05 = 21.5 and y = 40 + 110 × −0.15 = 23.5.
        float adjustedX = pos.x + (centerX - pos.x) * lerpX;
        float adjustedY = pos.y + (centerY - pos.y) * lerpY;

        // Texture dimensions
        int imageWidth = 16;
        int imageHeight = 16;

        // Draw
        class_4587 matrices = drawContext.method_51448();
        matrices.method_22903();
        matrices.method_46416(adjustedX, adjustedY, 0);
        matrices.method_22907(class_7833.field_40718.rotation(rotation));
        // The final half-size offset moves the image so that the rotation turns it around its
        // middle, not its corner.
        matrices.method_46416(-imageWidth / 2f, -imageHeight / 2f, 0);

        // The UV origin (0, 0) and a texture size equal to the drawn size map the whole image
        // once, unscaled.
        drawContext.method_25290(
                class_1921::method_62277,
                CUSTOM_TEXTURE,
                0, 0,
                0, 0,
                imageWidth, imageHeight,
                imageWidth, imageHeight
        );
        matrices.method_22909();
    }


    /**
     * A mutable position in the pixel space of screenWidth and screenHeight. onScreen holds only
     * whether the ping was in front of the camera, not whether the point is inside the screen.
     */
    @Environment(EnvType.CLIENT)
    public static class ScreenPos {
        public float x, y;
        public boolean onScreen;

        public ScreenPos(float x, float y, boolean onScreen) {
            this.x = x;
            this.y = y;
            this.onScreen = onScreen;
        }

        @Override
        public String toString() {
            // onScreen is left out of the text.
            return x + ", " + y;
        }
    }

    /**
     * Renders a custom ping icon at the adjusted position
     */
    private static void renderCustomIcon(class_4587 matrices, class_4597 bufferSource, ScreenPos pos, Ping ping) {
        matrices.method_22903();
        float scale = ping.getPingTarget().getPingType().getCorrectedScale();

        matrices.method_46416(pos.x, pos.y, 0);
        // A depth scale of 0 flattens the icon onto the screen plane. The 180-degree X rotation
        // then negates y, so the icon is drawn upside down relative to the unflipped matrices.
        matrices.method_22905(scale, scale, 0);
        matrices.method_22907(new Quaternionf().rotateX((float) Math.toRadians(180))); // Flip around the X axis

        class_2960 pingTextureId = ping.getPingTarget().getPingType().getTexture();
        SeeThroughRenderer.renderSeeThoughTexture(matrices, bufferSource, pingTextureId);

        matrices.method_22909();
    }

    /**
     * Calculates the pixel position for an off-screen ping - API
     */
    public static ScreenPos calculateOffscreenPingPosition(class_243 pingWorldPos, class_310 mc, Ping ping) {
        // Get camera (or player for fallback)
        class_1297 cameraEntity = mc.field_1719 != null ? mc.field_1719 : mc.field_1724;
        // The camera entity from field_1719 is used, and field_1724 is used when that is null.
        // Both being null would throw here.
        class_243 cameraPos = cameraEntity.method_19538();
        float cameraYaw = cameraEntity.method_36454();
        float cameraPitch = cameraEntity.method_36455();

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // 1. Calculate view space coordinates
        class_243 vecToPing = pingWorldPos.method_1020(cameraPos);

        // Rotate to camera space
        float yawRad = (float) Math.toRadians(cameraYaw);
        float pitchRad = (float) Math.toRadians(cameraPitch);

        // The offset is rotated about the vertical axis by yaw, and then about the horizontal axis
        // by pitch, to get view coordinates.
        double tempX = vecToPing.field_1352 * class_3532.method_15362(yawRad) + vecToPing.field_1350 * class_3532.method_15374(yawRad);
        double tempZ = vecToPing.field_1350 * class_3532.method_15362(yawRad) - vecToPing.field_1352 * class_3532.method_15374(yawRad);
        double tempY = vecToPing.field_1351;

        double viewX = tempX;  // Reuse tempX directly
        double viewY = tempY * class_3532.method_15362(pitchRad) - tempZ * class_3532.method_15374(pitchRad);
        double viewZ = tempY * class_3532.method_15374(pitchRad) + tempZ * class_3532.method_15362(pitchRad);

        // 2. Determine whether the ping is behind the camera
        boolean isBehindCamera = viewZ > 0;

        // 3. Calculate FOV parameters
        float hFovDegrees = mc.field_1690.method_41808().method_41753();
        float hFovRadians = (float) Math.toRadians(hFovDegrees);
        float aspect = (float) screenWidth / screenHeight;
        float tanHalfHFov = (float) Math.tan(hFovRadians / 2);
        // The option value is used as the horizontal FOV, and the vertical half-angle tangent
        // comes from dividing by the aspect. For example, 90° gives 1, and a width of 400 with a
        // height of 300 gives 0.75.
        float tanHalfVFov = tanHalfHFov / aspect;

        // 4. Perspective projection
        if (isBehindCamera) {
            // For objects behind camera, project to the "back" plane
            viewX = -viewX;
            // Mirroring both axes keeps a behind-camera ping on the side of the screen that
            // matches its direction.
            viewY = -viewY;
        }

        // Keep the depth away from zero before dividing
        if (Math.abs(viewZ) < 0.1) viewZ = viewZ >= 0 ? 0.1 : -0.1;
        float ndcX = (float) (viewX / (viewZ * tanHalfHFov));
        // Example: viewX 2, viewZ −4 and tanHalfHFov 1 give ndcX −0.5, which maps to x = 0.5 × 200
        // = 100 on a 400-pixel-wide screen.
        float ndcY = (float) (viewY / (viewZ * tanHalfVFov));

        boolean onScreen = !isBehindCamera;

        // 5. NDC to screen conversion
        float projectedScreenX = (ndcX + 1) * (screenWidth / 2f);
        // Screen y grows downward, so NDC y is inverted. For example, ndcY 0.5 with a height of
        // 300 gives 75.
        float projectedScreenY = (1 - ndcY) * (screenHeight / 2f);

        // 6. Clamping to screen edges
        // Calculate angle from center to projected position
        float screenCenterX = screenWidth / 2f;
        float screenCenterY = screenHeight / 2f;

        float vecFromCenterX = projectedScreenX - screenCenterX;
        float vecFromCenterY = projectedScreenY - screenCenterY;

        // Calculate angle (using atan2 for full 360-degree range)
        float angle = (float) Math.atan2(vecFromCenterY, vecFromCenterX);

        float halfWidth = screenWidth / 2f;
        float halfHeight = screenHeight / 2f;

        // Near the center, keep the previous position
        if (Math.abs(vecFromCenterX) < 2f && Math.abs(vecFromCenterY) < 2f) {
            ScreenPos lastPos = lastPositions.get(ping);
            if (lastPos != null) return lastPos;
        }

        // Every other projection, even one already inside the screen, is moved out to the border
        // along its direction from the centre.
        float finalScreenX, finalScreenY;

        // Handle special cases for exact horizontal/vertical alignment
        if (Math.abs(vecFromCenterX) < 1e-6f && Math.abs(vecFromCenterY) < 1e-6f) {
            // Directly at center - place at top
            finalScreenX = screenCenterX;
            finalScreenY = 0;
        } else if (Math.abs(Math.cos(angle)) < 0.001) {
            // Vertical alignment (90° or 270°)
            finalScreenX = screenCenterX;
            // The sign of sin(angle) picks the bottom edge when positive (y grows downward) and
            // the top edge when negative.
            finalScreenY = screenCenterY + (float)(Math.signum(Math.sin(angle)) * halfHeight);
        } else if (Math.abs(Math.sin(angle)) < 0.001) {
            // Horizontal alignment (0° or 180°)
            finalScreenX = screenCenterX + (float)(Math.signum(Math.cos(angle)) * halfWidth);
            finalScreenY = screenCenterY;
        } else {
            // General case - use ray intersection
            float scaleToBorderX = halfWidth / Math.abs(vecFromCenterX);
            float scaleToBorderY = halfHeight / Math.abs(vecFromCenterY);
            // Example: on a 400×300 screen the offset (50, −30) gives scales 4 and 5. The smaller
            // one, 4, lands the point at (400, 30), which the margins then change to (370, 40).
            float scale = Math.min(scaleToBorderX, scaleToBorderY);

            finalScreenX = screenCenterX + vecFromCenterX * scale;
            finalScreenY = screenCenterY + vecFromCenterY * scale;
        }

        float leftMargin = 30.0f;
        float rightMargin = 30.0f;
        float topMargin = 40.0f;
        // The bottom margin is larger than the others. It keeps markers at least 100 pixels above
        // the bottom edge.
        float bottomMargin = 100.0f;

        finalScreenX = class_3532.method_15363(finalScreenX, leftMargin, screenWidth - rightMargin);
        finalScreenY = class_3532.method_15363(finalScreenY, topMargin, screenHeight - bottomMargin);

        return new ScreenPos(finalScreenX, finalScreenY, onScreen);
    }

}
