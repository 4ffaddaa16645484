// Stand-in for Minecraft's NativeImage (class_1011): pixels in memory.
package net.minecraft;

/**
 * Unlike Minecraft's native image, close frees nothing and the format is ignored.
 */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void method_4305(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    @Override
    public void close() {
    }

    public enum class_1012 {
        field_4997
    }
}
