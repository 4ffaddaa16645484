/*
 * When a class_1707 finishes construction and the mod is initialised and authenticated, this can
 * collect four gambit entries from the open container and upload them. Collection only happens
 * when the config's gambit data collection switch is on. A GUIScanner chain waits 300 ms, scans
 * indices 1, 3, 5 and 7 in turn, then force-finishes. The list is sent from the chain's
 * exceptionally handler, and only when it has exactly four entries that differ as a set from
 * RaidGambitStore.updatedGambitsList. That stored list is replaced after a successful PUT, so the
 * same set is not sent twice.
 */
package com.pridezo.mixin.raids;

import com.pridezo.PrideZoClient;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.json.Json;
import com.pridezo.utils.scanner.GUIScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;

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
public abstract class RaidGambitScannerMixin {

    @Inject(method = "<init>(Lnet/minecraft/class_3917;ILnet/minecraft/class_1661;I)V", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        if (PrideZoInitService.isModInitComplete() && PrideZoInitService.isAuthenticated()) {
            // These four indices are passed one by one to scanContainerForGambit, and the chain
            // visits them in this order.
            int firstGambitIndex = 1;
            int secondGambitIndex = 3;
            int thirdGambitIndex = 5;
            int fourthGambitIndex = 7;

            try {
                ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
                if (config.isGambitDataCollectionEnabled()) {
                    // screenClosed is static and shared with RaidRewardPreventCloseMixin, which
                    // sets it on every class_465 close. Clearing it before startScan means a close
                    // recorded for an earlier screen is no longer set when this chain begins.
                    GUIScanner.screenClosed = false;
                    GUIScanner guiScanner = new GUIScanner();
                    // Each thenCompose stage starts only after the previous future completes, so
                    // the wait and the scans run strictly one after another. If any stage fails,
                    // the later stages are skipped and control passes to exceptionally.
                    guiScanner.startScan()
                            .thenCompose(scanner -> scanner.waitForAsync(300))
                            .thenCompose(scanner -> scanner.scanContainerForGambit(firstGambitIndex))
                            .thenCompose(scanner -> scanner.scanContainerForGambit(secondGambitIndex))
                            .thenCompose(scanner -> scanner.scanContainerForGambit(thirdGambitIndex))
                            .thenCompose(scanner -> scanner.scanContainerForGambit(fourthGambitIndex))
                            .thenCompose(GUIScanner::forceFinishScanner)
                            .exceptionally(ex -> {
                                // This body runs only when the chain completes exceptionally; on
                                // normal completion nothing is uploaded. The list is read from the
                                // captured guiScanner, not from the future.
                                List<String> gambitsList = guiScanner.getGambitsList();
                                // Exactly four entries are required, one per scanned index, so a
                                // partial result such as three entries is dropped without an
                                // upload.
                                if (gambitsList != null && gambitsList.size() == 4) {
                                    // The lists are compared as sets, so order is ignored:
                                    // [A,B,C,D] matches a stored [D,C,B,A] and is not sent.
                                    if (!haveIdenticalElements(gambitsList, RaidGambitStore.updatedGambitsList)) {
                                        try {
                                            String body = Json.object()
                                                    .put("list", Json.arrayOfStrings(gambitsList))
                                                    .toJson();

                                            HttpClient httpClient = new HttpClient();
                                            httpClient.exchange("PUT", PrideZoClient.ENV.apiBaseUrl() + "/raid-gambit", body, "Authorization", "Bearer " + PrideZoInitService.getUser().getJwt())
                                                    .subscribe(res -> {
                                                        if (res.isSuccess()) {
                                                            // The stored list is replaced only on success, so
                                                            // after a failed PUT the next scan tries again. A
                                                            // copy is stored so that gambitsList and the store
                                                            // do not share one list object.
                                                            RaidGambitStore.updatedGambitsList = new ArrayList<>(gambitsList);
                                                            Logger.sendLogMessage("SUCCESSFULLY UPDATE GAMBITS" + RaidGambitStore.updatedGambitsList);
                                                        }
                                                    }, err -> {
                                                        Logger.printWithWrapper("Failed to submit gambits: " + err.getMessage());
                                                    });
                                        } catch (Exception e) {
                                            Logger.printWithWrapper(e);
                                        }
                                    } else {
                                        Logger.sendLogMessage("ALREADY UPDATED GAMBITS");
                                    }
                                }
                                return null;
                            });
                }
            } catch (Exception e) {
                Logger.print("test");
            }
        }
    }


    @Unique
    private boolean haveIdenticalElements(List<String> gambitsList, List<String> updatedGambitsList) {

        // Duplicates collapse in the sets: [A,A,B,C] and [A,B,C,C] both become {A,B,C} and count
        // as identical. Equal sizes plus containsAll mean the two sets are equal. A null list
        // makes the HashSet constructor throw.
        Set<String> updatedSet = new HashSet<>(updatedGambitsList);
        Set<String> originalSet = new HashSet<>(gambitsList);

        return updatedSet.size() == originalSet.size() && updatedSet.containsAll(originalSet);
    }
}
