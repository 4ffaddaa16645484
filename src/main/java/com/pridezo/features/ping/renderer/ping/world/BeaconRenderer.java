/*
 * Draws a spinning, scrolling, tinted beam column at a world position using the beacon beam
 * texture. renderBeaconBeam moves the pose stack to the ping relative to the camera and applies a
 * time-based Y rotation. It then passes the current matrix, and a vertex consumer from a lazily
 * built, cached render layer, to renderBeamQuads, which emits four textured side faces. Animation
 * comes from the wall clock, so every beam drawn at the same moment shares the same angle and
 * scroll.
 */
package com.pridezo.features.ping.renderer.ping.world;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class BeaconRenderer {

    private static final class_2960 BEACON_BEAM_TEXTURE =
            class_2960.method_60654("textures/entity/beacon_beam.png");

    private static final int BUFFER_SIZE = 1024;

    /**
     * Built on first use by getBeaconLayer and reused for every later beam.
     */
    private static class_1921 BEACON_LAYER = null;

    /**
     * Builds the layer, with the beam texture bound as Sampler0 and buffer size 1024, only while
     * the cached field is null; later calls return the same instance.
     */
    private static class_1921 getBeaconLayer() {
        if (BEACON_LAYER == null) {
            var setup = class_12247.method_75927(class_10799.field_56812)
                .method_75934("Sampler0", BEACON_BEAM_TEXTURE)
                .method_75928()
                .method_75929(BUFFER_SIZE)
                .method_75938();

            BEACON_LAYER = class_1921.method_75940("ping_beacon_beam", setup);
        }
        return BEACON_LAYER;
    }

    /**
     * rgba must hold at least four floats in red, green, blue, alpha order. The push at the start
     * and the pop at the end must stay paired so the translation and rotation do not leak into
     * later rendering.
     */
    public static void renderBeaconBeam(class_4587 matrices,
                                        class_4597 bufferSource,
                                        class_243 pingPos,
                                        class_243 camPos,
                                        float[] rgba) {
        matrices.method_22903();

        // Translates by ping minus camera position, so the beam base sits at the ping in
        // camera-relative coordinates.
        matrices.method_22904(pingPos.field_1352 - camPos.field_1352, pingPos.field_1351 - camPos.field_1351, pingPos.field_1350 - camPos.field_1350);

        long time = System.currentTimeMillis();
        // One degree per 20 ms: 50 degrees a second and a full turn every 7.2 seconds. The modulo
        // keeps the angle within 0 to 360.
        float rotationAngle = (float)((time / 20.0) % 360.0);
        matrices.method_22907(new Quaternionf().rotateY((float)Math.toRadians(rotationAngle)));

        // The beam rises 256 units from the ping with a half-width of 0.2, so its cross-section is
        // a 0.4 square.
        float beamHeight = 256f;
        float beamWidth = 0.2f;

        float red = rgba[0];
        float green = rgba[1];
        float blue = rgba[2];
        float alpha = rgba[3];

        // Fractional part of time/50, which wraps every 50 ms. It is used as the starting V
        // coordinate so the texture scrolls along the beam.
        float texOffset = (float)((time / 50.0) % 1.0);

        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 consumer = bufferSource.method_73477(getBeaconLayer());

        renderBeamQuads(matrix, consumer, beamWidth, beamHeight, red, green, blue, alpha, texOffset);

        matrices.method_22909();
    }

    /**
     * Emits four quads (north, south, west, east) of four vertices each, ordered bottom, top, top,
     * bottom, with the face's outward normal on every vertex. U runs 0 to 1 across each face, with
     * side faces mirrored (south runs x from +w to -w) so U keeps the same direction seen from
     * outside. V runs from texOffset to texOffset + beamHeight/16, so a 256-high beam repeats the
     * texture 16 times.
     */
    private static void renderBeamQuads(Matrix4f matrix, class_4588 consumer, float beamWidth, float beamHeight, float red, float green, float blue, float alpha, float texOffset) {
        float v0 = texOffset;
        float v1 = texOffset + (beamHeight / 16f);
        // Shared by all sixteen vertices, so every face gets identical lighting.
        int light = 0xF000F0;

        // North face
        consumer.method_22918(matrix, -beamWidth, 0, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v0)
                .method_60803(light)
                .method_22914(0f, 0f, -1f);

        consumer.method_22918(matrix, -beamWidth, beamHeight, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v1)
                .method_60803(light)
                .method_22914(0f, 0f, -1f);

        consumer.method_22918(matrix, beamWidth, beamHeight, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v1)
                .method_60803(light)
                .method_22914(0f, 0f, -1f);

        consumer.method_22918(matrix, beamWidth, 0, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v0)
                .method_60803(light)
                .method_22914(0f, 0f, -1f);

        // South face
        consumer.method_22918(matrix, beamWidth, 0, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v0)
                .method_60803(light)
                .method_22914(0f, 0f, 1f);

        consumer.method_22918(matrix, beamWidth, beamHeight, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v1)
                .method_60803(light)
                .method_22914(0f, 0f, 1f);

        consumer.method_22918(matrix, -beamWidth, beamHeight, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v1)
                .method_60803(light)
                .method_22914(0f, 0f, 1f);

        consumer.method_22918(matrix, -beamWidth, 0, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v0)
                .method_60803(light)
                .method_22914(0f, 0f, 1f);

        // West face
        consumer.method_22918(matrix, -beamWidth, 0, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v0)
                .method_60803(light)
                .method_22914(-1f, 0f, 0f);

        consumer.method_22918(matrix, -beamWidth, beamHeight, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v1)
                .method_60803(light)
                .method_22914(-1f, 0f, 0f);

        consumer.method_22918(matrix, -beamWidth, beamHeight, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v1)
                .method_60803(light)
                .method_22914(-1f, 0f, 0f);

        consumer.method_22918(matrix, -beamWidth, 0, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v0)
                .method_60803(light)
                .method_22914(-1f, 0f, 0f);

        // East face
        consumer.method_22918(matrix, beamWidth, 0, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v0)
                .method_60803(light)
                .method_22914(1f, 0f, 0f);

        consumer.method_22918(matrix, beamWidth, beamHeight, -beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(0f, v1)
                .method_60803(light)
                .method_22914(1f, 0f, 0f);

        consumer.method_22918(matrix, beamWidth, beamHeight, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v1)
                .method_60803(light)
                .method_22914(1f, 0f, 0f);

        consumer.method_22918(matrix, beamWidth, 0, beamWidth)
                .method_22915(red, green, blue, alpha)
                .method_22913(1f, v0)
                .method_60803(light)
                .method_22914(1f, 0f, 0f);
    }
}
