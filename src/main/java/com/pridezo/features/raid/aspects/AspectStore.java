/*
 * Holds the aspect catalogue in static lists and maps, which AspectHelper reads when it builds
 * aspects. init subscribes to the backend fetch. On success, each per-class aspects object is
 * split into one-key objects, and each aspect's rarity and required class are stored under its
 * name. On failure it logs the error and cancels the global data-loaded state.
 */
package com.pridezo.features.raid.aspects;

import com.google.gson.JsonObject;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.ApiFailureKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AspectStore {
    public static List<JsonObject> aspectJsonList = new ArrayList<>();
    public static List<String> aspectNamesList = new ArrayList<>();
    public static HashMap<String, String> aspectRarityMap = new HashMap<>();
    public static HashMap<String, String> aspectClassNameMap = new HashMap<>();

    public static void init() {
        AspectHelper.storeAspectsListFromAPI().subscribe(aspectList -> {
            aspectJsonList = aspectList;
            List<JsonObject> jsonList = combineJsonObjects(aspectJsonList);

            // Each entry's single key is the aspect name. Its value must have string fields rarity
            // and requiredClass, or this callback throws. A name seen twice keeps the later
            // values.
            jsonList.forEach(aspect -> {

                // Get the aspect name
                String firstKey = aspect.keySet().iterator().next();

                JsonObject jsonObject = new JsonObject();
                jsonObject.add("tiers", aspect.get(firstKey).getAsJsonObject().get("tiers"));

                // Aspect Rarity
                aspectRarityMap.put(firstKey, aspect.get(firstKey).getAsJsonObject().get("rarity").getAsString());

                // Aspect class names
                aspectClassNameMap.put(firstKey, aspect.get(firstKey).getAsJsonObject().get("requiredClass").getAsString());
            });

            // The names come from the raw per-class objects, and this list is reassigned only
            // after both maps are filled.
            aspectNamesList = AspectHelper.aspectNameslist(aspectJsonList);
        }, err -> {
            Logger.warn("aspect catalogue load failed", err);
            PrideZoInitService.cancelAllDataLoaded("the aspect catalogue", ApiFailureKind.TRANSPORT);
        });
    }

    /**
     * Splits objects into one-key objects, so [{A:x, B:y}, {C:z}] becomes [{A:x}, {B:y}, {C:z}].
     * init can then read each aspect with iterator().next().
     */
    public static List<JsonObject> combineJsonObjects(List<JsonObject> jsonObjects) {
        List<JsonObject> combinedList = new ArrayList<>();

        for (JsonObject jsonObject : jsonObjects) {
            for (String key : jsonObject.keySet()) {
                // Create a new JsonObject with a single key-value pair
                JsonObject singlePairObject = new JsonObject();
                singlePairObject.add(key, jsonObject.get(key));

                // Add the new JsonObject to the combinedList
                combinedList.add(singlePairObject);
            }
        }

        return combinedList;
    }

}
