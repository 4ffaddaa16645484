/*
 * Turns aspect item tooltips into WynnAspect objects and fetches the aspect catalogue from the
 * backend. constructWynnAspect takes the name from the first tooltip line and the tier and
 * progress from the third line, using extractLastDetails. Rarity and class come from AspectStore's
 * maps, so those fields are null until the catalogue has loaded. The tooltip extractors give the
 * strings this parsing works on. A separate atomic flag records whether a raid scan has started.
 */
package com.pridezo.features.raid.aspects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.http.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class AspectHelper {

    private static final AtomicBoolean raidScanStarted = new AtomicBoolean(false);

    public static void setRaidScanStarted(boolean value) {
        raidScanStarted.set(value);
    }

    public static boolean isRaidScanStarted() {
        return raidScanStarted.get();
    }

    private static final Map<String, Integer> romanToIntegerMap = new HashMap<>();

    static {
        romanToIntegerMap.put("I", 1);
        romanToIntegerMap.put("II", 2);
        romanToIntegerMap.put("III", 3);
        romanToIntegerMap.put("IV", 4);
        romanToIntegerMap.put("V", 5);
        romanToIntegerMap.put("VI", 6);
    }

    /**
     * Expects at least three tooltip lines. The first line must match a catalogue key exactly for
     * rarity and class to be found.
     */
    public static WynnAspect constructWynnAspect(List<String> itemStackTooltipList) {
        WynnAspect wynnAspect = new WynnAspect();

        // Set aspect name
        String aspectName = itemStackTooltipList.getFirst();
        wynnAspect.setName(aspectName);

        // Set aspect rarity
        wynnAspect.setRarity(AspectStore.aspectRarityMap.get(aspectName));

        // Set aspect tiers level

        // Tier line of the tooltip
        List<String> tierDetails = extractLastDetails(itemStackTooltipList.get(2));

        // Start, End Tier
        String endTierNum = tierDetails.getFirst();

        // Aspect Count
        String aspectCount = tierDetails.get(1);

        // tierDetails must hold both a tier and a bracket value, or get(1) throws. The numeral
        // read is the end tier and the start is one below. A third line with tier III and [12/20]
        // gives start 2, end 3, count 12 and limit 20.
        wynnAspect.setStartTier(String.valueOf(Integer.parseInt(endTierNum)-1));
        wynnAspect.setEndTier(String.valueOf(Integer.parseInt(endTierNum)));

        // At the top tier the bracket holds MAX, which is stored as both the count and the limit.
        if (tierDetails.get(1).equals("MAX")) {
            wynnAspect.setAspectCount(aspectCount);
            wynnAspect.setTierLimit(aspectCount);
        } else {
            // Otherwise the bracket must be number/number; any other form throws from parseInt or
            // the array index.
            String[] parts = aspectCount.split("/");

            int firstNumber = Integer.parseInt(parts[0]);
            int secondNumber = Integer.parseInt(parts[1]);
            wynnAspect.setAspectCount(String.valueOf(firstNumber));
            wynnAspect.setTierLimit(String.valueOf(secondNumber));
        }

        wynnAspect.setClass_name(AspectStore.aspectClassNameMap.get(aspectName));

        return wynnAspect;
    }

    public static List<String> extractLastDetails(String aspectTierString) {
        List<String> aspectDecomposition = new ArrayList<>();

        // Pattern for the roman tier
        Pattern romanPattern = Pattern.compile("\\b(I|II|III|IV|V|VI)\\b");
        Matcher romanMatcher = romanPattern.matcher(aspectTierString);
        String lastRoman = null;

        // Keeps only the last match, so earlier numerals on the line are ignored. Word boundaries
        // keep letters inside longer words from matching.
        while (romanMatcher.find()) {
            lastRoman = romanMatcher.group();
        }

        if (lastRoman != null) {
            Integer number = romanToIntegerMap.get(lastRoman);
            aspectDecomposition.add(number.toString());
        }

        // Pattern for bracketed content (last values)
        Pattern bracketPattern = Pattern.compile("\\[(.*?)]");
        Matcher bracketMatcher = bracketPattern.matcher(aspectTierString);

        // The lazy match stops at the first closing bracket, so "[12/20] [x]" yields 12/20.
        if (bracketMatcher.find()) {
            String bracketContent = bracketMatcher.group(1);
            aspectDecomposition.add(bracketContent);
        }

        return aspectDecomposition;
    }

    // Fetch class aspects from the API
    public static Observable<List<JsonObject>> storeAspectsListFromAPI() {
        Logger.printWithWrapper("Fetching Wynn Aspects");

        HttpClient httpClient = new HttpClient();

        // Keeps the aspects object from each row of the response's data array. Rows where it is
        // missing or not an object are skipped, and a null array gives an empty list.
        return httpClient.exchange("GET", PrideZoClient.ENV.apiBaseUrl() + "/class-aspects", null)
                .map(response -> {
                    List<JsonObject> perClassAspects = new ArrayList<>();
                    JsonArray data = response.dataArray();
                    if (data != null) {
                        for (JsonElement element : data) {
                            JsonObject row = element.getAsJsonObject();
                            if (row.has("aspects") && row.get("aspects").isJsonObject()) {
                                perClassAspects.add(row.getAsJsonObject("aspects"));
                            }
                        }
                    }
                    return perClassAspects;
                });
    }

    // extract aspect names
    public static List<String> aspectNameslist(List<JsonObject> aspectJsonList) {
        // Collects every top-level key of each aspects object, in list order, skipping null
        // entries. A key present in two objects appears twice.
        return aspectJsonList.stream()
            .filter(Objects::nonNull)
            .flatMap(json -> json.keySet().stream())
                .toList();
    }

    // extract tooltip text
    public static List<String> extractTooltipText(class_1799 itemStack) {
        // Each tooltip line becomes a plain string. Section-sign colour codes are removed, and
        // then everything outside letters, digits, spaces and the listed punctuation is dropped,
        // so "§aHello!" becomes "Hello!".
        List<class_2561> tooltip = itemStack.method_7950(
                class_1792.class_9635.field_51353, null, class_1836.field_41071
        );

        // Remove formatting codes and any characters outside the allowed set
        return tooltip.stream()
                .map(class_2561::getString)
                .map(text -> text.replaceAll("\u00a7[0-9a-fk-or]", ""))  // Remove Minecraft color codes
                .map(text -> text.replaceAll("[^a-zA-Z0-9 '\\-!%()<>\\[\\]/]", ""))  // Remove characters outside the allowed set
                .collect(Collectors.toList());
    }

    // extract tooltip without cleaning
    public static List<String> extractTooltipTextWithoutClean(class_1799 itemStack) {
        List<class_2561> tooltip = itemStack.method_7950(
                class_1792.class_9635.field_51353, null, class_1836.field_41071
        );

        // Gives the same tooltip lines as extractTooltipText but keeps every character, including
        // any colour codes in the strings.
        return tooltip.stream()
                .map(class_2561::getString)
                .collect(Collectors.toList());
    }

}
