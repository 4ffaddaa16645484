// Stand-in for Minecraft's VertexConsumer (class_4588): counts the vertices it is given.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4588 {
    int vertices;

    /**
     * Only counts; the game transforms this position by the matrix and stores it.
     */
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        vertices++;
        return this;
    }

    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_22922(int overlay) {
        return this;
    }

    public class_4588 method_60803(int light) {
        return this;
    }

    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }
}
