/*
 * Recognises the start of a raid by comparing a title against a fixed list of raid names. On a
 * match it clears the mythic tome and aspect flags, the found-tomes list and RaidEndEvent's scan
 * state, and logs the raid name when the environment is verbose.
 */
package com.pridezo.events.Raid;

import com.pridezo.PrideZoClient;
import com.pridezo.features.raid.aspects.AspectAnnouncer;
import com.pridezo.features.raid.tomes.TomeAnnouncer;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class RaidStartEvent {
    /**
     * Matching is exact equality, so the section-sign formatting codes inside each entry must
     * appear in the title string exactly as written.
     */
    private static final String[] raidNames = new String[]{
            "§f§kOrphion's Nexus of §lLight",
            "The Canyon Colossus",
            "§9§lThe §1§k§lNameless§9§l Anomaly",
            "§2Nest of The Grootslangs",
            "The Wartorn Palace"
    };

    public static void onRaidStartEvent(class_2561 title) {
        if(title.getString() == null) return;
        // Titles of ten characters or fewer are skipped before the list is checked; every listed
        // name is longer than that.
        if(title.getString().length() > 10) {
            String titleString = title.getString();
            for (String element : RaidStartEvent.raidNames) {
                if (element.equals(titleString)) {
                    TomeAnnouncer.setFoundMythicTome(false);
                    AspectAnnouncer.setFoundMythicAspect(false);

                    TomeAnnouncer.foundRaidTomes.clear();
                    RaidEndEvent.resetRaidVars();

                    if(PrideZoClient.ENV.isVerbose())
                        ClientLogger.sendClientMessageWithColorCodes("Started Raid: " + title.getString(), LogType.INFO);
                }
            }
        }
    }
}
