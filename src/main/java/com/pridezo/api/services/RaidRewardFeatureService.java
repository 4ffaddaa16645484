/*
 * Sends raid results to the backend API: saveRaidReward PATCHes the user's stored raid reward
 * record and saveRaidHistory POSTs one history entry. Each builds a JSON body with Json.Builder,
 * logs it, attaches the session JWT as a bearer token, and hands the outcome to handleSaveResult
 * or, on a transport error, to reportSaveTransportFailure. Aspect and tome lists are turned into
 * JSON arrays by generateNewAspectsJson and generateNewTomesJson. Both saves read
 * PrideZoInitService.getUser(), so a user must be set first, and saveRaidReward also needs that
 * user's raid reward record.
 */
package com.pridezo.api.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.models.RaidRewardFeature;
import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.tomes.WynnTome;
import com.pridezo.utils.Logger;
import com.pridezo.utils.Messages;
import com.pridezo.utils.http.ApiFailureKind;
import com.pridezo.utils.http.ApiResponse;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.json.Json;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class RaidRewardFeatureService {
    private final HttpClient httpClient = new HttpClient();
    private final String apiBaseUrl = PrideZoClient.ENV.apiBaseUrl();

    /**
     * Falls back to "unknown" both when the container is absent and when the lookup throws, so the
     * body always gets a string.
     */
    private String getMinecraftVersion() {
        try {
            return FabricLoader.getInstance()
                    .getModContainer("minecraft")
                    .map(container -> container.getMetadata().getVersion().getFriendlyString())
                    .orElse("unknown");
        } catch (Exception e) {
            return "unknown";
        }
    }

    private String getModVersion() {
        try {
            return FabricLoader.getInstance()
                    .getModContainer("pridezo")
                    .map(container -> container.getMetadata().getVersion().getFriendlyString())
                    .orElse("unknown");
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * The counts and aspects come from raidReward, but the document id in the URL is read from the
     * user's stored record, so the record patched is always the user's own.
     */
    public void saveRaidReward(RaidRewardFeature raidReward) {
        Json.Builder body = Json.object()
                .put("dryTomes", raidReward.getDryTomes())
                .put("dryAspects", raidReward.getDryAspects())
                .put("dryAspectPulls", raidReward.getDryAspectPulls())
                .put("dryPulls", raidReward.getDryPulls())
                .put("aspects", generateNewAspectsJson(raidReward.getAspects()));

        // playerName is only sent when a player with a name is present
        class_310 client = class_310.method_1551();
        // When either check fails, playerName is left out of the body rather than sent as null.
        if (client.field_1724 != null && client.field_1724.method_5477() != null) {
            body.put("playerName", client.field_1724.method_5477().getString());
        }

        // Mod and Minecraft version
        body.put("modVersion", getModVersion())
                .put("mcVersion", getMinecraftVersion());

        Logger.printWithWrapper("Reward: " + body.toJson());

        httpClient.exchange(
                "PATCH",
                apiBaseUrl + "/raid-rewards/" + PrideZoInitService.getUser().getRaidRewardFeature().getDocumentId(),
                body.toJson(),
                "Authorization", "Bearer " + PrideZoInitService.getUser().getJwt()
        ).subscribe(
                res -> handleSaveResult("raid data", "save-raid", res),
                err -> reportSaveTransportFailure("raid data")
        );
    }

    /**
     * Primitive counts and flags are always sent; the nullable arguments decide which optional
     * keys appear.
     */
    public void saveRaidHistory(int dry_aspects, int dry_tomes, int aspect_pulls, List<WynnAspect> mythic_aspects, List<WynnTome> mythic_tomes, int pulls, String raid_name, String mod_version, boolean mythic_tomes_found, boolean mythic_aspects_found, List<WynnAspect> scannedAspects, List<WynnTome> scannedTomes, String error_message, int dry_aspect_pulls, int dry_pulls) {
        Json.Builder body = Json.object()
                .put("dryAspects", dry_aspects)
                .put("dryTomes", dry_tomes)
                .put("aspectPulls", aspect_pulls)
                .put("pulls", pulls)
                .put("mythicTomesFound", mythic_tomes_found)
                .put("mythicAspectsFound", mythic_aspects_found)
                .put("modVersion", mod_version)
                .put("dryAspectPulls", dry_aspect_pulls)
                .put("dryPulls", dry_pulls);

        // Scanned lists are sent whenever non-null, even if empty, while mythic lists need at
        // least one entry: an empty scannedAspects yields "scannedAspects": [], but an empty
        // mythic_aspects leaves the key out.
        if (raid_name != null) body.put("raidName", raid_name.toLowerCase());
        if (scannedAspects != null) body.put("scannedAspects", generateNewAspectsJson(scannedAspects));
        if (scannedTomes != null) body.put("scannedTomes", generateNewTomesJson(scannedTomes));
        if (mythic_aspects != null && !mythic_aspects.isEmpty()) {
            body.put("mythicAspects", generateNewAspectsJson(mythic_aspects));
        }
        if (mythic_tomes != null && !mythic_tomes.isEmpty()) {
            body.put("mythicTomes", generateNewTomesJson(mythic_tomes));
        }

        Logger.printWithWrapper("History: " + body.toJson());

        // A new random Idempotency-Key is made on every call, so two calls with identical bodies
        // still carry different keys.
        httpClient.exchange(
                "POST",
                apiBaseUrl + "/mythic-histories",
                body.toJson(),
                "Authorization", "Bearer " + PrideZoInitService.getUser().getJwt(),
                "Idempotency-Key", UUID.randomUUID().toString()
        ).subscribe(
                res -> handleSaveResult("mythic history", "save-history", res),
                err -> reportSaveTransportFailure("mythic history")
        );
    }

    /**
     * Routes a completed save request: success logs, a 401 (rejected session) hands off to
     * the session-rejected flow, and any other failure is logged and shown as an error
     * chat message.
     */
    private static void handleSaveResult(String what, String tag, ApiResponse res) {
        if (res.isSuccess()) {
            Logger.printWithWrapper("Saved " + what + " (" + res.status() + ")");
            return;
        }

        // Only UNAUTHORIZED gets special routing; every other kind reaches the warning and chat
        // message below.
        ApiFailureKind kind = res.failureKind();
        if (kind == ApiFailureKind.UNAUTHORIZED) {
            // The reason string joins the tag and status, e.g. "save-raid" becomes
            // "save-raid-401".
            PrideZoInitService.onSessionRejected(tag + "-401");
            return;
        }

        // The failure goes both to the log, with the response's error summary, and to chat, with a
        // message chosen by what and kind.
        Logger.warn("save " + what + " failed: " + res.errorSummary());
        ClientLogger.sendClientMessageWithColorCodes(Messages.saveFailure(what, kind), LogType.ERROR);
    }

    /** Transport-level error — same chat treatment as an HTTP failure. */
    private static void reportSaveTransportFailure(String what) {
        // The error object itself is not used; the fixed TRANSPORT kind alone picks the chat
        // message.
        ClientLogger.sendClientMessageWithColorCodes(
                Messages.saveFailure(what, ApiFailureKind.TRANSPORT), LogType.ERROR);
    }

    /**
     * Each aspect becomes one object with snake_case keys, in the collection's iteration order; an
     * empty collection gives an empty array.
     */
    public JsonElement generateNewAspectsJson(Collection<WynnAspect> aspects) {
        JsonArray jsonArray = new JsonArray();

        for (WynnAspect aspect : aspects) {
            JsonObject aspectJson = new JsonObject();
            aspectJson.addProperty("name", aspect.getName());
            aspectJson.addProperty("rarity", aspect.getRarity());
            aspectJson.addProperty("start_tier", aspect.getStartTier());
            aspectJson.addProperty("end_tier", aspect.getEndTier());
            aspectJson.addProperty("aspect_count", aspect.getAspectCount());
            aspectJson.addProperty("tier_limit", aspect.getTierLimit());
            aspectJson.addProperty("class_name", aspect.getClass_name());
            jsonArray.add(aspectJson);
        }

        return jsonArray;
    }

    /**
     * Only name and rarity are sent per tome, so the array has one two-key object for each tome.
     */
    public JsonElement generateNewTomesJson(Collection<WynnTome> tomes) {
        JsonArray jsonArray = new JsonArray();

        for (WynnTome tome : tomes) {
            JsonObject tomeJson = new JsonObject();
            tomeJson.addProperty("name", tome.getName());
            tomeJson.addProperty("rarity", tome.getRarity());
            jsonArray.add(tomeJson);
        }

        return jsonArray;
    }

}
