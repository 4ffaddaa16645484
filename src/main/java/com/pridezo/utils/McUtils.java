/*
 * Gives static access to the client instance from class_310.method_1551 and to its field_1724.
 */
package com.pridezo.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class McUtils {
    /**
     * Captured once, when the class is first loaded.
     */
    private static final class_310 client = class_310.method_1551();

    public static class_310 getClient() {
        return client;
    }

    public static class_746 getPlayer() {
        // Read from the client on every call rather than cached.
        return client.field_1724;
    }
}
