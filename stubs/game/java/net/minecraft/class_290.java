// Stand-in for Minecraft's VertexFormats (class_290).
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    /**
     * Both formats here are bare objects with no vertex elements, unlike Minecraft's, whose
     * formats list their elements.
     */
    public static final VertexFormat field_1580 = new VertexFormat();
    public static final VertexFormat field_1590 = new VertexFormat();

    private class_290() {
    }
}
