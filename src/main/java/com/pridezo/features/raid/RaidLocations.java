/*
 * Keeps a static list of named raid reward chest positions and answers whether the local player is
 * near any of them. init fills the list. Both queries read the client's current player and compare
 * its position with each location in insertion order, and the first location within
 * minDistanceToRaidChest wins. If init has not run, the list is empty and every check finds
 * nothing.
 */
package com.pridezo.features.raid;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class RaidLocations {
    static List<Location> locations = new ArrayList<>();
    /**
     * The radius is inclusive, so a distance of exactly 20.0 still counts as next to a chest.
     */
    static double minDistanceToRaidChest = 20.0;

    /**
     * Appends to the list, so a second call adds every entry again. Duplicates repeat checks but
     * cannot change either query's result.
     */
    public static void init() {
        // Add locations
        locations.add(new Location("TCC", new double[]{10816, 45, 3901}));
        locations.add(new Location("TNA", new double[]{24488, 8, -23877}));
        locations.add(new Location("NOL", new double[]{11006, 58, 2909}));
        locations.add(new Location("NOTG", new double[]{10343, 41, 3111}));
        locations.add(new Location("WTP", new double[]{-19065, 125, -1820}));
    }

    /**
     * Returns false when the client has no player or no location is in range. Otherwise it returns
     * true at the first location whose distance is at most minDistanceToRaidChest.
     */
    public static Boolean isPlayerNextToRaidRewardChest() {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;

        if (player != null) {
            // Get player position
            class_243 playerPos = player.method_73189();

            // Convert locations list to an array of coordinates
            double[][] chestCoordinates = locations.stream()
                    .map(location -> location.coordinates)
                    .toList()
                    .toArray(new double[0][]);

            // Calculate distance
            for (double[] location : chestCoordinates) {
                double targetX = location[0];
                double targetY = location[1];
                double targetZ = location[2];

                // The distance is measured between two three-dimensional points, so height counts.
                // A player at 10816, 65, 3901 is exactly 20.0 from the TCC entry and still in
                // range.
                double distance = playerPos.method_1022(new class_243(targetX, targetY, targetZ));

                if (distance <= minDistanceToRaidChest) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Runs the same scan as isPlayerNextToRaidRewardChest but returns the name of the first
     * location in range, in init's order. It returns null when there is no player or nothing is
     * close.
     */
    public static String getNearbyRaidNameByRaidRewardChest() {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;

        if (player != null) {
            // Get player position
            class_243 playerPos = player.method_73189();


            // Calculate distance
            for (Location location : locations) {
                double targetX = location.coordinates[0];
                double targetY = location.coordinates[1];
                double targetZ = location.coordinates[2];

                double distance = playerPos.method_1022(new class_243(targetX, targetY, targetZ));

                if (distance <= minDistanceToRaidChest) {
                    return location.name;
                }
            }

        }

        return null;
    }
}
