/*
 * Builds and caches render layers for ping textures, player skins and circles, each with a chosen
 * depth test, and draws a unit quad into them. renderSeeThoughTexture emits the same quad into a
 * GREATER_DEPTH_TEST layer and a LEQUAL_DEPTH_TEST layer for one texture; the two tests pass on
 * complementary depth ranges, so between them every pixel of the quad is drawn whether or not
 * geometry is in front of it. Layers are built lazily per key in concurrent maps and then reused,
 * each with the same buffer size.
 */
package com.pridezo.features.ping.util;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12245;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class SeeThroughRenderer {
    /**
     * Passed to method_75929 for every layer built in this class.
     */
    private static final int BUFFER_SIZE = 256;

    // Caching for texture-based layers
    private static final Map<String, class_1921> TEXTURE_WITH_DEPTH = new ConcurrentHashMap<>();
    /**
     * Holds the layers for every depth test other than GREATER_DEPTH_TEST; the GREATER ones go in
     * TEXTURE_WITH_DEPTH.
     */
    private static final Map<String, class_1921> TEXTURE_NO_DEPTH = new ConcurrentHashMap<>();

    // Cache for circle layers
    private static final Map<String, class_1921> CIRCLE_LAYERS = new ConcurrentHashMap<>();

    // Cache for skin layers, keyed by skin and depth test
    private static final Map<String, class_1921> SKIN_LAYERS = new ConcurrentHashMap<>();

    /**
     * Private so the class is used only through its static methods.
     */
    private SeeThroughRenderer() {
    }

    /**
     * Both passes share the same matrices, so the two copies of the quad line up exactly; the
     * GREATER pass is submitted first.
     */
    public static void renderSeeThoughTexture(class_4587 matrices, class_4597 buffers, class_2960 texture) {
        class_4588 greaterDepthConsumer = buffers.method_73477(
                getTextureLayer(texture, DepthTestFunction.GREATER_DEPTH_TEST)
        );
        renderTextureQuad(matrices, greaterDepthConsumer);

        class_4588 lequalDepthConsumer = buffers.method_73477(
                getTextureLayer(texture, DepthTestFunction.LEQUAL_DEPTH_TEST)
        );
        renderTextureQuad(matrices, lequalDepthConsumer);
    }


    private static class_1921 getTextureLayer(class_2960 texture, DepthTestFunction depthTest) {
        // Within a map the key is the texture string alone, so any non-GREATER test reuses
        // whichever layer was built first for that texture; the callers here pass only GREATER and
        // LEQUAL.
        Map<String, class_1921> cache = (depthTest == DepthTestFunction.GREATER_DEPTH_TEST)
                ? TEXTURE_WITH_DEPTH : TEXTURE_NO_DEPTH;

        // ConcurrentHashMap.computeIfAbsent runs the builder at most once per key, so each layer
        // and its pipeline are created once and then shared.
        return cache.computeIfAbsent(texture.toString(), key -> {
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation("ping/texture_" + depthTest.name().toLowerCase())
                    .withVertexShader(class_10799.field_56906.getVertexShader())
                    .withFragmentShader(class_10799.field_56906.getFragmentShader())
                    .withDepthTestFunction(depthTest)
                    .withCull(false)
                    .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                    .build();

            // The texture is bound as Sampler0 and so fixed into the layer, which is why this
            // cache is keyed by texture.
            class_12247 setup = class_12247.method_75927(pipeline)
                    .method_75934("Sampler0", texture)
                    .method_75928()
                    .method_75935()
                    .method_75930(class_12245.field_63976)
                    .method_75929(BUFFER_SIZE)
                    .method_75938();

            // The layer name depends only on the depth test, so layers for different textures
            // share a name; the cache, not the name, keeps them apart.
            return class_1921.method_75940(
                    "ping_texture_" + depthTest.name().toLowerCase(),
                    setup
            );
        });
    }

    /**
     * One layer per depth-function name, with no texture sampler and with a different shader and
     * draw mode from the textured layers.
     */
    public static class_1921 getCircleLayer(DepthTestFunction depthTest) {
        return CIRCLE_LAYERS.computeIfAbsent(depthTest.name(), key -> {
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation("ping/circle_" + key.toLowerCase())
                    .withVertexShader(class_10799.field_56879.getVertexShader())
                    .withFragmentShader(class_10799.field_56879.getFragmentShader())
                    .withDepthTestFunction(depthTest)
                    .withCull(false)
                    .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27380)
                    .build();

            // Compared with the texture layer, no Sampler0 is bound and method_75937 is added.
            class_12247 setup = class_12247.method_75927(pipeline)
                    .method_75928()
                    .method_75935()
                    .method_75937()
                    .method_75930(class_12245.field_63976)
                    .method_75929(BUFFER_SIZE)
                    .method_75938();

            return class_1921.method_75940(
                    "ping_circle_" + key.toLowerCase(),
                    setup
            );
        });
    }

    public static class_1921 getSkinLayer(class_2960 skin, DepthTestFunction depthTest) {
        // The key joins the skin's string form and the depth name, giving each skin its own layer
        // per depth test, for example a skin id followed by _GREATER_DEPTH_TEST.
        return SKIN_LAYERS.computeIfAbsent(skin + "_" + depthTest.name(), key -> {
            // Uses vertex format field_1590 rather than the field_1580 of the other two layers, so
            // consumers of this layer must emit the elements that format expects.
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation("ping/skin_" + depthTest.name().toLowerCase())
                    .withVertexShader(class_10799.field_56906.getVertexShader())
                    .withFragmentShader(class_10799.field_56906.getFragmentShader())
                    .withDepthTestFunction(depthTest)
                    .withCull(false)
                    .withVertexFormat(class_290.field_1590, VertexFormat.class_5596.field_27382)
                    .build();

            // Unlike the texture layer, method_75935 is not called here.
            class_12247 setup = class_12247.method_75927(pipeline)
                    .method_75934("Sampler0", skin)
                    .method_75928()
                    .method_75930(class_12245.field_63976)
                    .method_75929(BUFFER_SIZE)
                    .method_75938();

            return class_1921.method_75940(
                    "ping_skin_" + depthTest.name().toLowerCase(),
                    setup
            );
        });
    }

    // White, full-bright unit quad centered on the origin
    public static void renderTextureQuad(class_4587 matrices, class_4588 vc) {
        // Vertices pass through the pose's position matrix, so the caller's matrix stack decides
        // where the quad lands and how large it is.
        Matrix4f m = matrices.method_23760().method_23761();
        // A half-size of 0.5 puts the corners at plus or minus 0.5, giving a 1 by 1 quad.
        float s = 0.5f;

        // Corners run counter-clockwise in the XY plane, (-s,-s), (s,-s), (s,s), (-s,s), with v at
        // 1 along the bottom edge and 0 along the top; every pipeline here disables culling, so
        // the quad shows from both sides.
        vc.method_22918(m, -s, -s, 0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(0f, 1f)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0f, 0f, 1f);

        vc.method_22918(m, s, -s, 0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(1f, 1f)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0f, 0f, 1f);

        vc.method_22918(m, s, s, 0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(1f, 0f)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0f, 0f, 1f);

        vc.method_22918(m, -s, s, 0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(0f, 0f)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0f, 0f, 1f);
    }
}
