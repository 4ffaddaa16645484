/*
 * Hooks the tail of the class_1707 constructor with the given descriptor to scan a raid reward
 * chest as it opens. Three checks must pass: a non-empty admin key, completed mod init and a
 * player next to a raid reward chest location. The config must also enable mythic aspect scanning.
 * The scan then waits, presses Change Raid in slot 4, and saves the aspect pool from slots 27 to
 * 53 together with ADMIN_KEY. A failure in that asynchronous chain sets GUIScanner.screenClosed to
 * true; this chain does not touch isScanActive.
 */
package com.pridezo.mixin.raids;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.utils.Logger;
import com.pridezo.utils.scanner.GUIScanner;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1707;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(value = EnvType.CLIENT)
@Mixin(class_1707.class)
public abstract class RaidPoolScannerMixin {

    @Unique
    private static final String ADMIN_KEY = "";

    @Inject(
            method = "<init>(Lnet/minecraft/class_3917;ILnet/minecraft/class_1661;I)V",
            at = @At("TAIL")
    )
    private void onInit(CallbackInfo ci) {
        // must only run when people uses admin key
        if (ADMIN_KEY.isEmpty()) {
            return;
        }

        // mod init must be completed
        if (!PrideZoInitService.isModInitComplete()) {
            return;
        }

        // player must be next to the location where normal raid reward chest spawns
        if (!RaidLocations.isPlayerNextToRaidRewardChest()) {
            return;
        }

        Logger.printWithWrapper("OPENING NORMAL RAID CHEST");

        int changeRaidIndex = 4;
        String changeRaidButtonName = "Change Raid";

        // A synchronous failure, such as the config holder lookup or building the chain, is caught
        // and only logged, so constructing the screen is not interrupted.
        try {
            ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();

            if (config.isRaidChestMythicAspectScanEnabled()) {
                GUIScanner.screenClosed = false;
                GUIScanner guiScanner = new GUIScanner();
                // haltNextStepsIfError and continueNextStepsIfNotError sit on either side of the
                // Change Raid click; because thenCompose skips later stages once one fails, the
                // save step runs only if the chain gets past both.
                guiScanner
                        .startScan()
                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                        .thenCompose(GUIScanner::haltNextStepsIfError)
                        .thenCompose(scanner -> scanner.clickOnChangeRaidButton(changeRaidIndex, changeRaidButtonName))
                        .thenCompose(GUIScanner::continueNextStepsIfNotError)
                        .thenCompose(scanner -> scanner.saveAspectsPoolFromRaidChest(27, 53, ADMIN_KEY))
                        .thenCompose(GUIScanner::forceFinishScanner)
                        .exceptionally(ex -> {
                            // Every failure of the chain, whatever its cause, ends here and only
                            // sets the shared screenClosed flag; no chat message is shown.
                            GUIScanner.screenClosed = true;
                            return null;
                        });
            }
        } catch (Exception e) {
            Logger.print("test");
        }
    }
}
