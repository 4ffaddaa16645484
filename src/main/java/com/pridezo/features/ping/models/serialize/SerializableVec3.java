/*
 * Holds a class_243 vector's three coordinates as plain public doubles x, y and z; the private
 * constructor leaves from() as the only way to build one.
 */
package com.pridezo.features.ping.models.serialize;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class SerializableVec3 {
    public double x;
    public double y;
    public double z;

    private SerializableVec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SerializableVec3 from(class_243 vec) {
        return new SerializableVec3(vec.field_1352, vec.field_1351, vec.field_1350);
    }
}
