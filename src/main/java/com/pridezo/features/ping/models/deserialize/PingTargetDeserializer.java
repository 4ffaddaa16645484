package com.pridezo.features.ping.models.deserialize;

import com.google.gson.JsonObject;
import com.pridezo.features.ping.models.PingTarget;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.features.ping.models.TargetType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class PingTargetDeserializer {
    /**
     * Reads what SerializablePingTarget writes: the enum constant names of type and pingType, the
     * position as {x, y, z}, and the name, which Gson leaves out when it is null.
     */
    public static PingTarget fromJson(JsonObject json) {
        JsonObject position = json.getAsJsonObject("position");
        return new PingTarget(
                TargetType.valueOf(json.get("type").getAsString()),
                new class_243(position.get("x").getAsDouble(), position.get("y").getAsDouble(), position.get("z").getAsDouble()),
                PingType.valueOf(json.get("pingType").getAsString()),
                json.has("name") && !json.get("name").isJsonNull() ? json.get("name").getAsString() : null
        );
    }
}
