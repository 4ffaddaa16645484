/*
 * Checks how AspectHelper turns an item tooltip into text lines and then into a WynnAspect, which
 * reads the tier line's last Roman numeral and first bracket. Rarity and class come from the
 * static AspectStore maps keyed by aspect name; the test fills these and clears its entry after
 * each test.
 */
package com.pridezo.features.raid.aspects;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AspectHelperTest {
    private static final String NAME = "Aspect of the Frost Lattice";

    @AfterEach
    void forget() {
        // The maps are shared static state; @AfterEach runs even when an assertion fails, so the
        // entry is always removed.
        AspectStore.aspectRarityMap.remove(NAME);
        AspectStore.aspectClassNameMap.remove(NAME);
    }

    private static void assertAspect(WynnAspect a, String start, String end, String count, String limit) {
        assertEquals(List.of(start, end, count, limit), List.of(a.getStartTier(), a.getEndTier(), a.getAspectCount(), a.getTierLimit()));
    }

    @Test
    void aChestTooltipGivesTheTierBelowTheLastNumeralAndTheBracketCount() {
        AspectStore.aspectRarityMap.put(NAME, "fabled");
        AspectStore.aspectClassNameMap.put(NAME, "mage");
        // The stack has a colored name and two lore lines; the formatting codes and the »
        // separator are stripped, which leaves the double space in the expected line.
        class_1799 stack = new class_1799(class_1802.field_8288, 1, class_2561.method_43470("§c" + NAME), List.of(
                class_2561.method_43470("§7Fabled Mage Aspect"),
                class_2561.method_43470("§7Tier II §8» §7Tier III §8[§f14§8/§f30§8]")));
        List<String> tooltip = AspectHelper.extractTooltipText(stack);
        assertEquals(List.of(NAME, "Fabled Mage Aspect", "Tier II  Tier III [14/30]"), tooltip);

        WynnAspect aspect = AspectHelper.constructWynnAspect(tooltip);
        // The last numeral, III, gives end tier 3 and start tier 2; the bracket [14/30] gives
        // count 14 and limit 30.
        assertAspect(aspect, "2", "3", "14", "30");
        assertEquals("fabled", aspect.getRarity());
        assertEquals("mage", aspect.getClass_name());

        // [MAX] fills both count and limit, and VI gives end tier 6 and start tier 5.
        WynnAspect maxed = AspectHelper.constructWynnAspect(List.of(NAME, "", "Tier VI [MAX]"));
        assertAspect(maxed, "5", "6", "MAX", "MAX");
        // A name missing from the maps still parses, but its rarity is null.
        WynnAspect unknown = AspectHelper.constructWynnAspect(List.of("Aspect of Nothing", "", "Tier I [0/1]"));
        assertAspect(unknown, "0", "1", "0", "1");
        assertEquals(null, unknown.getRarity());
    }

    @Test
    void theLastWholeNumeralAndTheFirstBracketAreTaken() {
        // III is the last whole numeral, so the V before it is passed over, and only the first
        // bracket, [1/2], is kept.
        assertEquals(List.of("3", "1/2"), AspectHelper.extractLastDetails("V of III [1/2] [3/4]"));
        assertEquals(List.of("4", "MAX"), AspectHelper.extractLastDetails("Tier IV [MAX]"));
        // VII and VIX are no numerals of a tier: only the bracket is found
        assertEquals(List.of("7/9"), AspectHelper.extractLastDetails("Tier VII [7/9]"));
        assertEquals(List.of("6"), AspectHelper.extractLastDetails("Tier VI"));
    }

    @Test
    void aTierLineWithoutNumeralOrCountOrATooShortTooltipThrows() {
        // When only one detail is found, reading the second one throws; a count that isn't a
        // number fails to parse; a two-line tooltip has no third line to read.
        assertThrows(IndexOutOfBoundsException.class, () -> AspectHelper.constructWynnAspect(List.of(NAME, "", "Tier VII [7/9]")));
        assertThrows(IndexOutOfBoundsException.class, () -> AspectHelper.constructWynnAspect(List.of(NAME, "", "Tier III")));
        assertThrows(NumberFormatException.class, () -> AspectHelper.constructWynnAspect(List.of(NAME, "", "Tier III [two/5]")));
        assertThrows(IndexOutOfBoundsException.class, () -> AspectHelper.constructWynnAspect(List.of(NAME, "Tier III [1/5]")));
    }
}
