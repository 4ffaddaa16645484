// Stand-in for Minecraft's RenderPipelines (class_10799): the pipelines the mod names.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Only locations are set, while Minecraft's pipelines also carry shaders, vertex formats and
 * blending.
 */
public final class class_10799 {
    public static final RenderPipeline field_56883 = RenderPipeline.builder().withLocation("gui_textured").build();
    public static final RenderPipeline field_56812 = RenderPipeline.builder().withLocation("beacon_beam").build();
    public static final RenderPipeline field_56879 = RenderPipeline.builder().withLocation("position_color").build();
    public static final RenderPipeline field_56906 = RenderPipeline.builder().withLocation("position_tex_color").build();

    private class_10799() {
    }
}
