package com.pridezo.api.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.utils.Logger;
import com.pridezo.utils.PlayerUtils;
import com.pridezo.utils.logger.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_3417;

/**
 * Raid reward record for one player: four dry counters, the player's name, its document id and the
 * aspect list.
 */
@Environment(EnvType.CLIENT)
public class RaidRewardFeature {

    private int dry_aspects;
    private int dry_tomes;
    private int dry_pulls;
    private int dry_aspect_pulls;
    private ArrayList<WynnAspect> aspects;
    private String player_name;
    private String documentId;

    public ArrayList<WynnAspect> getAspects() {
        return aspects;
    }

    public void setAspects(ArrayList<WynnAspect> aspects) {
        this.aspects = aspects;
    }

    public int getDryAspects() {
        return dry_aspects;
    }

    public void setDryAspects(int dry_aspects) {
        this.dry_aspects = dry_aspects;
    }

    public int getDryTomes() {
        return dry_tomes;
    }

    public void setDryTomes(int dry_tomes) {
        this.dry_tomes = dry_tomes;
    }

    public int getDryPulls() {
        return dry_pulls;
    }

    public void setDryPulls(int dry_pulls) {
        this.dry_pulls = dry_pulls;
    }

    public int getDryAspectPulls() {
        return dry_aspect_pulls;
    }

