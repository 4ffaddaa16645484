package com.pridezo.keybindings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_304;

@Environment(EnvType.CLIENT)
public class KeyBindCategories {
    /**
     * Category ids for the key settings. The pool and scan keys register under PrideZo.
     */
    public static final class_304.class_11900 PrideZo = class_304.class_11900.method_74698(class_2960.method_60654("pridezo"));
    public static final class_304.class_11900 PrideZoPings = class_304.class_11900.method_74698(class_2960.method_60654("pridezo_pings"));
}
