/*
 * Starts a raid reward chest scan each time a class_1707 finishes construction, provided the mod
 * is initialised, the player is next to a raid reward chest and the user is authenticated. It uses
 * its own RaidRewardScanner instance, separate from the one in RaidRewardConfirmClickMixin, and
 * passes false where the confirm-click path passes true.
 */
package com.pridezo.mixin.raids;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.features.raid.chest.RaidRewardScanner;
import com.pridezo.utils.Logger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1707;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1707.class)
public abstract class RaidRewardScanOnOpenMixin {
    @Unique
    private static final RaidRewardScanner SCANNER = new RaidRewardScanner();

    @Inject(method = "<init>(Lnet/minecraft/class_3917;ILnet/minecraft/class_1661;I)V", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {

        // Each failed check returns before anything is logged or scanned.
        if (!PrideZoInitService.isModInitComplete()) return;
        if (!RaidLocations.isPlayerNextToRaidRewardChest()) return;
        if (!PrideZoInitService.isAuthenticated()) return;
        
        Logger.printWithWrapper("NEXT TO CHEST");
        SCANNER.ScanRaidRewardChest(false);
    }
}
