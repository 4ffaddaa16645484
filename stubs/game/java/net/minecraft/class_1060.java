// Stand-in for Minecraft's TextureManager (class_1060): textures registered at run time.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null) old.close();
    }

    public boolean standin$has(class_2960 id) {
        return textures.containsKey(id);
    }
}