    public void setDryAspectPulls(int dry_aspect_pulls) {
        this.dry_aspect_pulls = dry_aspect_pulls;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getPlayerName() {
        return player_name;
    }

    public void setPlayerName(String playerName) {
        this.player_name = playerName;
    }

    public RaidRewardFeature(JsonObject raidRewardFeature) {
        this.dry_tomes = intOrZero(raidRewardFeature, "dryTomes");
        this.dry_aspects = intOrZero(raidRewardFeature, "dryAspects");
        this.dry_aspect_pulls = intOrZero(raidRewardFeature, "dryAspectPulls");
        this.dry_pulls = intOrZero(raidRewardFeature, "dryPulls");
        // playerName may be missing or null; it is left null then
        JsonElement name = raidRewardFeature.get("playerName");
        this.player_name = (name != null && !name.isJsonNull()) ? name.getAsString() : null;
        // "id" is required. A missing key makes get return null and this line throws, unlike the
        // counters and playerName, which default.
        this.documentId = raidRewardFeature.get("id").getAsString();
        this.aspects = new ArrayList<>();
        // A missing or non-array "aspects" leaves the list empty. Each array element must be a
        // JSON object or the cast throws.
        if (raidRewardFeature.has("aspects") && raidRewardFeature.get("aspects").isJsonArray()) {
            JsonArray aspects = raidRewardFeature.get("aspects").getAsJsonArray();
            aspects.forEach(aspect -> this.aspects.add(new WynnAspect((JsonObject) aspect)));
        }
    }

    /** Present-and-non-null int field, else 0. */
    private static int intOrZero(JsonObject obj, String key) {
        // A present value that is not a number is not defaulted; getAsInt throws instead.
        JsonElement el = obj.get(key);
        return (el == null || el.isJsonNull()) ? 0 : el.getAsInt();
    }

    public void resetAspects(List<WynnAspect> obtainedAspectList) {
        if (this.getAspects().isEmpty()) {
            this.setAspects(new ArrayList<>());
        }
        // On any failure the exception is logged and the previous list stays in place.
        try {
            this.setAspects(removeDuplicatesByName(obtainedAspectList));
        } catch (Exception e) {
            Logger.sendLogMessage(e);
        }
    }

    public ArrayList<WynnAspect> removeDuplicatesByName(List<WynnAspect> obtainedAspectList) {
        // Keeps the first aspect seen for each exact, case-sensitive name. Collectors.toMap
        // promises no order, so the result order may differ from the input.
        List<WynnAspect> uniqueAspects = obtainedAspectList.stream()
                .collect(Collectors.toMap(WynnAspect::getName, aspect -> aspect, (existing, replacement) -> existing))
                .values()
                .stream()
                .toList();
        return new ArrayList<>(uniqueAspects);
    }

    public void addAspects(List<WynnAspect> obtainedAspectList) {
        if (this.getAspects().isEmpty()) {
            this.setAspects(new ArrayList<>());
        }

        for (WynnAspect newAspect : obtainedAspectList) {
            // Rebuilt on each pass so that aspects added earlier in this same call count as
            // existing. The check here is case-sensitive.
            List<String> aspectsNames = this.getAspects().stream().map(WynnAspect::getName).toList();
            // Case 1: Add the new Aspect to the collection if it doesn't exist yet
            if (!aspectsNames.contains(newAspect.getName())) {
                this.getAspects().add(newAspect);
                continue;
            }

            WynnAspect wynnAspectToBeReplaced = this.getAspects().stream()
                    .filter(aspect -> aspect.getName().equalsIgnoreCase(newAspect.getName().toLowerCase()))
                    .findFirst()
                    .orElse(null);
            // "max" outranks any numeric tier limit, and the maxed message fires only on the step
            // up to max. If the old entry is "max", it stays. In the numeric branch, tier
            // limits and counts are parsed as ints; a non-numeric value throws
            // NumberFormatException, which addAspects does not catch.
            if (wynnAspectToBeReplaced != null) {
                // Case 2: Replace the old Aspect by the new Aspect if the new one is max tier
                if (newAspect.getTierLimit().equalsIgnoreCase("max") && !wynnAspectToBeReplaced.getTierLimit().equalsIgnoreCase("max")) {
                    replaceAspect(wynnAspectToBeReplaced, newAspect);
                    // Announced with the replaced entry, which shares the name; its styles colour
                    // the message.
                    announceMaxedAspect(wynnAspectToBeReplaced);
                } else if (!newAspect.getTierLimit().equalsIgnoreCase("max") && !wynnAspectToBeReplaced.getTierLimit().equalsIgnoreCase("max")) {
                    // Case 3: Replace the old Aspect by the new Aspect if their tier limit is the greatest
                    if (Integer.parseInt(newAspect.getTierLimit()) > Integer.parseInt(wynnAspectToBeReplaced.getTierLimit())) {
                        // Example: old tier limit "3" with count "5". A new "4" with count "1"
                        // replaces it here. A new "3" with count "7" replaces it at the count
                        // check, which compares counts only when the tier limits are equal.
                        replaceAspect(wynnAspectToBeReplaced, newAspect);
                    } else if (Integer.parseInt(newAspect.getTierLimit()) == Integer.parseInt(wynnAspectToBeReplaced.getTierLimit())
                            && Integer.parseInt(newAspect.getAspectCount()) > Integer.parseInt(wynnAspectToBeReplaced.getAspectCount())) {
                        // Case 4: Replace the old Aspect by the new Aspect if their tier limit is the same
                        // but the aspect count is the greatest
                        replaceAspect(wynnAspectToBeReplaced, newAspect);
                    }
                }
            }
        }
    }

    private void announceMaxedAspect(WynnAspect aspect) {
        // The config is read on every call, so a changed setting applies to the next maxed aspect.
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        if (config.isMaxedMythicAnnouncementEnabled()) {
            class_2561 message = class_2561.method_43470("Congratulations, you have maxed the ")
                    .method_10862(aspect.getAspectLightStyle())
                    .method_10852(class_2561.method_43470(aspect.getName()).method_10862(aspect.getAspectDarkStyle()))
                    .method_10852(class_2561.method_43470(".").method_10862(aspect.getAspectLightStyle()));
            ClientLogger.sendClientMessage(message);
            PlayerUtils.playSound(class_3417.field_14800);
        }
    }

    public void replaceAspect(WynnAspect oldAspect, WynnAspect newAspect) {
        // Drops every entry whose name matches case-insensitively, then appends, so the
        // replacement moves to the end of the list.
        this.aspects.removeIf(aspect -> aspect.getName().equalsIgnoreCase(oldAspect.getName().toLowerCase()));
        this.aspects.add(newAspect);
    }
}
