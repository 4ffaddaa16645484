/*
 * Tells the player they found a mythic aspect with a coloured chat line and a sound played at the
 * player's position. The chat line names the aspect and its found text. When the user's raid
 * reward data is loaded, it also counts the dry raids and dry aspect pulls; otherwise it uses a
 * generic line. The sound may play at most once per COOLDOWN_TIME through a shared last-play
 * timestamp. A separate atomic flag records whether a mythic aspect was found, for callers to set
 * and read.
 */
package com.pridezo.features.raid.aspects;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.logger.ClientLogger;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
public class AspectAnnouncer {
    /**
     * Wall-clock milliseconds of the last accepted sound request. The starting value of zero lets
     * the very first call through.
     */
    private static long lastExecutionTime = 0;
    private static final long COOLDOWN_TIME = 1000; // 1 second in milliseconds
    /**
     * Atomic so that different threads can set and read the flag without locking. This class never
     * reads the flag itself.
     */
    private static final AtomicBoolean foundMythicAspect = new AtomicBoolean(false);

    public static void setFoundMythicAspect(boolean value) {
        foundMythicAspect.set(value);
    }

    public static boolean isFoundMythicAspect() {
        return foundMythicAspect.get();
    }

    /**
     * Sends the text first, then requests the sound. The text is sent on every call, but the
     * cooldown may skip the sound.
     */
    public static void announceMythicAspect(WynnAspect wynnAspect, int aspectPullsNumber) {
        announceMythicAspectText(wynnAspect, aspectPullsNumber);
        playMythicAspectSound();
    }

    public static void announceMythicAspectText(WynnAspect wynnAspect, int aspectPullsNumber) {
        class_2561 message;
        // Both the user and its raid reward feature must be present for the dry-streak numbers.
        // Without them the generic message below is used.
        if (PrideZoInitService.getUser() != null && PrideZoInitService.getUser().getRaidRewardFeature() != null) {
            int trueDryAspectPulls = PrideZoInitService.getUser().getRaidRewardFeature().getDryAspectPulls();
            // Builds one chat line from appended segments, each with its own colour style. With 12
            // dry raids and 30 dry pulls it reads: You have found the <name>: <found text> after
            // 12 raids (30 aspect pulls) without a mythic aspect.
            message = class_2561.method_43470("You have found the ")
                    .method_10862(class_2583.field_24360.method_10977(class_124.field_1076))
                    .method_10852(class_2561.method_43470(wynnAspect.getName())
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(": " + wynnAspect.getAspectFoundString())
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(" after ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470(PrideZoInitService.getUser().getRaidRewardFeature().getDryAspects() + " raids ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470("(")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(Integer.toString(trueDryAspectPulls))
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(" aspect pulls")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(")")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(" without a mythic aspect.")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)));
        } else {
            // This fallback line carries no counts, because no user or raid reward data is
            // available to read them from.
            message = class_2561.method_43470("Congratulations, you have found the ")
                    .method_10862(class_2583.field_24360.method_10977(class_124.field_1076))
                    .method_10852(class_2561.method_43470(wynnAspect.getName())
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(": " + wynnAspect.getAspectFoundString())
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(" after ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470("multiple raids ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470("without a mythic aspect.")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)));
        }
        ClientLogger.sendClientMessage(message);
    }

    /**
     * Plays only if at least COOLDOWN_TIME ms have passed since the last accepted call. After a
     * play at 5000 ms, a call at 5999 ms only logs, and a call at 6000 ms plays again.
     */
    public static void playMythicAspectSound() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastExecutionTime >= COOLDOWN_TIME) {
            // Check if the cooldown period has passed
            class_310 client = class_310.method_1551();
            // The player is captured now, on the calling thread. It is checked for null later,
            // inside the queued task.
            class_1657 player = client.field_1724;
            // Queues the world call on the client's executor instead of running it inline.
            client.execute(() -> {
                if (player != null) {
                    class_1937 world = player.method_73183();
                    world.method_8396(player, player.method_24515(), class_3417.field_14931, class_3419.field_15256, 1.0F, 1.0F);

                }
            });

            // The timestamp is updated when the task is queued. So the cooldown starts even if the
            // player turns out null and nothing plays.
            lastExecutionTime = currentTime; // Update the last execution time
        } else {
            Logger.printWithWrapper("Cooldown active. Please wait before play sound again.");
        }
    }
}
