// Stand-in for Minecraft's RenderPipeline (com.mojang.blaze3d.pipeline): a named pipeline and
// its builder; the stand-in records pipelines, it doesn't run shaders.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * The builder keeps only the location and drops every other setting, so both shader getters return
 * the location, not a shader.
 */
public record RenderPipeline(String location) {
    public static Builder builder() {
        return new Builder();
    }

    public String getVertexShader() {
        return location;
    }

    public String getFragmentShader() {
        return location;
    }

    public static class Builder {
        private String location;

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location);
        }
    }
}
