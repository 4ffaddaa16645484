/*
 * Loads raid gambit data from the API into two public static fields: a catalogue of gambit JSON
 * objects keyed by name, and the list of gambit names that are current now. init sends both GET
 * requests at once, and each reply is handled in its own callback, in whatever order they arrive.
 * refreshOnOpen calls init at most once per cooldown window. A failed catalogue load cancels the
 * client's whole data load through PrideZoInitService. A failed current-list load is only logged.
 */
package com.pridezo.features.raid.gambits;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.ApiFailureKind;
import com.pridezo.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class RaidGambitStore {
    /**
     * A new list replaces this one on each good reply and is never changed in place, so a reader
     * holding the old list sees it whole.
     */
    public static List<String> updatedGambitsList = new ArrayList<>();
    /**
     * Null until the first good catalogue reply arrives; a gambit with a duplicate name overwrites
     * the earlier one.
     */
    public static JsonObject raidGambitsJson;

    // Throttle for on-screen-open refresh. First open always loads (lastFetchAttemptMs
    // starts at 0); re-opens only re-fetch once this window has elapsed. A failed fetch
    // consumes the window too and is retried on the next open after it.
    private static final long REFRESH_COOLDOWN_MS = 60_000L;
    private static volatile long lastFetchAttemptMs = 0L;

    /** Re-fetch the catalogue + current-gambit list on an explicit screen open,
     *  throttled by {@link #REFRESH_COOLDOWN_MS}. No-op if still inside the window. */
    public static void refreshOnOpen() {
        long now = System.currentTimeMillis();
        // For example, a fetch at 100,000 ms and an open at 130,000 ms gives 30,000 < 60,000, so
        // it returns; an open at 161,000 ms fetches again.
        if (now - lastFetchAttemptMs < REFRESH_COOLDOWN_MS) return;
        lastFetchAttemptMs = now;
        init();
    }

    public static void init() {

        HttpClient httpClient = new HttpClient();
        String baseUrl = PrideZoClient.ENV.apiBaseUrl();
        httpClient.exchange("GET", baseUrl + "/raid-gambit/catalogue", null)
                .subscribe(response -> {
                    // On failure the old map stays in place, and the reply's own failure kind is
                    // passed on.
                    if (!response.isSuccess()) {
                        Logger.warn("gambit catalogue load failed: " + response.errorSummary());
                        PrideZoInitService.cancelAllDataLoaded("the gambit catalogue",
                                response.failureKind());
                        return;
                    }
                    JsonArray gambits = response.dataArray();
                    // A null array keeps the old map and cancels nothing.
                    if (gambits == null) return;
                    JsonObject map = new JsonObject();
                    for (JsonElement element : gambits) {
                        JsonObject obj = element.getAsJsonObject();
                        map.add(obj.get("name").getAsString(), obj);
                    }
                    // The map is built locally and assigned once, so readers never see it half
                    // filled.
                    raidGambitsJson = map;
                }, err -> {
                    Logger.warn("gambit catalogue load failed", err);
                    PrideZoInitService.cancelAllDataLoaded("the gambit catalogue",
                            ApiFailureKind.TRANSPORT);
                });

        httpClient.exchange("GET", baseUrl + "/raid-gambit", null)
                .subscribe(response -> {
                    // This reply is not checked for success: anything without a "list" array keeps
                    // the old list, and errors here never cancel loading.
                    JsonObject data = response.dataObject();
                    if (data == null || !data.has("list") || !data.get("list").isJsonArray()) return;
                    JsonArray arr = data.getAsJsonArray("list");
                    List<String> updated = new ArrayList<>();
                    for (JsonElement e : arr) updated.add(e.getAsString());
                    updatedGambitsList = updated;
                    Logger.printWithWrapper("current gambits: " + updatedGambitsList);
                }, err -> Logger.warn("could not load current gambits", err));

    }
}
