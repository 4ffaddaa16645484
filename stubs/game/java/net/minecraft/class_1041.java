// Stand-in for Minecraft's Window (class_1041): a fixed size with no native window (handle 0).
package net.minecraft;

/**
 * Minecraft reads these sizes from the live framebuffer and GUI scale instead.
 */
public class class_1041 {
    private int scaledWidth = 480;
    private int scaledHeight = 270;
    private double scaleFactor = 2;

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public long method_4490() {
        return 0L;
    }

    public void standin$resize(int scaledWidth, int scaledHeight, double scaleFactor) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.scaleFactor = scaleFactor;
    }
}
