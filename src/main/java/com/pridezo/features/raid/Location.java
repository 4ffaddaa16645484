/*
 * Holds a raid name and its x, y, z coordinates for the distance checks in RaidLocations.
 */
package com.pridezo.features.raid;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Location {
    String name;
    double[] coordinates;

    public Location(String name, double[] coordinates) {
        this.name = name;
        this.coordinates = coordinates;
    }
}
