// Stand-in for Minecraft's NativeImageBackedTexture (class_1043).
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    public class_1043(Supplier<String> name, class_1011 image) {
    }
}
