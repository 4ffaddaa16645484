/*
 * Scans a raid reward chest screen in up to three chained asynchronous phases and stores the
 * results for the linked user. The first phase confirms that the open container is the reward
 * chest, scans tomes and steps back through pages. When one of its stages fails with anything
 * other than ScanStopped, its exceptionally handler starts the forward aspect scan. That chain's
 * handler in turn starts a walk back and then the saving. Saving reads the aspect list held by the
 * shared GUIScanner plus static state in RaidEndEvent, TomeAnnouncer and AspectAnnouncer, and
 * storeMythicHistory must run before storeAspects, which resets that state.
 */
package com.pridezo.features.raid.chest;

import com.pridezo.PrideZoClient;
import com.pridezo.api.models.RaidRewardFeature;
import com.pridezo.api.services.RaidRewardFeatureService;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ModConfig;
import com.pridezo.events.Raid.RaidEndEvent;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.features.raid.aspects.AspectAnnouncer;
import com.pridezo.features.raid.aspects.AspectHelper;
import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.tomes.TomeAnnouncer;
import com.pridezo.features.raid.tomes.WynnTome;
import com.pridezo.utils.Logger;
import com.pridezo.utils.PlayerUtils;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.scanner.GUIScanner;
import com.pridezo.utils.scanner.ScanStopped;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3417;

/**
 * Holds no state of its own; each call builds a fresh GUIScanner and service objects, and progress
 * across phases lives in that scanner and in static fields of other classes.
 */
@Environment(EnvType.CLIENT)
public class RaidRewardScanner {


