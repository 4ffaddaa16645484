/*
 * Scans chat lines for the end of a raid and the reward counts that follow it. A line containing
 * "Raid Completed!" arms the scan and clears both count flags; later lines are read for "N Reward
 * Pulls" and "N Aspect Pulls", storing N in the public static fields. Once both counts have been
 * seen the state is reset, so further lines are ignored until the next completion line.
 */
package com.pridezo.events.Raid;

import com.pridezo.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class RaidEndEvent {
    private static final Pattern RAID_FINISHED_PATTERN = Pattern.compile("Raid Completed!");
    private static boolean isRaidFinishedChatScanned = false;
    private static boolean isRewardPullsNumberScanned = false;
    private static boolean isAspectPullsNumberScanned = false;

    private static final Pattern REWARD_PULLS_PATTERN = Pattern.compile("(\\d+) Reward Pulls");
    private static final Pattern ASPECT_PULLS_PATTERN = Pattern.compile("(\\d+) Aspect Pulls");

    public static int raidRewardPulls = 0;
    public static int aspectRewardPulls = 0;

    public static void onRaidEndedEvent(String text) {
        Logger.printWithWrapper(text);

        Matcher rewardFinishedMatcher = RAID_FINISHED_PATTERN.matcher(text);
        if (rewardFinishedMatcher.find()) {
            Logger.printWithWrapper("Extracted REWARD FINISHED");
            isRaidFinishedChatScanned = true;
            isRewardPullsNumberScanned = false;
            isAspectPullsNumberScanned = false;
            // Returns at once, so the completion line itself is never checked for pull counts.
            return;
        }

        // Pull counts are read only between a completion line and the moment both counts are
        // found.
        if (!isRaidFinishedChatScanned) return;

        Matcher rewardPullsMatcher = REWARD_PULLS_PATTERN.matcher(text);
        if (rewardPullsMatcher.find()) {
            // A line such as "3 Reward Pulls" yields 3; the group holds only digits, but a value
            // beyond int range would make parseInt throw.
            raidRewardPulls = Integer.parseInt(rewardPullsMatcher.group(1));
            Logger.printWithWrapper("Extracted REWARD PULLS: " + raidRewardPulls);
            isRewardPullsNumberScanned = true;
        }

        Matcher aspectPullsMatcher = ASPECT_PULLS_PATTERN.matcher(text);
        if (aspectPullsMatcher.find()) {
            aspectRewardPulls = Integer.parseInt(aspectPullsMatcher.group(1));
            Logger.printWithWrapper("Extracted ASPECT PULLS: " + aspectRewardPulls);
            isAspectPullsNumberScanned = true;
        }

        // Both patterns are tested on every line, so one line carrying both counts ends the scan
        // immediately; the stored counts survive the reset.
        if (isRewardPullsNumberScanned && isAspectPullsNumberScanned) {
            Logger.printWithWrapper("FINISHED CHAT SCAN: ");
            resetRaidVars();
        }
    }

    public static void resetRaidVars() {
        isRaidFinishedChatScanned = false;
        isRewardPullsNumberScanned = false;
        isAspectPullsNumberScanned = false;
    }
}
