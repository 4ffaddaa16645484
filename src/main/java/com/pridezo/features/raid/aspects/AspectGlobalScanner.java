/*
 * Reads every aspect the player owns by walking the in-game menus through a scripted series of
 * clicks, then saves the result locally and sends it to the backend. init chains GUIScanner steps
 * as futures, each step receiving the scanner from the one before. The chain opens Character Info,
 * Ability Tree and Aspects, reads five single slots and then slots 36 to 53, and keeps pressing
 * Next Page and reading again. A RuntimeException caused by ScanFinished is treated as a finished
 * scan, so saving happens inside the exceptionally handler. Every path that reaches the handler or
 * the catch clears GUIScanner.isScanActive and closes the open screen.
 */
package com.pridezo.features.raid.aspects;

import com.pridezo.api.services.RaidRewardFeatureService;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.scanner.GUIScanner;
import com.pridezo.utils.scanner.ScanFinished;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class AspectGlobalScanner {

    /**
     * Resets the static GUIScanner.screenClosed before building a new scanner. That flag and
     * isScanActive are static, so they are shared by every scanner.
     */
    public void init() {
        GUIScanner.screenClosed = false;
        GUIScanner guiScanner = new GUIScanner();

        try {
            // The steps run strictly in order because each thenCompose waits for the previous
            // future. The numbers are fixed slot indexes in each menu, and pauses of 400 or 1000
            // ms separate each click from the next read. After the first read of slots 36 to 53, a
            // fixed run of Next Page presses follows, each followed by a read and a
            // stopIfAspectsSizeHasntChanged check. forceInterruptScanner comes last.
            guiScanner.startScan()
                    .thenCompose((g) -> g.clickOnPlayerInventoryScreen(43, "Character Info"))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.clickOnChestContainerScreen(9, "Ability Tree"))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.clickOnChestContainerScreen(86, "Aspects"))
                    .thenCompose((g) -> g.waitForAsync(1000))
                    .thenCompose((g) -> g.scanContainerForAspect(4))
                    .thenCompose((g) -> g.scanContainerForAspect(11))
                    .thenCompose((g) -> g.scanContainerForAspect(15))
                    .thenCompose((g) -> g.scanContainerForAspect(18))
                    .thenCompose((g) -> g.scanContainerForAspect(26))
                    .thenCompose(GUIScanner::breakLine)
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose((g) -> g.clickOnChestContainerScreen(59, "Next Page", false))
                    .thenCompose((g) -> g.waitForAsync(400))
                    .thenCompose((g) -> g.scanContainerForAspects(36, 53))
                    .thenCompose(GUIScanner::stopIfAspectsSizeHasntChanged)
                    .thenCompose(GUIScanner::forceInterruptScanner)
                    .exceptionally((exc1) -> {
                        // Cleared first, so the flag drops on every outcome that reaches this
                        // handler.
                        GUIScanner.isScanActive = false;
                        // we check if custom error or otherwise stop the scan and print error
                        if (exc1 instanceof RuntimeException) {
                            // A failed stage reaches exceptionally wrapped in a
                            // CompletionException, which is a RuntimeException, so the real reason
                            // is its cause.
                            Throwable exception = exc1.getCause();
                            // ScanFinished marks a scan that ended on purpose. Saving also needs
                            // loaded data and an authenticated session; otherwise the scanned
                            // aspects are discarded and the user gets a re-link hint.
                            if (exception instanceof ScanFinished) {

                                // Save the retrieved aspects
                                if (PrideZoInitService.isAllDataLoaded() && PrideZoInitService.isAuthenticated()) {
                                    ClientLogger.sendClientMessageWithColorCodes("Successfully scanned all aspects.", LogType.SUCCESS);
                                    closeGui();

                                    // Save aspects to local feature
                                    PrideZoInitService.getUser().getRaidRewardFeature().resetAspects(guiScanner.getObtainedAspectList());

                                    // Save aspects to Backend AFTER finished scanning all aspects
                                    RaidRewardFeatureService raidRewardFeatureService = new RaidRewardFeatureService();
                                    // resetAspects receives the scanner's list first, and then
                                    // that same feature object is sent. So the backend gets the
                                    // aspects that were just scanned.
                                    raidRewardFeatureService.saveRaidReward(PrideZoInitService.getUser().getRaidRewardFeature());
                                } else {
                                    ClientLogger.sendClientMessageWithColorCodes("Scanned your aspects, but couldn't save them. Run /wa pair to re-link, then try again.", LogType.ERROR);
                                    closeGui();
                                }


                            } else {
                                ClientLogger.sendClientMessageWithColorCodes("Couldn't scan your aspects. Please try again.", LogType.ERROR);
                                closeGui();
                            }

                        } else {
                            ClientLogger.sendClientMessageWithColorCodes("Couldn't scan your aspects. Please try again.", LogType.ERROR);
                            closeGui();
                        }
                        // Returning null completes the handler's future normally; nothing reads
                        // this value.
                        return null;
                    });
        } catch (Exception e) {
            // Catches only exceptions thrown while the chain is being built on this thread.
            // Failures inside the steps go to exceptionally instead.
            GUIScanner.isScanActive = false;
            ClientLogger.sendClientMessageWithColorCodes("Couldn't scan your aspects. Please try again.", LogType.ERROR);
            closeGui();
        }
    }

    /**
     * Queues method_7346 on the client player through the client executor. If no player exists
     * when the task runs, nothing happens.
     */
    public void closeGui() {
        class_310.method_1551().execute(() -> {
            if (class_310.method_1551().field_1724 != null) {
                class_310.method_1551().field_1724.method_7346();
            }
        });
    }

}
