/*
 * Keeps the process-wide mythic pool and a load status, fetched from the API's mythic-pool
 * endpoint. init starts an asynchronous GET whose success callback parses rows into a raid-key map
 * and swaps in a new MythicPool; failures only change status, so readers keep the previous pool.
 * refreshOnOpen wraps init with a one-minute throttle. Fields are volatile so values written
 * inside the callbacks are visible to readers on other threads.
 */
package com.pridezo.features.raid.aspects.pool.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MythicPoolStore {

    private MythicPoolStore() {}

    /**
     * Starts as an empty pool with no stamp, so isEmpty is true and forRaid gives empty lists
     * before the first load.
     */
    private static volatile MythicPool mythicPool = new MythicPool(Map.of(), null);

    @Environment(EnvType.CLIENT)
    public enum Status { LOADING, LOADED, ERROR }

    /**
     * LOADING at start and again each time init begins; only a fully parsed response sets LOADED.
     */
    private static volatile Status status = Status.LOADING;

    private static final long REFRESH_COOLDOWN_MS = 60_000L;
    /**
     * Starting at 0 means the first refreshOnOpen always passes the cooldown check.
     */
    private static volatile long lastFetchAttemptMs = 0L;

    public static MythicPool get() {
        return mythicPool;
    }

    public static Status status() {
        return status;
    }

    public static boolean isEmpty() {
        return mythicPool.aspectsByRaid().isEmpty();
    }

    /**
     * Calls within 60 seconds of the last attempt are skipped, e.g. an attempt at t makes an open
     * at t+30s do nothing, while one at t+60s fetches again. The stamp is set before the request,
     * so failed fetches are throttled too; direct init calls do not touch it.
     */
    public static void refreshOnOpen() {
        long now = System.currentTimeMillis();
        if (now - lastFetchAttemptMs < REFRESH_COOLDOWN_MS) return;
        lastFetchAttemptMs = now;
        init();
    }

    public static void init() {
        HttpClient httpClient = new HttpClient();
        String url = PrideZoClient.ENV.apiBaseUrl() + "/mythic-pool";
        status = Status.LOADING;
        httpClient.exchange("GET", url, null).subscribe(
                response -> {
                    if (!response.isSuccess()) {
                        status = Status.ERROR;
                        Logger.warn("could not load mythic pool: " + response.errorSummary());
                        return;
                    }
                    try {
                        JsonArray rows = response.dataArray();
                        // A successful response without a data array counts as an error and leaves
                        // the current pool in place.
                        if (rows == null) {
                            status = Status.ERROR;
                            Logger.warn("could not load mythic pool: no data array in response");
                            return;
                        }
                        Map<String, List<String>> byRaid = new LinkedHashMap<>();
                        String latestUpdatedAt = null;
                        for (JsonElement element : rows) {
                            JsonObject row = element.getAsJsonObject();
                            // Rows without raidKey are skipped; a repeated raidKey replaces the
                            // earlier row's list.
                            if (!row.has("raidKey")) continue;
                            String raidKey = row.get("raidKey").getAsString();
                            List<String> names = new ArrayList<>();
                            // A missing or non-array aspects value yields an empty list for that
                            // raid.
                            if (row.has("aspects") && row.get("aspects").isJsonArray()) {
                                for (JsonElement name : row.getAsJsonArray("aspects")) {
                                    names.add(name.getAsString());
                                }
                            }
                            byRaid.put(raidKey, names);
                            if (row.has("updatedAt") && !row.get("updatedAt").isJsonNull()) {
                                String updatedAt = row.get("updatedAt").getAsString();
                                // Keeps the lexicographically greatest updatedAt across rows; JSON
                                // nulls are ignored, and when no row has one the stamp stays null.
                                if (latestUpdatedAt == null || updatedAt.compareTo(latestUpdatedAt) > 0) {
                                    latestUpdatedAt = updatedAt;
                                }
                            }
                        }
                        // The pool is replaced only after every row parsed; any exception inside
                        // the loop falls to the catch and keeps the old pool.
                        mythicPool = new MythicPool(byRaid, latestUpdatedAt);
                        status = Status.LOADED;
                        Logger.printWithWrapper("mythic pool loaded: " + byRaid.size() + " raids");
                    } catch (Exception e) {
                        status = Status.ERROR;
                        Logger.warn("could not parse mythic pool", e);
                    }
                },
                err -> {
                    status = Status.ERROR;
                    Logger.warn("could not load mythic pool", err);
                }
        );
    }

}
