/*
 * Tells the player in chat that they found a mythic tome, then plays a sound with a one-second
 * cooldown. When the current user has raid reward data, the message gives the dry raid and pull
 * counts; otherwise it uses fixed wording. The class also holds a queue of found tomes and a
 * mythic-tome flag, which other code reads and writes through the static members.
 */
package com.pridezo.features.raid.tomes;

import com.pridezo.PrideZoClient;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.PlayerUtils;
import com.pridezo.utils.logger.ClientLogger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

@Environment(EnvType.CLIENT)
public class TomeAnnouncer {
    /**
     * ConcurrentLinkedQueue lets threads add and remove tomes without extra locking.
     */
    public static ConcurrentLinkedQueue<WynnTome> foundRaidTomes = new ConcurrentLinkedQueue<>();

    /**
     * Milliseconds of the last sound played; 0 means the first call always plays.
     */
    private static long lastExecutionTime = 0;
    /**
     * Milliseconds.
     */
    private static final long COOLDOWN_TIME = 1000;
    private static final AtomicBoolean foundMythicTome = new AtomicBoolean(false);

    public static void setFoundMythicTome(boolean value) {
        foundMythicTome.set(value);
    }

    public static boolean isFoundMythicTome() {
        return foundMythicTome.get();
    }

    /**
     * The text is always sent, but the sound can be skipped by the cooldown.
     */
    public static void announceMythicTome(WynnTome wynnTome) {
        announceMythicTomeText(wynnTome);
        playMythicTomeSound();
    }
    public static void announceMythicTomeText(WynnTome wynnTome) {
        class_2561 textToAnnounce;
        // Both the user and its raid reward feature must be non-null, or the fallback wording is
        // used.
        if (PrideZoInitService.getUser() != null && PrideZoInitService.getUser().getRaidRewardFeature() != null) {
            int dryPulls = PrideZoInitService.getUser().getRaidRewardFeature().getDryPulls();
            // Each piece is its own styled literal, added in order so the colour changes per
            // piece; for example, 12 dry tomes and 30 pulls give "You have found an <name> after
            // 12 raids (30 pulls) without a mythic tome."
            textToAnnounce = class_2561.method_43470("You have found an ")
                    .method_10862(class_2583.field_24360.method_10977(class_124.field_1076))
                    .method_10852(class_2561.method_43470(wynnTome.getName())
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(" after ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470(PrideZoInitService.getUser().getRaidRewardFeature().
                                    getDryTomes() + " raids ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470("(")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(Integer.toString(dryPulls))
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(" pulls")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(")")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(" without a mythic tome.")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)));
        }
        else {
            // The fallback reads "...after multiple raids without a mythic tome.", and the space
            // comes from the end of the "multiple raids " piece.
            textToAnnounce = class_2561.method_43470("You have found an ")
                    .method_10862(class_2583.field_24360.method_10977(class_124.field_1076))
                    .method_10852(class_2561.method_43470(wynnTome.getName())
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(" after ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470("multiple raids ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470("without a mythic tome.")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)));
        }

        ClientLogger.sendClientMessage(textToAnnounce);
    }

    public static void playMythicTomeSound() {
        long currentTime = System.currentTimeMillis();
        // For example, a sound at 5,000 ms and a call at 5,600 ms gives 600 < 1000, so it only
        // logs; a call at 6,000 ms plays. Skipped calls never move lastExecutionTime.
        if (currentTime - lastExecutionTime >= COOLDOWN_TIME) {
            PlayerUtils.playSound(PrideZoClient.MYTHIC_FOUND_SOUND);
            lastExecutionTime = currentTime;
        } else {
            Logger.printWithWrapper("Cooldown active. Please wait before play sound again.");
        }
    }

}
