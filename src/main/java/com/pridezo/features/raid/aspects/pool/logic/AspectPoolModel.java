/*
 * Builds, at construction, a view of every catalogued aspect merged with the user's owned ones,
 * and ranks the known raids by the expected value of their current mythic pool. The constructor
 * snapshots the pool and authentication flag, then runs catalog, merge and ranking in that order
 * because each step reads the maps the previous one filled. Query methods read those snapshots,
 * except isOwned, which asks for the current user on every call, so a new instance is needed to
 * pick up a reloaded pool.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.api.models.WynnUser;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.raid.aspects.AspectStore;
import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.aspects.pool.data.MythicPool;
import com.pridezo.features.raid.aspects.pool.data.MythicPoolStore;
import com.pridezo.features.raid.aspects.pool.data.Raids;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class AspectPoolModel {

    /**
     * Sort and grouping order; rarities outside this list sort after it.
     */
    public static final List<String> RARITY_ORDER = List.of("mythic", "fabled", "legendary");

    @Environment(EnvType.CLIENT)
    public record RaidScore(String raidKey, double score, int rank) {}

    /**
     * Aspect name to its catalog JSON entry across all classes; a name appearing in several class
     * maps keeps the last one read.
     */
    private final Map<String, JsonObject> catalog = new LinkedHashMap<>();
    private final Map<String, WynnAspect> byName = new LinkedHashMap<>();
    private final List<WynnAspect> aspects = new ArrayList<>();
    /**
     * ranking holds raids best first, and rankByRaid indexes the same records by raid key.
     */
    private final List<RaidScore> ranking = new ArrayList<>();
    private final Map<String, RaidScore> rankByRaid = new LinkedHashMap<>();

    private final MythicPool pool;
    private final boolean authenticated;

    public AspectPoolModel() {
        this.pool = MythicPoolStore.get();
        this.authenticated = PrideZoInitService.isAuthenticated();
        buildCatalog();
        buildMergedAspects();
        buildRanking();
    }

    private void buildCatalog() {
        for (JsonObject classMap : AspectStore.aspectJsonList) {
            if (classMap == null) continue;
            for (String name : classMap.keySet()) {
                JsonElement entry = classMap.get(name);
                if (entry == null || !entry.isJsonObject()) continue;
                catalog.put(name, entry.getAsJsonObject());
            }
        }
    }

    /**
     * An owned aspect replaces the catalog default of the same name, so its real tiers and counts
     * are shown; owned aspects absent from the catalog are left out. The result is sorted by
     * rarity order, then class name with null treated as empty.
     */
    private void buildMergedAspects() {
        Map<String, WynnAspect> ownedMap = new LinkedHashMap<>();
        WynnUser user = PrideZoInitService.getUser();
        if (user != null && user.getRaidRewardFeature() != null) {
            for (WynnAspect owned : user.getRaidRewardFeature().getAspects()) {
                ownedMap.put(owned.getName(), owned);
            }
        }
        for (Map.Entry<String, JsonObject> entry : catalog.entrySet()) {
            String name = entry.getKey();
            WynnAspect merged = ownedMap.getOrDefault(name, defaultAspect(name, entry.getValue()));
            byName.put(name, merged);
            aspects.add(merged);
        }
        aspects.sort(Comparator
                .comparingInt((WynnAspect a) -> rarityIndex(a.getRarity()))
                .thenComparing(a -> a.getClass_name() == null ? "" : a.getClass_name()));
    }

    /**
     * Unowned aspects are shown as progressing from tier 1 to 2 with a count of 0.
     */
    private WynnAspect defaultAspect(String name, JsonObject entry) {
        WynnAspect aspect = new WynnAspect();
        aspect.setName(name);
        aspect.setRarity(stringField(entry, "rarity"));
        aspect.setStartTier("1");
        aspect.setEndTier("2");
        aspect.setAspectCount("0");
        aspect.setTierLimit(defaultTierLimit(entry));
        aspect.setClass_name(stringField(entry, "requiredClass"));
        return aspect;
    }

    /**
     * The limit is tier 2's threshold minus one, e.g. threshold 5 gives "4"; a missing level or
     * non-numeric value falls back to "1".
     */
    private String defaultTierLimit(JsonObject entry) {
        try {
            int threshold = entry.getAsJsonObject("tiers").getAsJsonObject("2").get("threshold").getAsInt();
            return String.valueOf(threshold - 1);
        } catch (Exception e) {
            return "1";
        }
    }

    /**
     * Each raid's score sums score times obtain probability times SCORE_WEIGHT over its pooled
     * aspects found in byName, then rounds to two decimals, e.g. 12.3456 becomes 1234.56, rounds
     * to 1235, and ends as 12.35. The sort is stable, so tied raids keep Raids order; ranks start
     * at 1.
     */
    private void buildRanking() {
        List<RaidScore> scores = new ArrayList<>();
        for (String raidKey : Raids.keys()) {
            double sum = 0;
            for (String aspectName : pool.forRaid(raidKey)) {
                WynnAspect aspect = byName.get(aspectName);
                if (aspect == null) continue;
                sum += AspectScore.getAspectScore(aspect)
                        * AspectScore.getAspectObtainProbability(aspect) * AspectScore.SCORE_WEIGHT;
            }
            scores.add(new RaidScore(raidKey, Math.round(sum * 100.0) / 100.0, 0));
        }
        scores.sort(Comparator.comparingDouble(RaidScore::score).reversed());
        for (int i = 0; i < scores.size(); i++) {
            RaidScore ranked = new RaidScore(scores.get(i).raidKey(), scores.get(i).score(), i + 1);
            ranking.add(ranked);
            rankByRaid.put(ranked.raidKey(), ranked);
        }
    }

    /**
     * A null or unknown rarity maps to the list size so it sorts last.
     */
    private static int rarityIndex(String rarity) {
        if (rarity == null) return RARITY_ORDER.size();
        int idx = RARITY_ORDER.indexOf(rarity.toLowerCase());
        return idx < 0 ? RARITY_ORDER.size() : idx;
    }

    /**
     * Missing keys and JSON nulls both give null.
     */
    private static String stringField(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
    }

    public boolean isAuthenticated() { return authenticated; }

    public MythicPool pool() { return pool; }

    public WynnAspect aspect(String name) { return byName.get(name); }

    /**
     * Pool names unknown to the catalog are skipped; the result uses the same rarity-then-class
     * order as the full list.
     */
    public List<WynnAspect> aspectsForRaid(String raidKey) {
        List<WynnAspect> result = new ArrayList<>();
        for (String name : pool.forRaid(raidKey)) {
            WynnAspect aspect = byName.get(name);
            if (aspect != null) result.add(aspect);
        }
        result.sort(Comparator
                .comparingInt((WynnAspect a) -> rarityIndex(a.getRarity()))
                .thenComparing(a -> a.getClass_name() == null ? "" : a.getClass_name()));
        return result;
    }

    public List<RaidScore> ranking() { return Collections.unmodifiableList(ranking); }
    public RaidScore rankFor(String raidKey) { return rankByRaid.get(raidKey); }

    /**
     * Reads the live user, so ownership can change between calls while the merged aspects stay as
     * built.
     */
    public boolean isOwned(String name) {
        WynnUser user = PrideZoInitService.getUser();
        if (user != null && user.getRaidRewardFeature() != null) {
            return user.getRaidRewardFeature().getAspects().stream().anyMatch(a -> a.getName().equals(name));
        }
        return false;
    }

    /**
     * Uses the description of the aspect's end tier, or the highest numeric tier when that key is
     * missing, e.g. end tier "4" with tiers 1 to 3 uses "3". A string or an array of strings is
     * accepted; any parse error gives an empty list.
     */
    public List<class_2561> descriptionLines(WynnAspect aspect) {
        if (aspect == null) return List.of();
        JsonObject entry = catalog.get(aspect.getName());
        if (entry == null || !entry.has("tiers")) return List.of();
        try {
            JsonObject tiers = entry.getAsJsonObject("tiers");
            String tierKey = aspect.getEndTier();
            if (tierKey == null || !tiers.has(tierKey)) tierKey = highestTierKey(tiers);
            if (tierKey == null || !tiers.has(tierKey)) return List.of();
            JsonElement desc = tiers.getAsJsonObject(tierKey).get("description");
            List<class_2561> lines = new ArrayList<>();
            if (desc.isJsonArray()) {
                for (JsonElement line : desc.getAsJsonArray()) {
                    lines.add(AspectDescription.parse(line.getAsString()));
                }
            } else if (!desc.isJsonNull()) {
                lines.add(AspectDescription.parse(desc.getAsString()));
            }
            return lines;
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * Non-numeric keys are ignored; with no numeric key the result is null.
     */
    private static String highestTierKey(JsonObject tiers) {
        String best = null;
        int bestNum = Integer.MIN_VALUE;
        for (String key : tiers.keySet()) {
            try {
                int n = Integer.parseInt(key);
                if (n > bestNum) { bestNum = n; best = key; }
            } catch (NumberFormatException ignored) {}
        }
        return best;
    }

    /**
     * Lists, per rarity in RARITY_ORDER, aspects that no raid's pool currently contains; every
     * rarity key is present even when its list is empty, and aspects of other rarities are
     * omitted.
     */
    public Map<String, List<WynnAspect>> missingByRarity() {
        List<String> pooled = new ArrayList<>();
        for (String raidKey : Raids.keys()) pooled.addAll(pool.forRaid(raidKey));
        Map<String, List<WynnAspect>> missing = new LinkedHashMap<>();
        for (String rarity : RARITY_ORDER) missing.put(rarity, new ArrayList<>());
        for (WynnAspect aspect : aspects) {
            String rarity = aspect.getRarity() == null ? null : aspect.getRarity().toLowerCase();
            if (rarity == null || !missing.containsKey(rarity)) continue;
            if (!pooled.contains(aspect.getName())) missing.get(rarity).add(aspect);
        }
        return missing;
    }

    /**
     * Passes the pool's stamp, which is null when no loaded row had one.
     */
    public WeeklyReset.ExpirationStatus poolExpiration() {
        return WeeklyReset.checkWeekly(pool.updatedAt(), Instant.now());
    }

    public int catalogSize() { return catalog.size(); }

}
