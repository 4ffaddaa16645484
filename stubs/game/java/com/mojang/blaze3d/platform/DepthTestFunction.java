// Stand-in for Minecraft's DepthTestFunction (com.mojang.blaze3d.platform).
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST, LEQUAL_DEPTH_TEST, GREATER_DEPTH_TEST
}
