/*
 * Two target categories, block and entity, each with a fixed hex colour; getColor converts that
 * hex string to RGBA floats through ColorUtils on every call, caching nothing.
 */
package com.pridezo.features.ping.models;

import com.pridezo.utils.ColorUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum TargetType {
    BLOCK("#3399FF"),
    ENTITY("#FF4444");

    private final String hexColor;

    TargetType(final String hexColor) {
        this.hexColor = hexColor;
    }

    public float[] getColor() {
        return ColorUtils.hexToRgba(this.hexColor);
    }

    public String getHexColor() {
        return hexColor;
    }
}
