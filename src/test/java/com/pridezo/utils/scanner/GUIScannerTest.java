/*
 * Checks GUIScanner's matchers that pull numbers out of strings. Also checks its recognition of a
 * raid reward chest from the item names in slots 4 and 5, using an in-process player whose open
 * container is a six-row chest.
 */
package com.pridezo.utils.scanner;

import com.pridezo.InProcessClient;

import java.util.List;
import java.util.concurrent.CompletionException;

import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GUIScannerTest {
    @AfterEach
    void noPlayer() {
        // Clears the in-process player after each test so the next one starts without one.
        InProcessClient.player(null);
    }

    @Test
    void valueMatcherReadsTheFirstNumberAfterValueEquals() {
        // The first "value=" match wins, giving 42, not 7.
        assertEquals(42, GUIScanner.patternMatcher("a value=42 b value=7"));
        // A space after "value=" means no match, and the result is 0 rather than an exception.
        assertEquals(0, GUIScanner.patternMatcher("value= 42"));
        // A digit run beyond int range reaches the integer parse and throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> GUIScanner.patternMatcher("value=99999999999"));
        assertThrows(NullPointerException.class, () -> GUIScanner.patternMatcher(null));
    }

    @Test
    void damageMatchersNeedTheirExactSuffix() {
        // "Damage:" must be followed directly by digits and then "s"; a space or a missing "s"
        // gives 0.
        assertEquals(12, GUIScanner.axePatternMatcher("Damage:12s"));
        assertEquals(0, GUIScanner.axePatternMatcher("Damage: 12s"));
        assertEquals(0, GUIScanner.axePatternMatcher("Damage:12"));
        // The scroll form also needs the "{" before "minecraft:damage=>"; without it the result is
        // 0.
        assertEquals(7, GUIScanner.scrollAxePatternMatcher("{minecraft:damage=>7,other=>1}"));
        assertEquals(0, GUIScanner.scrollAxePatternMatcher("minecraft:damage=>7"));
    }

    /** A reward chest: slot 4 and slot 5 hold these names (null: empty). */
    private static GUIScanner chest(String slot4, String slot5) {
        // The player from InProcessClient supplies the inventory that the chest container is built
        // on.
        class_746 player = InProcessClient.player(new class_243(0, 64, 0));
        class_1707 handler = new class_1707(class_3917.standin$ofRows(6), 1, player.standin$inventory, 6);
        // Each non-null name becomes a one-item stack in that slot, and colour codes such as "§c"
        // stay in the name.
        if (slot4 != null) handler.standin$setStack(4, new class_1799(class_1802.field_8288, 1, class_2561.method_43470(slot4), List.of()));
        if (slot5 != null) handler.standin$setStack(5, new class_1799(class_1802.field_8288, 1, class_2561.method_43470(slot5), List.of()));
        player.field_7512 = handler;
        // screenClosed is a static flag on GUIScanner, so it is reset before each scanner is
        // built.
        GUIScanner.screenClosed = false;
        return new GUIScanner();
    }

    @Test
    void aRewardChestShowsCloseChestAtSlotFourOrRerollRewardsAtSlotFive() {
        GUIScanner close = chest("§cClose Chest", "Reroll Rewards");
        // With true, Close Chest in slot 4 is found, and the Reroll Rewards in slot 5 does not set
        // the reroll flag.
        close.isContainerRaidRewardChest(true).join();
        assertTrue(close.getCloseButtonPresent());
        assertFalse(close.getRerollButtonPresent());

        GUIScanner reroll = chest("Confirm Rewards", "§aReroll Rewards");
        // With false, Reroll Rewards in slot 5 counts, and Confirm Rewards in slot 4 is not a
        // close button.
        reroll.isContainerRaidRewardChest(false).join();
        assertTrue(reroll.getRerollButtonPresent());
        assertFalse(reroll.getCloseButtonPresent());

        // Reroll on a chest already accepted, or neither button, is no reward chest.
        for (GUIScanner notOne : new GUIScanner[]{chest(null, "Reroll Rewards"), chest("Close", "Reroll")}) {
            // The scan's future fails, so join wraps ScanInterrupted in a CompletionException. The
            // bare names "Close" and "Reroll" do not match the full button names.
            CompletionException e = assertThrows(CompletionException.class, () -> notOne.isContainerRaidRewardChest(true).join());
            assertInstanceOf(ScanInterrupted.class, e.getCause());
            // A failed scan sets neither button flag.
            assertFalse(notOne.getCloseButtonPresent() || notOne.getRerollButtonPresent());
        }
    }
}
