// Stand-in for Minecraft's DrawContext (class_332): draws nothing, but records each call in
// screen coordinates after the matrix stack, for the console to print.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    private String at(float x, float y) {
        Vector2f p = matrices.transformPosition(new Vector2f(x, y));
        return "(" + Math.round(p.x) + "," + Math.round(p.y) + ")";
    }

    private float scale() {
        return (float) Math.sqrt(Math.abs(matrices.determinant()));
    }

    private static String color(int argb) {
        return String.format("#%08X", argb);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        standin.game.Game.draw("fill " + at(x1, y1) + "-" + at(x2, y2) + " " + color(color));
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        method_51439(font, text, x, y, color, true);
    }

    /**
     * The shadow flag and any sibling's own colour are not recorded here; only the root style's
     * colour, or else the argument, is printed.
     */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        int rgb = text.method_10866().standin$rgb();
        String shown = rgb >= 0 ? color(0xFF000000 | rgb) : color(color);
        standin.game.Game.draw("text \"" + text.getString() + "\" at " + at(x, y) + " " + shown
                + (scale() != 1f ? String.format(" scale %.2f", scale()) : ""));
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        method_51439(font, class_2561.method_43470(text), x, y, color, true);
    }

    public void method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        method_51439(font, text.standin$text(), x, y, color, true);
    }

    public void method_51445(class_1799 stack, int x, int y) {
        standin.game.Game.draw("item " + stack.method_7909().standin$id() + " at " + at(x, y));
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        method_25291(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
    }

    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight, int color) {
        standin.game.Game.draw("texture " + standin.game.Game.texture(texture) + " at " + at(x, y) + " size "
                + Math.round(width * scale()) + "x" + Math.round(height * scale())
                + (color != -1 ? " tint " + color(color) : ""));
    }

    /**
     * Records only the corners here; Minecraft pushes the area onto a stack, intersected with the
     * one in force, and disabling pops back to that one.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        standin.game.Game.draw("scissor " + at(x1, y1) + "-" + at(x2, y2));
    }

    public void method_44380() {
        standin.game.Game.draw("scissor off");
    }
}
