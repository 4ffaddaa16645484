/*
 * Pulls three strings out of a JSON object once, in the constructor, through one shared reader
 * that tolerates missing keys, and keeps them as final fields behind plain getters.
 */
package com.pridezo.utils.updater;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The newest version as GET /version reports it. A missing or null field reads as null.
 */
@Environment(EnvType.CLIENT)
public class VersionModel {
    private final String version;
    private final String description;
    private final String link;

    public VersionModel(JsonObject data) {
        this.version = getString(data, "version");
        this.description = getString(data, "description");
        this.link = getString(data, "link");
    }

    /**
     * getAsString also gives the text of a number or boolean, so a version of 2 reads as "2"; an
     * object value makes Gson throw.
     */
    private static String getString(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