    /**
     * isChestAccepted selects the save path at the end: true adds the scanned aspects straight to
     * the feature and saves it, false records mythic history and updates the dry streak counters.
     * The method returns as soon as the chain is built, while the work goes on in
     * CompletableFuture stages.
     */
    public void ScanRaidRewardChest(boolean isChestAccepted) {
        Logger.printWithWrapper("start scanning raid rewards");

        // Slot indices in the chest screen: the navigation buttons sit at 10 and 16, aspects are
        // read from 11 to 15 on each page, and tomes are read over 27 to 53.
        int nextPageIndex = 16, previousPageIndex = 10,
                aspectPageStartIndex = 11, aspectPageEndIndex = 15,
                containerStart = 27, containerEnd = 53;

        try {

            // The whole scan is skipped when the mythic aspect scan option is off in the
            // AutoConfig-managed ModConfig.
            ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
            if (config.isRaidChestMythicAspectScanEnabled()) {
                // Clears the static flag left over from an earlier scan before the new scanner
                // starts.
                GUIScanner.screenClosed = false;
                GUIScanner guiScanner = new GUIScanner();
                // First phase: wait, confirm the reward chest, mark the raid scan as started, scan
                // tomes, then try Previous Page up to six times so the aspect scan below begins on
                // the first page. Each click is followed by a wait before the next stage reads the
                // screen again.
                guiScanner
                        .startScan()
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))
                        .thenCompose(GUIScanner::haltNextStepsIfError)
                        .thenCompose(guiScanner2 -> guiScanner.isContainerRaidRewardChest(isChestAccepted))
                        .thenCompose(GUIScanner::continueNextStepsIfNotError)
                        .thenCompose(guiScanner2 -> guiScanner2.executeMiscFunction(() -> AspectHelper.setRaidScanStarted(true)))
                        .thenCompose(guiScanner2 -> guiScanner2.scanContainerForTomes(containerStart, containerEnd, isChestAccepted))
                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))
                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))
                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))
                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))
                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))
                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400)).exceptionally(e -> {
                            // The next phase is launched only from this handler, so it runs only
                            // when some stage above completes exceptionally; a failure from a
                            // dependent stage arrives as a CompletionException, a RuntimeException
                            // whose cause is the exception the stage threw. A ScanStopped cause
                            // ends the scan, and a chain whose stages all succeed reaches no
                            // further phase.
                            if (e instanceof RuntimeException) {
                                Throwable cause = e.getCause();
                                if (!(cause instanceof ScanStopped)) {

                                    // Second phase on the same scanner: read slots 11 to 15,
                                    // announce mythic aspects, optionally show the dry streak,
                                    // then press Next Page and rescan up to six more times, for at
                                    // most seven pages.
                                    guiScanner
                                            .startScan()
                                                //START
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex))
                                            .thenCompose(guiScanner2 -> guiScanner2.announceMythicAspects(isChestAccepted))
                                            .thenCompose(guiScanner2 -> guiScanner2.executeMiscFunction(() -> {
                                                // Only unaccepted chests get the dry streak alert,
                                                // and only when neither announcer has flagged a
                                                // mythic. It runs after announceMythicAspects, which
                                                // at that point has seen only the first aspect page.
                                                if (!isChestAccepted) {
                                                    if (!TomeAnnouncer.isFoundMythicTome() && !AspectAnnouncer.isFoundMythicAspect()) {
                                                        alertOfDrySteakIfNoMythicAreFound();
                                                    }
                                                }
                                            }))
                                            .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                //SCAN SECOND PAGE
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex))
                                            .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                //SCAN THIRD PAGE
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex))
                                            .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                //SCAN FOURTH PAGE
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex))
                                            .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                //SCAN FIFTH PAGE
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex))
                                            .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                //SCAN SIXTH PAGE
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex))
                                            .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(nextPageIndex, "Next Page"))
                                            .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                //SCAN SEVENTH PAGE
                                            .thenCompose(guiScanner2 -> guiScanner2.scanContainerForAspects(aspectPageStartIndex, aspectPageEndIndex)).exceptionally(e1 -> {

                                        // Same unwrapping test as the first handler: any cause
                                        // other than ScanStopped moves on to the walk back and the
                                        // save.
                                        if (e1 instanceof RuntimeException) {
                                            Throwable cause1 = e1.getCause();
                                            if (!(cause1 instanceof ScanStopped)) {
                                                // The walk back below presses Previous Page up to
                                                // six times, mirroring the six forward clicks.
                                                Logger.printWithWrapper("PAGINATE BACKWARDS SCAN");

                                                //PAGINATE BACK TOWARDS THE FIRST PAGE, THEN SAVE THE RESULTS
                                                guiScanner.startScan()
                                                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                        .thenCompose(guiScanner2 -> guiScanner2.isItemStackPresentAtIndexByNameInContainer(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.clickOnChestContainerScreen(previousPageIndex, "Previous Page"))
                                                        .thenCompose(guiScanner2 -> guiScanner2.waitForAsync(400))

                                                        .exceptionally(e22 -> {
                                                            // Saving happens inside this handler, so it runs
                                                            // only when a stage of the walk back fails. The list
                                                            // read here is what the same scanner gathered across
                                                            // the aspect pages.
                                                            Logger.printWithWrapper("FINISHED SCAN");

                                                            List<WynnAspect> obtainedAspectsList = guiScanner.getObtainedAspectList();

                                                            // Accepted chest: the scanned aspects are added
                                                            // directly, with no dry streak or history update.
                                                            if(isChestAccepted) {
                                                                if(!obtainedAspectsList.isEmpty()) {
                                                                    // Needs loaded data, authentication and a feature
                                                                    // that already has a document id; otherwise the
                                                                    // aspects are dropped without any message.
                                                                    if(PrideZoInitService.isAllDataLoaded() && PrideZoInitService.isAuthenticated() && PrideZoInitService.getUser() != null && PrideZoInitService.getUser().getRaidRewardFeature() != null &&
                                                                            PrideZoInitService.getUser().getRaidRewardFeature().getDocumentId() != null) {

                                                                        //only accepted aspects get added to list since they're being obtained
                                                                        PrideZoInitService.getUser().getRaidRewardFeature().addAspects(obtainedAspectsList);
                                                                        RaidRewardFeatureService raidRewardFeatureService = new RaidRewardFeatureService();
                                                                        raidRewardFeatureService.saveRaidReward(PrideZoInitService.getUser().getRaidRewardFeature());
                                                                    }
                                                                }
                                                            } else {

                                                                // storeAspects adds the aspects to the feature only
                                                                // when the close button is present and the reroll
                                                                // button is not.
                                                                Boolean isCloseChest = guiScanner.getCloseButtonPresent();
                                                                Boolean isRerollButtonPresent = guiScanner.getRerollButtonPresent();
                                                                obtainedAspectsList = guiScanner.getObtainedAspectList();

                                                                if(PrideZoInitService.isAllDataLoaded() && PrideZoInitService.isAuthenticated()) {
                                                                    // History is stored only when a mythic tome or
                                                                    // aspect was flagged. It runs before storeAspects
                                                                    // below because storeAspects resets the announcer
                                                                    // flags, clears the tome list and changes the dry
                                                                    // counters that storeMythicHistory reads.
                                                                    if(PrideZoInitService.getUser() != null && PrideZoInitService.getUser().getRaidRewardFeature() != null &&
                                                                            PrideZoInitService.getUser().getRaidRewardFeature().getDocumentId() != null && (TomeAnnouncer.isFoundMythicTome() || AspectAnnouncer.isFoundMythicAspect())
                                                                    ) {
                                                                        this.storeMythicHistory(obtainedAspectsList);
                                                                    }
                                                                } else {
                                                                    // Shown to any unlinked user, whether or not a
                                                                    // mythic was found.
                                                                    ClientLogger.sendClientMessageWithColorCodes("Couldn't save your mythic history — you're not linked. Run /wa pair to link.", LogType.ERROR);
                                                                }

                                                                if(!obtainedAspectsList.isEmpty()) {
                                                                    if(PrideZoInitService.isAllDataLoaded() && PrideZoInitService.isAuthenticated()) {
                                                                        if(PrideZoInitService.getUser() != null && PrideZoInitService.getUser().getRaidRewardFeature() != null &&
                                                                                PrideZoInitService.getUser().getRaidRewardFeature().getDocumentId() != null) {
                                                                            // The raid-wide pull count goes in as dry_pulls and
                                                                            // the aspect pull count as aspect_pulls. When the
                                                                            // list is empty, this call and the announcer reset
                                                                            // inside it are both skipped.
                                                                            storeAspects(isCloseChest, isRerollButtonPresent, obtainedAspectsList, RaidEndEvent.aspectRewardPulls, RaidEndEvent.raidRewardPulls);
                                                                        }

                                                                    } else {
                                                                        ClientLogger.sendClientMessageWithColorCodes("Couldn't save your aspects — you're not linked. Run /wa pair to link.", LogType.ERROR);
                                                                    }
                                                                } else {
                                                                    Logger.printWithWrapper("SCANNED ASPECTS LIST IS EMPTY");
                                                                }

                                                            }

                                                            // Only this handler clears the started flag set in
                                                            // the first phase; the other exits leave it as it
                                                            // is.
                                                            AspectHelper.setRaidScanStarted(false);
                                                            return null;
                                                        });

                                            } else {
                                                // Reached when the second phase stops with
                                                // ScanStopped, so no walk back or save follows.
                                                Logger.printWithWrapper("RAID CHEST NOT OPENED 11111");
                                            }
                                        }
                                        // The walk back is started but not awaited, so this line
                                        // runs on every pass through the handler, including right
                                        // after launching it.
                                        Logger.printWithWrapper("INTERRUPTTTTTT");
                                        return null;
                                    });
                                } else {
                                    // Reached when the first phase stops with ScanStopped; no
                                    // aspect scan follows.
                                    Logger.printWithWrapper("RAID CHEST NOT OPENED 99999");
                                }
                            }

                            return null;
                        });
            }
        } catch (Exception e) {
            // Catches only exceptions thrown while reading the config and building the chains;
            // failures inside stages go to the exceptionally handlers instead.
            Logger.printWithWrapper(e.getMessage());
        }
    }


    /**
     * Builds one history record for an unaccepted chest from the feature's stored dry counters,
     * RaidEndEvent's pull counts, the given aspects and TomeAnnouncer's tomes, then passes it to
     * saveRaidHistory. Callers must make sure the user and its feature are non-null.
     */
    public void storeMythicHistory(List<WynnAspect> obtainedAspectList) {
        // Read as stored, without the current raid added, because storeAspects updates them only
        // afterwards.
        int dry_aspects = PrideZoInitService.getUser().getRaidRewardFeature().getDryAspects();
        int dry_tomes = PrideZoInitService.getUser().getRaidRewardFeature().getDryTomes();
        // Collects problem notes for the record; with both pull counts missing it becomes " -
        // Failed to parse pulls - Failed to parse aspect pulls".
        String error = "";

        // Only a count that was not found (0) triggers the warning. The stored pull count is
        // taken unchanged from RaidEndEvent.
        if(RaidEndEvent.raidRewardPulls <1) {
            ClientLogger.sendClientMessageWithColorCodes("The number of pulls cannot be found (will be saved as 0), either the mod failed to do so, or you logged out before opening the raid reward chest.", LogType.WARNING);
            error = error + " - Failed to parse pulls";
        }

        if(RaidEndEvent.aspectRewardPulls <1) {
            ClientLogger.sendClientMessageWithColorCodes("The number of aspects pulls cannot be found (will be saved as the number of scanned aspects), either the mod failed to do so, or you logged out before opening the raid reward chest.", LogType.WARNING);
            error = error + " - Failed to parse aspect pulls";
        }

        // Falls back to the number of scanned aspects only when the parsed count is exactly 0; for
        // example, a count of 0 with 3 scanned aspects gives aspect_pulls 3.
        int aspect_pulls = RaidEndEvent.aspectRewardPulls != 0 ? RaidEndEvent.aspectRewardPulls :
                obtainedAspectList.size();


        // Running total including this raid; a stored 12 plus 4 aspect pulls gives 16.
        int dry_aspect_pulls = PrideZoInitService.getUser().getRaidRewardFeature().getDryAspectPulls() + aspect_pulls;

        int pulls = RaidEndEvent.raidRewardPulls;
        // Same pattern for all pulls; a count of 0 leaves the stored total unchanged.
        int dry_pulls = PrideZoInitService.getUser().getRaidRewardFeature().getDryPulls() + pulls;

        // An empty list replaces null so the record always carries a list.
        List<WynnAspect> scannedAspects = obtainedAspectList != null ? obtainedAspectList : new ArrayList<>();
        // The copy is a separate list, so the clear of foundRaidTomes in storeAspects does not
        // empty it.
        List<WynnTome> scannedTomes = TomeAnnouncer.foundRaidTomes != null ? new ArrayList<WynnTome>(TomeAnnouncer.foundRaidTomes) : new ArrayList<WynnTome>();

        List<WynnAspect> mythic_aspects = new ArrayList<>();
        List<WynnTome> mythic_tomes = new ArrayList<>();

        try {

            // The asserts act only when the JVM enables assertions; otherwise a null list fails
            // inside the stream call, the catch appends the message to error, and the mythic lists
            // stay empty.
            assert obtainedAspectList != null;
            // Keeps aspects whose rarity matches PrideZoClient.foundMythicTestName, ignoring case;
            // aspects with a null rarity are dropped.
            mythic_aspects = obtainedAspectList.stream()
                    .filter(aspect -> aspect.getRarity() != null && aspect.getRarity().equalsIgnoreCase(PrideZoClient.foundMythicTestName))
                    .toList();


            assert TomeAnnouncer.foundRaidTomes != null;
            // Tomes come from TomeAnnouncer's static list rather than a parameter and are matched
            // against foundTomeTestName.
            mythic_tomes = TomeAnnouncer.foundRaidTomes.stream()
                    .filter(tome -> tome.getRarity() != null && tome.getRarity().equalsIgnoreCase(PrideZoClient.foundTomeTestName))
                    .toList();

        } catch (Exception e) {
            error = error + e.getMessage();
        }


        // The raid name is resolved from the location of the reward chest near the player.
        String raid_name = RaidLocations.getNearbyRaidNameByRaidRewardChest();



        // Uses the version of the Fabric mod container "pridezo", or "Unknown Version" when no
        // such container is loaded.
        String modVersion = FabricLoader.getInstance().getModContainer("pridezo")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("Unknown Version");


        RaidRewardFeatureService raidRewardFeatureService = new RaidRewardFeatureService();
        // The found flags are read now, before storeAspects resets them.
        raidRewardFeatureService.saveRaidHistory(dry_aspects, dry_tomes, aspect_pulls, mythic_aspects, mythic_tomes, pulls, raid_name, modVersion, TomeAnnouncer.isFoundMythicTome(), AspectAnnouncer.isFoundMythicAspect(), scannedAspects, scannedTomes, error, dry_aspect_pulls, dry_pulls);
    }

    /**
     * Updates the feature's dry counters from the announcer flags, resets those flags and the tome
     * list for the next raid, then saves the feature. Callers must make sure the user and its
     * feature are non-null.
     */
    public void storeAspects(Boolean isCloseChest, Boolean isRerollButtonPresent, List<WynnAspect> aspects, int aspect_pulls, int dry_pulls) {
        if(AspectAnnouncer.isFoundMythicAspect()) {
            // A mythic aspect ends the aspect streak, so both the raid count and the pull count
            // restart at 0.
            PrideZoInitService.getUser().getRaidRewardFeature().setDryAspects(0);
            PrideZoInitService.getUser().getRaidRewardFeature().setDryAspectPulls(0);
        } else {
            // With no mythic aspect, 5 dry raids and 20 dry aspect pulls become 6 and 24 after a
            // raid with 4 aspect pulls.
            PrideZoInitService.getUser().getRaidRewardFeature().setDryAspects(PrideZoInitService.getUser().getRaidRewardFeature().getDryAspects() + 1);
            PrideZoInitService.getUser().getRaidRewardFeature().setDryAspectPulls(PrideZoInitService.getUser().getRaidRewardFeature().getDryAspectPulls() + aspect_pulls);
        }

        if(TomeAnnouncer.isFoundMythicTome()) {
            // Tomes follow the same rule, using the raid-wide pull count.
            PrideZoInitService.getUser().getRaidRewardFeature().setDryTomes(0);
            PrideZoInitService.getUser().getRaidRewardFeature().setDryPulls(0);
        } else {
            // With no mythic tome, the tome raid count rises by one and the pull total by
            // dry_pulls.
            PrideZoInitService.getUser().getRaidRewardFeature().setDryTomes(PrideZoInitService.getUser().getRaidRewardFeature().getDryTomes() + 1);
            PrideZoInitService.getUser().getRaidRewardFeature().setDryPulls(PrideZoInitService.getUser().getRaidRewardFeature().getDryPulls() + dry_pulls);
        }
        // Cleared so flags and tomes from this chest do not carry into the next scan.
        TomeAnnouncer.setFoundMythicTome(false);
        AspectAnnouncer.setFoundMythicAspect(false);
        TomeAnnouncer.foundRaidTomes.clear();


        // Both Booleans are unboxed here, so they must be non-null; aspects are added only when
        // the chest can be closed and no reroll is offered.
        if(isCloseChest && !isRerollButtonPresent) {
            PrideZoInitService.getUser().getRaidRewardFeature().addAspects(aspects);
        }

        // The feature is saved whether or not the aspects were added, so the counter updates are
        // kept either way.
        RaidRewardFeatureService raidRewardFeatureService = new RaidRewardFeatureService();
        raidRewardFeatureService.saveRaidReward(PrideZoInitService.getUser().getRaidRewardFeature());
    }


    /**
     * Shows the dry streak including the current raid, before storeAspects has added it to the
     * stored counters.
     */
    private void alertOfDrySteakIfNoMythicAreFound() {

        // Pull counts for the current raid, read from RaidEndEvent rather than from the scan.
        int aspect_pulls = RaidEndEvent.aspectRewardPulls;

        int pulls = RaidEndEvent.raidRewardPulls;

        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();


        // Needs the announcement option on and a user with a feature; otherwise nothing is shown
        // or played.
        if (config.isDryStreakAnnouncementIfNoMythicEnabled() && PrideZoInitService.getUser() != null && PrideZoInitService.getUser().getRaidRewardFeature() != null) {
            RaidRewardFeature raidRewardFeature = PrideZoInitService.getUser().getRaidRewardFeature();
            // The message is built from literal segments joined in order: counts share one style,
            // connecting words another, and brackets and item names a third. Each count adds the
            // current raid, so 5 stored dry raids show as 6 and 20 stored aspect pulls plus 4 show
            // as 24, matching what storeAspects will save if no mythic turns up.
            class_2561 message = class_2561.method_43470(">> You've gone ")
                    .method_10862(class_2583.field_24360.method_10977(class_124.field_1076))
                    .method_10852(class_2561.method_43470(Integer.toString(raidRewardFeature.getDryAspects() + 1))
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(" raids ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470("(")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(Integer.toString(raidRewardFeature.getDryAspectPulls() + aspect_pulls))
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(" aspect pulls")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(") ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470("without a ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470("mythic aspect ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470("and ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470(Integer.toString(raidRewardFeature.getDryTomes() + 1))
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(" raids ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470("(")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(Integer.toString(raidRewardFeature.getDryPulls() + pulls))
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(" pulls")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065)))
                    .method_10852(class_2561.method_43470(") ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470("without a ")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)))
                    .method_10852(class_2561.method_43470("mythic tome")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1064)))
                    .method_10852(class_2561.method_43470(".")
                            .method_10862(class_2583.field_24360.method_10977(class_124.field_1076)));
            // Sent as a client-side chat message, together with a sound.
            ClientLogger.sendClientMessage(message);

            PlayerUtils.playSound(class_3417.field_14580);
        }
    }
}
