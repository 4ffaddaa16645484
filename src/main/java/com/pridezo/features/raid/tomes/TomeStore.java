/*
 * Fetches the tome pool from the API and keeps it in three views: the raw JSON objects, their
 * names and a name-to-rarity map. isTome, getRarity and isEmpty read only the map, so they report
 * nothing until init's reply has filled it. A failed request cancels the client's whole data load.
 */
package com.pridezo.features.raid.tomes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.ApiFailureKind;
import com.pridezo.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class TomeStore {

    // Contains json data for tomes
    public static List<JsonObject> tomeJsonList = new ArrayList<>();

    // Contains only tome names for easy string matching check
    public static List<String> tomeNamesList = new ArrayList<>();

    /**
     * When two tomes share a name, the map keeps the last rarity while both lists keep each entry.
     */
    public static HashMap<String, String> tomeRarityMap = new HashMap<>();


    /**
     * Also true after a good reply whose "tomes" array is empty, since the load clears everything
     * first.
     */
    public static boolean isEmpty() {
        return tomeRarityMap.isEmpty();
    }

    /**
     * Returns at once; the collections change later, when the reply comes in.
     */
    public static void init() {

        HttpClient httpClient = new HttpClient();
        String baseUrl = PrideZoClient.ENV.apiBaseUrl();
        httpClient.exchange("GET", baseUrl + "/tome-pool", null)
                .subscribe(response -> {
                    if (!response.isSuccess()) {
                        Logger.warn("tome pool load failed: " + response.errorSummary());
                        PrideZoInitService.cancelAllDataLoaded("the tome list",
                                response.failureKind());
                        return;
                    }
                    JsonObject data = response.dataObject();
                    // If the data or its "tomes" key is missing, the old contents are kept and
                    // loading is not cancelled.
                    if (data == null || !data.has("tomes")) return;
                    JsonArray arr = data.getAsJsonArray("tomes");
                    // The same collection objects are cleared and refilled, so references held
                    // elsewhere still point to the current data.
                    tomeJsonList.clear();
                    tomeNamesList.clear();
                    tomeRarityMap.clear();
                    for (JsonElement element : arr) {
                        JsonObject obj = element.getAsJsonObject();
                        // Each element must be an object with "name" and "rarity" as strings.
                        String name = obj.get("name").getAsString();
                        String rarity = obj.get("rarity").getAsString();
                        tomeJsonList.add(obj);
                        tomeNamesList.add(name);
                        tomeRarityMap.put(name, rarity);
                    }
                }, err -> {
                    Logger.warn("tome pool load failed", err);
                    PrideZoInitService.cancelAllDataLoaded("the tome list",
                            ApiFailureKind.TRANSPORT);
                });

    }

    public static boolean isTome(String itemName) {
        // This is an exact, case-sensitive match on the whole first tooltip line.
        return tomeRarityMap.containsKey(itemName); // Check if the item's name is in the loaded tome mapping
    }

    public static String getRarity(String name) {
        // Returns null for a name that is not in the pool.
        return tomeRarityMap.get(name);
    }
}
