/*
 * Builds a PingAuthor from a JSON object by logging the raw object and letting Gson map its fields
 * by reflection; a fresh Gson is created on each call.
 */
package com.pridezo.features.ping.models.deserialize;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridezo.features.ping.models.PingAuthor;
import com.pridezo.utils.Logger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PingAuthorDeserializer {
    public static PingAuthor fromJson(JsonObject json) {
        Gson gson = new Gson();

        Logger.printWithWrapper(json);
        return gson.fromJson(json, PingAuthor.class);
    }
}
