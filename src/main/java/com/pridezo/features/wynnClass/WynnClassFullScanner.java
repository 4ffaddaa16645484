/*
 * Runs a full class scan by clicking through the character menus in two asynchronous passes that
 * start from one GUIScanner. The first pass opens Character Info, collects mastery tomes, enters
 * the Ability Tree and presses Previous Page seven times. The second pass starts only when the
 * first fails with ScanInterrupted, and it scans the ability tree pages forward. That pass is
 * ended by forceFinishScanner, and a ScanFinished cause is the only outcome that sends the result
 * to WynnClassService. The static GUIScanner.isScanActive flag, raised by the key handler before
 * init, is cleared by the handlers as the passes end.
 */
package com.pridezo.features.wynnClass;

import com.pridezo.api.services.WynnClassService;
import com.pridezo.utils.Logger;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.scanner.GUIScanner;
import com.pridezo.utils.scanner.ScanFinished;
import com.pridezo.utils.scanner.ScanInterrupted;
import com.pridezo.utils.scanner.ScanStopped;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value = EnvType.CLIENT)
public class WynnClassFullScanner {
    public void init() {
        // The static screenClosed flag is shared with other scans (the raid chest mixin sets it to
        // true when its scan fails), so it is reset here before this scan begins.
        GUIScanner.screenClosed = false;
        GUIScanner classScanner = new GUIScanner();
        try {
            // Each click passes a slot index and a label, e.g. slot 43 with "Character Info" on
            // the player inventory, then slot 8 with "Mastery Tomes" in the chest screen; each
            // click is followed by a 400 ms wait before the next screen is acted on.
            classScanner.startScan()
                    .thenCompose(scanner -> scanner.clickOnPlayerInventoryScreen(43, "Character Info"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(8, "Mastery Tomes"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.scanContainerForTomes(0, 53))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(45, "Back to Character Info"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(9, "Ability Tree"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    .thenCompose(scanner -> scanner.clickOnChestContainerScreen(57, "Previous Page"))
                    .thenCompose(scanner -> scanner.waitForAsync(400L))
                    // Ending without an error scans nothing, but the scan is no longer active.
                    .thenApply(scanner -> { GUIScanner.isScanActive = false; return scanner; })
                    .exceptionally(backwardNavErr -> {
                        // backward navigation error
                        if(backwardNavErr instanceof RuntimeException) {
                            // An exception from an earlier thenCompose stage reaches exceptionally
                            // wrapped in a CompletionException, which is a RuntimeException, so
                            // the scanner's own signal is read from getCause.
                            Throwable backwardNavCause = backwardNavErr.getCause();
                            if(backwardNavCause instanceof ScanInterrupted) {
                                // The forward pass restarts classScanner, the same instance that
                                // storeWynnClass later reads for both tomes and skill tree. It
                                // scans slots 0 to 53 on seven pages, with six Next Page clicks at
                                // slot 59 between them and a breakLine after each click.
                                classScanner.startScan()
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(scanner -> scanner.clickOnChestContainerScreen(59, "Next Page"))
                                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                                        .thenCompose(GUIScanner::breakLine)
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(scanner -> scanner.clickOnChestContainerScreen(59, "Next Page"))
                                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                                        .thenCompose(GUIScanner::breakLine)
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(scanner -> scanner.clickOnChestContainerScreen(59, "Next Page"))
                                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                                        .thenCompose(GUIScanner::breakLine)
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(scanner -> scanner.clickOnChestContainerScreen(59, "Next Page"))
                                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                                        .thenCompose(GUIScanner::breakLine)
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(scanner -> scanner.clickOnChestContainerScreen(59, "Next Page"))
                                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                                        .thenCompose(GUIScanner::breakLine)
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(scanner -> scanner.clickOnChestContainerScreen(59, "Next Page"))
                                        .thenCompose(scanner -> scanner.waitForAsync(400L))
                                        .thenCompose(GUIScanner::breakLine)
                                        .thenCompose(scanner -> scanner.scanSkillTree(0, 53))
                                        .thenCompose(GUIScanner::forceFinishScanner)
                                        .exceptionally(forwardNavErr -> {
                                            // forward navigation error; every outcome ends the scan
                                            GUIScanner.isScanActive = false;
                                            // A cause that is not a RuntimeException skips every
                                            // branch below, so it only clears isScanActive and
                                            // shows no chat message.
                                            if(forwardNavErr instanceof RuntimeException) {
                                                Throwable forwardNavCause = forwardNavErr.getCause();

                                                // Interrupted and stopped forward scans show the
                                                // same message to the player.
                                                if(forwardNavCause instanceof ScanInterrupted) {
                                                    ClientLogger.sendClientMessageWithColorCodes("Wynn class scan is stopped, try again..", LogType.ERROR);
                                                    return null;
                                                } else if(forwardNavCause instanceof ScanStopped) {
                                                    ClientLogger.sendClientMessageWithColorCodes("Wynn class scan is stopped, try again..", LogType.ERROR);
                                                } else if(forwardNavCause instanceof ScanFinished) {
                                                    // successful scan
                                                    ClientLogger.sendClientMessageWithColorCodes("Your wynncraft class is successfully scanned.", LogType.SUCCESS);
                                                    // Logs how many skill tree entries were collected
                                                    // across all seven pages, then the entries
                                                    // themselves.
                                                    Logger.printWithWrapper(classScanner.getSkillTreeArray().size() + " -- " + classScanner.getSkillTreeArray());
                                                    // store player wynn class
                                                    WynnClassService wynnClassService = new WynnClassService();
                                                    // The upload runs asynchronously and reports its own
                                                    // success or failure in chat; this handler does not
                                                    // wait for it.
                                                    wynnClassService.storeWynnClass(classScanner);
                                                } else {
                                                    ClientLogger.sendClientMessageWithColorCodes("Failed to scan the wynn class, try again..", LogType.ERROR);
                                                }
                                            }
                                            return null;
                                        });
                                // Returning here skips the isScanActive reset below, so the flag
                                // stays set while the forward pass runs and is cleared by the
                                // forward handler instead.
                                return null;
                            } else if(backwardNavCause instanceof ScanStopped) {
                                // A stopped backward walk ends the scan without starting the
                                // forward pass.
                                ClientLogger.sendClientMessageWithColorCodes("Wynn class scan is stopped, try again..", LogType.ERROR);
                            } else {
                                ClientLogger.sendClientMessageWithColorCodes("Failed to scan the wynn class, try again..", LogType.ERROR);
                            }
                        }
                        // Only an interrupted backward walk goes on to the forward scan above.
                        GUIScanner.isScanActive = false;
                        return null;
                    });
        } catch (Exception e) {
            // Only exceptions thrown while the chain is being built land here; failures inside the
            // asynchronous steps are handled by the exceptionally callbacks.
            GUIScanner.isScanActive = false;
            ClientLogger.sendClientMessageWithColorCodes("Failed to scan the wynn class, try again..", LogType.ERROR);
        }
    }
}
