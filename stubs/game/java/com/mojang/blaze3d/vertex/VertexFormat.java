// Stand-in for Minecraft's VertexFormat (com.mojang.blaze3d.vertex) and its draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum class_5596 {
        field_27380, field_27382
    }
}
