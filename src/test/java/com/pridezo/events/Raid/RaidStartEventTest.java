/*
 * Checks that RaidStartEvent.onRaidStartEvent resets the raid state only for a title exactly equal
 * to a known raid name, formatting codes included. midRaid() sets both mythic flags, adds a found
 * tome and leaves an end-of-raid scan that has its reward count but still waits for its aspect
 * count. title() feeds the text and returns the output captured by InProcessClient. A player is
 * set for the test and cleared after each one.
 */
package com.pridezo.events.Raid;

import com.pridezo.InProcessClient;
import com.pridezo.features.raid.aspects.AspectAnnouncer;
import com.pridezo.features.raid.tomes.TomeAnnouncer;
import com.pridezo.features.raid.tomes.WynnTome;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RaidStartEventTest {
    @AfterEach
    void noPlayer() {
        InProcessClient.player(null);
    }

    /** A raid in progress: mythic flags, a found tome and an end-of-raid scan that saw its reward count. */
    private static void midRaid() {
        TomeAnnouncer.setFoundMythicTome(true);
        AspectAnnouncer.setFoundMythicAspect(true);
        TomeAnnouncer.foundRaidTomes.add(new WynnTome());
        RaidEndEvent.aspectRewardPulls = 0;
        RaidEndEvent.onRaidEndedEvent("Raid Completed!");
        RaidEndEvent.onRaidEndedEvent("3 Reward Pulls");
    }

    private static List<String> title(String text) {
        return InProcessClient.output(() -> RaidStartEvent.onRaidStartEvent(class_2561.method_43470(text)));
    }

    @Test
    void onlyATitleEqualToARaidNameWithItsCodesResetsTheRaid() {
        InProcessClient.player(new class_243(0, 64, 0));
        // A trailing mark, another letter case, a bare word and the plain Nest name all leave the
        // flags, tomes and scan untouched. The Nest name matches only with its §2 code, while the
        // Canyon name matches with none.
        for (String other : new String[]{"Nest of The Grootslangs", "The Canyon Colossus!", "the canyon colossus", "Raid"}) {
            midRaid();
            assertTrue(title(other).isEmpty(), other);
            assertTrue(TomeAnnouncer.isFoundMythicTome() && AspectAnnouncer.isFoundMythicAspect(), other);
            assertFalse(TomeAnnouncer.foundRaidTomes.isEmpty(), other);
        }
        for (String raid : new String[]{"The Canyon Colossus", "§2Nest of The Grootslangs"}) {
            midRaid();
            List<String> chat = title(raid);
            // The announcement shows the name with the code stripped.
            assertTrue(chat.stream().anyMatch(line -> line.startsWith("[chat]") && line.contains("Started Raid: " + raid.replace("§2", ""))), chat.toString());
            assertFalse(TomeAnnouncer.isFoundMythicTome() || AspectAnnouncer.isFoundMythicAspect(), raid);
            assertTrue(TomeAnnouncer.foundRaidTomes.isEmpty(), raid);
            // the half-finished end-of-raid scan is dropped: a late count is not read
            RaidEndEvent.onRaidEndedEvent("2 Aspect Pulls");
            // midRaid set aspectRewardPulls to 0, so 0 here means the late line was ignored.
            assertEquals(0, RaidEndEvent.aspectRewardPulls, raid);
        }
    }
}
