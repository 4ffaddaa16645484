/*
 * Draws the floating marker above a ping in world space: a distance readout and the ping type's
 * name on a translucent box, the ping type's texture, the author's skin face and a pulsing
 * coloured ring. renderIconAndText is the only entry point that builds the layout; it moves the
 * pose to the ping, turns it toward the camera and scales it with distance, then calls the private
 * helpers inside nested method_22903/method_22909 pairs so each helper's offsets stay local.
 * Time.elapsedTimeIcon is shared state: it is refreshed once per call before the ring reads it to
 * pick its animation phase.
 */
package com.pridezo.features.ping.renderer.ping.world;

import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.PingMod;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingPriority;
import com.pridezo.features.ping.util.PlayerSkinAPI;
import com.pridezo.features.ping.util.SeeThroughRenderer;
import com.pridezo.features.ping.util.Time;
import com.pridezo.utils.ColorUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_8685;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class TextAndIconRenderer {
    public static void renderIconAndText(class_4587 matrices, class_4597 bufferSource, class_243 pingPos,
            class_243 camPos, class_310 client, class_4184 camera, class_327 textRenderer, Ping ping) {
        float yaw = camera.method_19330();
        float pitch = camera.method_19329();

        // The return happens before any method_22903, so the matrix stack is left balanced when
        // there is no local player.
        if (client.field_1724 == null)
            return;

        // Distance is measured from the local player, not the camera, and drives both the readout
        // and the marker scale.
        double distance = client.field_1724.method_19538().method_1022(pingPos);

        matrices.method_22903();

        // The marker sits 3 blocks above the ping position, expressed relative to the camera
        // because the pose is camera-relative.
        matrices.method_22904(pingPos.field_1352 - camPos.field_1352, (pingPos.field_1351 - camPos.field_1351) + 3.,
                pingPos.field_1350 - camPos.field_1350);

        // Yaw is applied before pitch, so the marker plane turns to face the camera on both axes.
        matrices.method_22907(new Quaternionf().rotateY((float) Math.toRadians(-yaw)));
        matrices.method_22907(new Quaternionf().rotateX((float) Math.toRadians(pitch)));

        // The scale grows linearly with distance so the marker keeps a roughly steady on-screen
        // size; with pingMarkerSize 5 at 20 blocks it is 5/1000*20 + 0.03 = 0.13.
        float scale = (float) (ConfigCache.pingMarkerSize / 1000.0 * distance + 0.03f);
        // X and Y are negated while Z is not, so the following text and quad coordinates are
        // mirrored on those two axes.
        matrices.method_22905(-scale, -scale, scale);

        // One decimal place, with the default locale's separator; 12.345 blocks shows as "12.3m".
        String textStr = String.format("%.1fm", distance);
        class_2561 text = class_2561.method_43470(textStr);
        float textWidth = textRenderer.method_27525(text);
        float textHeight = 9;

        String pingName = ping.getPingTarget().getPingType().getDisplayName();
        class_2561 pingNameText = class_2561.method_43470(pingName);
        float displayNameWidth = textRenderer.method_27525(pingNameText);
        float displayNameHeight = 9;
        // When the type has no display name the distance moves up into row 0 instead of leaving an
        // empty row above it.
        float displayNameToDistanceOffset = pingName.isEmpty() ? 0 : 9;

        matrices.method_22903();
        // Icon, head and ring are lifted one text line plus 1 unit away from the text box and
        // nudged slightly in Z to separate their depth from the background.
        matrices.method_46416(0, -textHeight - 1, -0.01f);

        // Must run before renderCircleContour, which reads the updated elapsed time to place the
        // pulse.
        Time.updateElapsedTimeIcon();

        renderCustomIcon(matrices, bufferSource, ping);

        // The wider of the two text lines is passed so the head stays clear of whichever line is
        // longer.
        renderPlayerHead(matrices, bufferSource, ping, client, Math.max(displayNameWidth, textWidth));
        renderCircleContour(matrices, bufferSource, ping);
        matrices.method_22909();

        // The background covers both rows even when the name is empty, so its height is always 18
        // plus padding.
        renderTextBackground(matrices, bufferSource, Math.max(displayNameWidth, textWidth), textHeight + displayNameHeight);
        textRenderer.method_27522(
                text,
                -textWidth / 2,
                2 + displayNameToDistanceOffset,
                ColorUtils.hexToMinecraftColor("#ffffff"),
                false,
                matrices.method_23760().method_23761(),
                bufferSource,
                class_327.class_6415.field_33994,
                0,
                15728880
        );

        // The name is drawn at y 2, one row above the distance when it is non-empty.
        textRenderer.method_27522(
                pingNameText,
                -displayNameWidth / 2,
                2,
                ColorUtils.hexToMinecraftColor("#ffffff"),
                false,
                matrices.method_23760().method_23761(),
                bufferSource,
                class_327.class_6415.field_33994,
                0,
                15728880
        );

        // Closes the method_22903 at the start, so callers get their pose back unchanged.
        matrices.method_22909();
    }

    /**
     * Animates a ring whose radius grows and whose alpha fades in and out over one cycle; any
     * priority other than NORMAL gets a bigger, brighter ring and the PingMod.pulseDelay period
     * instead of the fixed 40.
     */
    private static void renderCircleContour(class_4587 matrices, class_4597 bufferSource, Ping ping) {
        boolean isHighPriority = ping.getPingTarget().getPingType().getPriority() != PingPriority.NORMAL;
        float initialRadius = (float) 0.36;
        float maxRadius = (float) (isHighPriority ? 1.1 : 0.6);
        float startAlpha = (float) (isHighPriority ? 1 : 0.4);
        double cycleDuration = isHighPriority ? PingMod.pulseDelay : 40.0;

        // Progress wraps to 0..1 each cycle; with elapsed 50 and duration 40 it is 10/40 = 0.25,
        // so a normal ring has radius 0.36 + 0.25*0.24 = 0.42.
        double cycleProgress = (Time.elapsedTimeIcon % cycleDuration) / cycleDuration;
        float currentRadius = initialRadius + (float) (cycleProgress * (maxRadius - initialRadius));
        float fadeInDuration = 0.4f;
        float fadeOutStart = 0.6f;
        float currentAlpha;

        // Alpha ramps up over the first 40% of the cycle, holds, then ramps down over the last
        // 40%; at 0.25 a normal ring has 0.4*0.625 = 0.25, or 63 out of 255.
        if (cycleProgress <= fadeInDuration) {
            float fadeInProgress = (float) (cycleProgress / fadeInDuration);
            currentAlpha = startAlpha * fadeInProgress;
        } else if (cycleProgress >= fadeOutStart) {
            float fadeOutProgress = (float) ((cycleProgress - fadeOutStart) / (1.0 - fadeOutStart));
            currentAlpha = startAlpha * (1.0f - fadeOutProgress);
        } else {
            currentAlpha = startAlpha;
        }

        // Only the RGB channels of the type colour are kept; the alpha byte is rebuilt from the
        // animated alpha.
        int color = ColorUtils.hexToMinecraftColor(ping.getPingTarget().getPingType().getColor());
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int alpha = (int) (currentAlpha * 255);
        int packedColor = (alpha << 24) | (r << 16) | (g << 8) | b;

        matrices.method_22903();
        // Radii are in units before this 26x scale, so a 0.42 radius spans about 11 units in the
        // marker's space.
        matrices.method_22905(26f, 26f, 26f);
        Matrix4f matrix = matrices.method_23760().method_23761();

        // The same ring geometry is written twice, once to each of the two circle layers that
        // SeeThroughRenderer builds from these class_4668 values.
        class_4588 topBuffer = bufferSource.getBuffer(SeeThroughRenderer.getCachedCircleRenderLayer(class_4668.field_21346));
        renderCircleGeometry(topBuffer, matrix, currentRadius, packedColor);
        class_4588 bottomBuffer = bufferSource.getBuffer(SeeThroughRenderer.getCachedCircleRenderLayer(class_4668.field_21348));
        renderCircleGeometry(bottomBuffer, matrix, currentRadius, packedColor);

        matrices.method_22909();
    }

    /**
     * Emits a ring band as pairs of inner and outer vertices, each 0.01 either side of the radius.
     */
    private static void renderCircleGeometry(class_4588 buffer, Matrix4f matrix, float currentRadius, int packedColor) {
        int segments = 80;
        float lineWidth = 0.01f;
        float angleStep = (float) (2 * Math.PI / segments);

        // The loop runs segments + 1 times so the final pair, at angle 2π, lands on the first pair
        // and closes the ring; 80 segments give 162 vertices.
        for (int i = 0; i <= segments; i++) {
            float angle = angleStep * i;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            float innerRadius = currentRadius - lineWidth;
            float outerRadius = currentRadius + lineWidth;

            float xInner = cos * innerRadius;
            float yInner = sin * innerRadius;
            float xOuter = cos * outerRadius;
            float yOuter = sin * outerRadius;

            buffer.method_22918(matrix, xInner, yInner, 0.0f).method_39415(packedColor)
                    .method_22922(class_4608.field_21444).method_60803(0xF000F0)
                    .method_22914(0f, 0f, 0f).method_22913(0f, 0f);

            buffer.method_22918(matrix, xOuter, yOuter, 0.0f).method_39415(packedColor)
                    .method_22922(class_4608.field_21444).method_60803(0xF000F0)
                    .method_22914(0f, 0f, 0f).method_22913(0f, 0f);
        }
    }

    /**
     * The ping type's texture is flipped 180° around X and scaled by 26, then drawn through
     * SeeThroughRenderer at the current pose.
     */
    private static void renderCustomIcon(class_4587 matrices, class_4597 bufferSource, Ping ping) {
        float scale = 26;
        float translateX = 0;
        float translateY = -1;
        float translateZ = -0.01f;
        float initialRotationX = 180;

        matrices.method_22903();
        matrices.method_46416(translateX, translateY, translateZ);
        matrices.method_22907(new Quaternionf().rotateX((float) Math.toRadians(initialRotationX)));
        matrices.method_22905(scale, scale, scale);

        class_2960 pingTextureId = ping.getPingTarget().getPingType().getTexture();

        SeeThroughRenderer.renderSeeThoughTexture(matrices, bufferSource, pingTextureId);
        matrices.method_22909();
    }

    /**
     * Draws the author's face from the skin cache as a 12-unit square, offset sideways by half the
     * text width plus 10; with a 40-unit text width that is -30.
     */
    private static void renderPlayerHead(class_4587 matrices, class_4597 bufferSource, Ping ping, class_310 client, float margin) {
        float scale = 12.0f;
        float alpha = 0.7f;
        float translateX = -margin / 2f - 10.0f;
        float translateY = 19f;
        float translateZ = -0.01f;

        matrices.method_22903();
        matrices.method_46416(translateX, translateY, translateZ);
        matrices.method_22905(scale, scale, scale);

        class_8685 skinTextures = PlayerSkinAPI.playersSkinCache.get(ping.getPingAuthor().getUuid());
        // A skin missing from the cache draws nothing, but the method_22903/method_22909 pair
        // still balances.
        if (skinTextures != null) {
            class_2960 skin = skinTextures.comp_1626();
            client.method_1531().method_4619(skin);

            // UVs pick the 8x8 face region at (8,8) and the hat region at (40,8) on a 64-wide
            // skin.
            float u1 = 8.0f / 64.0f, v1 = 8.0f / 64.0f;
            float u2 = 16.0f / 64.0f, v2 = 16.0f / 64.0f;
            float hatU1 = 40.0f / 64.0f, hatV1 = 8.0f / 64.0f;
            float hatU2 = 48.0f / 64.0f, hatV2 = 16.0f / 64.0f;

            Matrix4f model = matrices.method_23760().method_23761();

            // Face and hat are each drawn into both skin layers, with the face before the hat in
            // each layer.
            class_1921 baseLayer = SeeThroughRenderer.getCachedSkinRenderLayer(skin, class_4668.field_21348);
            class_4588 baseConsumer = bufferSource.getBuffer(baseLayer);
            drawQuad(baseConsumer, model, -0.5f, -0.5f, 0.0f, u1, v1, u2, v2, alpha);
            drawQuad(baseConsumer, model, -0.5f, -0.5f, 0.0f, hatU1, hatV1, hatU2, hatV2, alpha);

            class_1921 overlayLayer = SeeThroughRenderer.getCachedSkinRenderLayer(skin, class_4668.field_21346);
            class_4588 overlayConsumer = bufferSource.getBuffer(overlayLayer);
            drawQuad(overlayConsumer, model, -0.5f, -0.5f, 0.0f, u1, v1, u2, v2, alpha);
            drawQuad(overlayConsumer, model, -0.5f, -0.5f, 0.0f, hatU1, hatV1, hatU2, hatV2, alpha);
        }

        matrices.method_22909();
    }

    /**
     * Writes a unit square from (x, y) to (x+1, y+1) with white tint and the given alpha, mapping
     * v1 to the y edge and v2 to the y+1 edge.
     */
    private static void drawQuad(class_4588 consumer, Matrix4f matrix, float x, float y, float z, float u1, float v1, float u2, float v2, float alpha) {
        consumer.method_22918(matrix, x, y, z).method_22915(1f, 1f, 1f, alpha).method_22913(u1, v1)
                .method_60803(0xF000F0).method_22922(class_4608.field_21444).method_22914(0, 0, 1);
        consumer.method_22918(matrix, x, y + 1.0f, z).method_22915(1f, 1f, 1f, alpha).method_22913(u1, v2)
                .method_60803(0xF000F0).method_22922(class_4608.field_21444).method_22914(0, 0, 1);
        consumer.method_22918(matrix, x + 1.0f, y + 1.0f, z).method_22915(1f, 1f, 1f, alpha).method_22913(u2, v2)
                .method_60803(0xF000F0).method_22922(class_4608.field_21444).method_22914(0, 0, 1);
        consumer.method_22918(matrix, x + 1.0f, y, z).method_22915(1f, 1f, 1f, alpha).method_22913(u2, v1)
                .method_60803(0xF000F0).method_22922(class_4608.field_21444).method_22914(0, 0, 1);
    }

    /**
     * Public helper that writes one opaque white square of side 1 centred on the current pose,
     * with v set to 1 on the -size edge, so the texture's top row lands at +size.
     */
    public static void renderTextureQuad(class_4587 matrices, class_4588 vertexConsumer) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        float size = 0.5f;

        vertexConsumer.method_22918(matrix, -size, -size, 0.0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(0, 1)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0, 0, 1);

        vertexConsumer.method_22918(matrix, size, -size, 0.0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(1, 1)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0, 0, 1);

        vertexConsumer.method_22918(matrix, size, size, 0.0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(1, 0)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0, 0, 1);

        vertexConsumer.method_22918(matrix, -size, size, 0.0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(0, 0)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0, 0, 1);
    }

    /**
     * Writes a translucent box padded by 2 horizontally and 1 vertically around the text area; a
     * 40 by 18 area gives x from -22 to 22 and y from -1 to 19.
     */
    private static void renderTextBackground(class_4587 matrices, class_4597 bufferSource, float textWidth, float textHeight) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 consumer = bufferSource.getBuffer(class_1921.method_51784());

        float bgPaddingX = 2f;
        float bgPaddingY = 1.0f;

        float bgX1 = -textWidth / 2f - bgPaddingX;
        float bgY1 = -bgPaddingY;
        float bgX2 = textWidth / 2f + bgPaddingX;
        float bgY2 = textHeight + bgPaddingY;

        // Each channel is split out and normalised: RGB are 48/255 ≈ 0.19 each and alpha is
        // 128/255 ≈ 0.5.
        int backgroundColor = 0x80303030;
        float bgR = ((backgroundColor >> 16) & 255) / 255f;
        float bgG = ((backgroundColor >> 8) & 255) / 255f;
        float bgB = (backgroundColor & 255) / 255f;
        float bgA = ((backgroundColor >> 24) & 255) / 255f;

        consumer.method_22918(matrix, bgX1, bgY1, 0.0f).method_22915(bgR, bgG, bgB, bgA);
        consumer.method_22918(matrix, bgX1, bgY2, 0.0f).method_22915(bgR, bgG, bgB, bgA);
        consumer.method_22918(matrix, bgX2, bgY2, 0.0f).method_22915(bgR, bgG, bgB, bgA);
        consumer.method_22918(matrix, bgX2, bgY1, 0.0f).method_22915(bgR, bgG, bgB, bgA);
    }
}
