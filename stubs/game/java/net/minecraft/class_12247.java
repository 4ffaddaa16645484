// Stand-in for Minecraft's render setup (class_12247) and its builder: the pipeline and the
// textures bound to it; the other builder steps only carry settings the stand-in doesn't draw.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

public record class_12247(RenderPipeline pipeline, List<class_2960> textures) {
    public static Builder method_75927(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static class Builder {
        private final RenderPipeline pipeline;
        private final List<class_2960> textures = new ArrayList<>();

        Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder method_75934(String sampler, class_2960 texture) {
            textures.add(texture);
            return this;
        }

        public Builder method_75928() {
            return this;
        }

        public Builder method_75935() {
            return this;
        }

        public Builder method_75937() {
            return this;
        }

        public Builder method_75930(class_12245 target) {
            return this;
        }

        public Builder method_75929(int bufferSize) {
            return this;
        }

        public class_12247 method_75938() {
            return new class_12247(pipeline, textures);
        }
    }
}
