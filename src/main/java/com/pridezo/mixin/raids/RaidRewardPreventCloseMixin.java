/*
 * Stops a class_465 from closing while the player is next to a raid reward chest and the screen
 * shows the close-chest or reroll item, and warns if a raid scan was still running. Every close
 * first sets GUIScanner.screenClosed, which RaidGambitScannerMixin clears before its scans. The
 * close is then blocked if index 4 shows "Close Chest" or index 5 shows "Reroll Rewards", judged
 * by the first tooltip line with case ignored. On a match, if AspectHelper reports a scan in
 * progress, that flag is cleared and a warning is sent.
 */
package com.pridezo.mixin.raids;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.features.raid.aspects.AspectHelper;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.scanner.GUIScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class RaidRewardPreventCloseMixin {

    @Inject(method = "method_25419", at = @At("HEAD"), cancellable = true)
    private void onAspectRewardMenuClose(CallbackInfo ci) {

            // The flag is set before any check, so it is recorded even when init is incomplete,
            // the player is away from a chest or the close is later cancelled.
            GUIScanner.screenClosed = true;

            if (!PrideZoInitService.isModInitComplete()) return;
            if (!RaidLocations.isPlayerNextToRaidRewardChest()) return;

            // The cast through Object lets the mixin refer to itself as the target screen type at
            // runtime.
            class_465<?> handledScreen = (class_465<?>) (Object) this;

            /*============================= Close CHEST ====================================*/
            int closeChestIndex = 4;
            int rerollStackIndex = 5;
            // Both checks always run, so if both items match the close is cancelled twice. The
            // warning is sent at most once, because the first match clears the scan flag before
            // the second check reads it.
            class_1735 slot = handledScreen.method_17577().method_7611(closeChestIndex);
            class_1799 itemStack = slot.method_7677();
            String closeStackName = "Close Chest";

            if (!itemStack.method_7960() && AspectHelper.extractTooltipText(itemStack) != null &&
                    !AspectHelper.extractTooltipText(itemStack).isEmpty() &&
                    AspectHelper.extractTooltipText(itemStack).getFirst().equalsIgnoreCase(closeStackName)) {
                // Cancelling at HEAD keeps the screen open.
                ci.cancel();
                if (AspectHelper.isRaidScanStarted()) {
                    AspectHelper.setRaidScanStarted(false);
                    ClientLogger.sendClientMessageWithColorCodes("You closed the reward chest too early \u2014 your aspects/mythic history may not have been saved.", LogType.WARNING);
                }
            }

            /*============================= To Reroll ====================================*/
            slot = handledScreen.method_17577().method_7611(rerollStackIndex);
            itemStack = slot.method_7677();
            String rerollStackName = "Reroll Rewards";

            if (!itemStack.method_7960() &&
                    AspectHelper.extractTooltipText(itemStack) != null &&
                    !AspectHelper.extractTooltipText(itemStack).isEmpty() &&
                    AspectHelper.extractTooltipText(itemStack).getFirst()
                            .equalsIgnoreCase(rerollStackName)) {
                ci.cancel();
                if (AspectHelper.isRaidScanStarted()) {
                    AspectHelper.setRaidScanStarted(false);
                    ClientLogger.sendClientMessageWithColorCodes("You closed the reward chest too early \u2014 your aspects/mythic history may not have been saved.", LogType.WARNING);
                }
            }
    }
}
