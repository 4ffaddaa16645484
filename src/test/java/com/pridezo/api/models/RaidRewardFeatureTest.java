/*
 * Feeds batches of aspects to a RaidRewardFeature and checks which copy of each name it keeps,
 * where in the list it ends up, and what the game prints. Each test starts from the same three
 * stored aspects with a player placed in a new world, and ends with the player removed and the
 * maxed announcement turned back on, since the client and config are shared across tests.
 */
package com.pridezo.api.models;

import com.google.gson.JsonObject;
import com.pridezo.InProcessClient;
import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.aspects.WynnAspect;

import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.class_243;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RaidRewardFeatureTest {
    private RaidRewardFeature feature;

    @BeforeEach
    void stored() {
        InProcessClient.player(new class_243(0, 64, 0));
        JsonObject record = new JsonObject();
        record.addProperty("id", "raid_1");
        feature = new RaidRewardFeature(record);
        // Starts with A 5/3, B 2/3 and M MAX/MAX stored, in that order.
        feature.addAspects(List.of(aspect("Aspect of A", "5", "3"), aspect("Aspect of B", "2", "3"), aspect("Aspect of M", "MAX", "MAX")));
    }

    @AfterEach
    void noPlayer() {
        InProcessClient.player(null);
        config().enableMaxedMythicAnnouncement = true;
    }

    private static ModConfig config() {
        return AutoConfig.getConfigHolder(ModConfig.class).getConfig();
    }

    private static WynnAspect aspect(String name, String count, String limit) {
        WynnAspect a = new WynnAspect(name, "mythic");
        a.setAspectCount(count);
        a.setTierLimit(limit);
        return a;
    }

    /** The stored aspects as name count/limit, in list order. */
    private List<String> stored(List<WynnAspect> added) {
        // Any chat or sound from the batch fails the test, so this helper is only for adds that
        // announce nothing.
        List<String> chat = InProcessClient.output(() -> feature.addAspects(added));
        assertTrue(chat.isEmpty(), chat.toString());
        return feature.getAspects().stream().map(a -> a.getName() + " " + a.getAspectCount() + "/" + a.getTierLimit()).toList();
    }

    @Test
    void aCopyReplacesTheStoredOneOnAHigherLimitOrElseAHigherCount() {
        // A 1/4 beats A 5/3 on its higher limit despite its lower count, and the replacement moves
        // to the end of the list.
        assertEquals(List.of("Aspect of B 2/3", "Aspect of M MAX/MAX", "Aspect of A 1/4"), stored(List.of(aspect("Aspect of A", "1", "4"))));
        // B 3/3 ties on limit and wins on count, so it too moves to the end.
        assertEquals(List.of("Aspect of M MAX/MAX", "Aspect of A 1/4", "Aspect of B 3/3"), stored(List.of(aspect("Aspect of B", "3", "3"))));
        // Copies no better than the stored ones, B 2/3 and M MAX/MAX, leave the list unchanged.
        assertEquals(List.of("Aspect of M MAX/MAX", "Aspect of A 1/4", "Aspect of B 3/3"),
                stored(List.of(aspect("Aspect of B", "2", "3"), aspect("Aspect of M", "MAX", "MAX"))));
        // a name new to the list is appended, and a second copy in the same batch already meets it
        assertEquals(List.of("Aspect of M MAX/MAX", "Aspect of A 1/4", "Aspect of B 3/3", "Aspect of C 2/5"),
                stored(List.of(aspect("Aspect of C", "1", "5"), aspect("Aspect of C", "2", "5"), aspect("Aspect of C", "0", "5"))));
        // a stored MAX outranks a numbered copy, and the rest of the batch is still added
        assertEquals(List.of("Aspect of M MAX/MAX", "Aspect of A 1/4", "Aspect of B 3/3", "Aspect of C 2/5", "Aspect of D 1/3"),
                stored(List.of(aspect("Aspect of M", "2", "3"), aspect("Aspect of D", "1", "3"))));
    }

    @Test
    void reachingMaxReplacesTheCopyAndCongratulatesOnceWhenEnabled() {
        // Lower-case max still counts as maxed: A is replaced and the game prints one chat line
        // and one sound.
        List<String> out = InProcessClient.output(() -> feature.addAspects(List.of(aspect("Aspect of A", "max", "max"))));
        assertEquals(2, out.size(), out.toString());
        assertTrue(out.getFirst().startsWith("[chat]") && out.getFirst().endsWith(" ›› Congratulations, you have maxed the Aspect of A."), out.toString());
        assertEquals("[sound] minecraft:field_14800", out.get(1));
        assertEquals("max", feature.getAspects().getLast().getTierLimit());
        // A second maxed copy of an aspect already at max prints nothing.
        assertEquals(List.of(), InProcessClient.output(() -> feature.addAspects(List.of(aspect("Aspect of A", "MAX", "MAX")))));

        config().enableMaxedMythicAnnouncement = false;
        // With the announcement off, B is still replaced by its MAX copy but nothing is printed.
        assertEquals(List.of(), InProcessClient.output(() -> feature.addAspects(List.of(aspect("Aspect of B", "MAX", "MAX")))));
        assertEquals("MAX", feature.getAspects().getLast().getTierLimit());
    }
}
