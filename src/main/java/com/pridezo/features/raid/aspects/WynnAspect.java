/*
 * Holds one aspect's name, rarity, tier progress and class as strings, filled from a JSON object,
 * from name and rarity alone, or through setters, and turns them into display pieces: rarity-based
 * styles and a tier progress line. Tier strings go through a fixed table of Roman numerals, so
 * they must parse as integers. toString writes the same seven keys the JSON constructor reads, and
 * equals compares those JSON strings, so two aspects are equal exactly when all seven fields
 * match, which keeps equals in step with hashCode.
 */
package com.pridezo.features.raid.aspects;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2583;

@Environment(EnvType.CLIENT)
public class WynnAspect {

    /**
     * Every field is a string, tiers and counts included; numeric meaning is applied only when the
     * Roman-numeral getters parse them.
     */
    private String name;
    private String rarity;
    private String start_tier;
    private String end_tier;
    private String aspect_count;
    private String tier_limit;
    private String class_name;

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    /**
     * Leaves every field null; callers such as the pool model fill it through setters before any
     * display method runs.
     */
    public WynnAspect() {
    }

    /**
     * Needs a non-null rarity; matching is case-insensitive, so "Mythic" and "MYTHIC" pick the
     * same class_124 constant, and any unrecognised rarity gets the unmodified field_24360 base.
     */
    public class_2583 getAspectLightStyle() {
        class_2583 style;
        switch (getRarity().toLowerCase()) {
            case "legendary":
                style = class_2583.field_24360.method_10977(class_124.field_1075);
                break;
            case "fabled":
                style = class_2583.field_24360.method_10977(class_124.field_1061);
                break;
            case "mythic":
                style = class_2583.field_24360.method_10977(class_124.field_1076);
                break;
            default:
                style = class_2583.field_24360;
        }
        return style;
    }

    /**
     * Same rarity switch as the light variant but with a second set of class_124 constants, so
     * callers can pair the two for one aspect.
     */
    public class_2583 getAspectDarkStyle() {
        class_2583 style;
        switch (getRarity().toLowerCase()) {
            case "legendary":
                style = class_2583.field_24360.method_10977(class_124.field_1062);
                break;
            case "fabled":
                style = class_2583.field_24360.method_10977(class_124.field_1079);
                break;
            case "mythic":
                style = class_2583.field_24360.method_10977(class_124.field_1064);
                break;
            default:
                style = class_2583.field_24360;
        }
        return style;
    }

    /**
     * A key missing from the object leaves its field null rather than failing.
     */
    public WynnAspect(JsonObject json) {
        this.name = json.has("name") ? json.get("name").getAsString() : null;
        this.rarity = json.has("rarity") ? json.get("rarity").getAsString() : null;
        this.start_tier = json.has("start_tier") ? json.get("start_tier").getAsString() : null;
        this.end_tier = json.has("end_tier") ? json.get("end_tier").getAsString() : null;
        this.aspect_count = json.has("aspect_count") ? json.get("aspect_count").getAsString() : null;
        this.tier_limit = json.has("tier_limit") ? json.get("tier_limit").getAsString() : null;
        this.class_name = json.has("class_name") ? json.get("class_name").getAsString() : null;
    }

    /**
     * Only tiers 1 to 6 have a numeral; any other integer looks up to null.
     */
    private static final Map<Integer, String> integerToRomanMap = new HashMap<>();
    static {
        integerToRomanMap.put(1, "I");
        integerToRomanMap.put(2, "II");
        integerToRomanMap.put(3, "III");
        integerToRomanMap.put(4, "IV");
        integerToRomanMap.put(5, "V");
        integerToRomanMap.put(6, "VI");
    }

    /**
     * Only name and rarity are set; tier and count fields stay null, so getAspectFoundString
     * cannot run until they are filled.
     */
    public WynnAspect(String name, String rarity) {
        this.name = name;
        this.rarity = rarity;
    }

    /**
     * An aspect_count of "max" in any case shows only the end tier, e.g. end tier "6" gives "Tier
     * VI [MAX]"; otherwise start "1", end "2", count "0" and limit "4" give "Tier I -> II [0/4]".
     * aspect_count must be non-null.
     */
    public String getAspectFoundString() {
        if (aspect_count.equalsIgnoreCase("max")) {
            return "Tier " + getEndTierInRoman() + " [MAX]";
        } else {
            return "Tier " + getStartTierInRoman() + " -> " + getEndTierInRoman() + " [" + getAspectCount() + "/" + getTierLimit() + "]";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRarity() {
        return rarity;
    }

    public void setRarity(String rarity) {
        this.rarity = rarity;
    }

    public String getStartTier() {
        return start_tier;
    }

    /**
     * Throws NumberFormatException when start_tier is null or not an integer; the end-tier getter
     * below behaves the same way.
     */
    public String getStartTierInRoman() {
        return integerToRomanMap.get(Integer.parseInt(this.start_tier));
    }

    public void setStartTier(String start_tier) {
        this.start_tier = start_tier;
    }

    public String getEndTier() {
        return end_tier;
    }

    public String getEndTierInRoman() {
        return integerToRomanMap.get(Integer.parseInt(this.end_tier));
    }

    public void setEndTier(String end_tier) {
        this.end_tier = end_tier;
    }

    public String getTierLimit() {
        return tier_limit;
    }

    public void setTierLimit(String tier_limit) {
        this.tier_limit = tier_limit;
    }

    public String getAspectCount() {
        return aspect_count;
    }

    public void setAspectCount(String aspect_count) {
        this.aspect_count = aspect_count;
    }

    @Override
    public String toString() {
        // Null fields are still added, so the output keeps all seven keys; this string is also
        // what equals compares.
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("rarity", rarity);
        json.addProperty("start_tier", start_tier);
        json.addProperty("end_tier", end_tier);
        json.addProperty("aspect_count", aspect_count);
        json.addProperty("tier_limit", tier_limit);
        json.addProperty("class_name", class_name);
        return json.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        WynnAspect other = (WynnAspect) obj;
        return toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, rarity, start_tier, end_tier, aspect_count, tier_limit, class_name);
    }

}
