package com.pridezo.utils.scanner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.services.RaidRewardFeatureService;
import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.aspects.AspectAnnouncer;
import com.pridezo.features.raid.aspects.AspectHelper;
import com.pridezo.features.raid.aspects.AspectStore;
import com.pridezo.features.raid.aspects.WynnAspect;
import com.pridezo.features.raid.aspects.pool.data.Raids;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.features.raid.tomes.TomeAnnouncer;
import com.pridezo.features.raid.tomes.TomeHelper;
import com.pridezo.features.raid.tomes.WynnTome;
import com.pridezo.utils.ClickSimulator;
import com.pridezo.utils.Logger;
import com.pridezo.utils.McUtils;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.json.Json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a raid-reward scan as a series of async steps. Each public step returns a future holding
 * this scanner, so steps can be chained. Steps run through supplyAsync with no executor given. A
 * step ends the chain by throwing ScanFinished, ScanInterrupted or ScanStopped, and the future
 * then completes exceptionally with that exception wrapped in a CompletionException.
 */
@Environment(EnvType.CLIENT)
public class GUIScanner {
    /**
     * renewInstances refreshes this at the start of most steps and sets it to null when there is
     * no player.
     */
    class_1703 screenHandler;
    class_1723 playerScreenHandler;
    public static Boolean isScanActive = false;

    Boolean isScanInterrupted = false;

    public Boolean getScanInterrupted() {
        return isScanInterrupted;
    }

    /**
     * Always throws, so code after a call here does not run. toBeStopped takes precedence:
     * ScanStopped is thrown if it is set, otherwise ScanInterrupted. The flag is stored before the
     * throw.
     */
    public void setScanInterrupted(Boolean scanInterrupted, String eventName, String itemStackName) {
        this.isScanInterrupted = scanInterrupted;
        if (toBeStopped) {throw new ScanStopped("SCAN STOPPED: " + eventName);}
        throw new ScanInterrupted("SCAN INTERRUPTED: " + eventName);
    }

    /**
     * Always throws. It is ScanStopped if toBeStopped is set, otherwise ScanFinished.
     */
    public void setScanFinished(Boolean scanInterrupted, String eventName, String itemStackName) {
        this.isScanInterrupted = scanInterrupted;
        if (toBeStopped) {throw new ScanStopped("SCAN STOPPED: " + eventName);}
        throw new ScanFinished("SCAN FINISHED: " + eventName);
    }

    /**
     * finishes the scan if the obtained aspects contain duplicates
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> stopIfAspectsSizeHasntChanged() {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase hasAspectsScannedSizeChanged");

            List<WynnAspect> aspects = getObtainedAspectList();

            Logger.printWithWrapper(aspects.size() + "   " + new HashSet<>(aspects).size());

            // Duplicates are judged by WynnAspect equality. For example, 4 scanned aspects with
            // one repeated gives 4 against 3 and ends the scan as finished, while 4 distinct
            // aspects gives 4 against 4 and the chain continues.
            if (aspects.size() != new HashSet<>(aspects).size()) {
                setScanFinished(true, "hasAspectsScannedSizeChanged", "aspect");
                return this;
            }

            return this;
        });
    }

    /**
     * force interrupt the scanner
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> forceInterruptScanner() {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase forceInterruptScanner");
            setScanInterrupted(true, "forceInterruptScanner", "");
            return this;
        });
    }

    /**
     * force finish the scanner
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> forceFinishScanner() {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase forceFinishScanner");
            setScanFinished(true, "forceFinishScanner", "");
            return this;
        });
    }

    /**
     * execute a miscellaneous function
     *
     * @param function The function to be executed.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> executeMiscFunction(Runnable function) {
        // An exception thrown by function completes this future exceptionally, the same way a scan
        // signal does.
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("executeMiscFunction");
            function.run();
            Logger.print("Misc function executed.");
            return this;
        });
    }

    /**
     * start the scan and clear the gambits list
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> startScan() {
        return CompletableFuture.supplyAsync(() -> {
            // Only the gambit list is reset here; obtainedAspectQueue and scannedItemStacks keep
            // what earlier scans added.
            gambitsList.clear();
            renewInstances();
            Logger.print("starting scan");
            return this;
        });
    }

    Boolean isCloseButtonPresent = false;
    public Boolean getCloseButtonPresent() {
        return isCloseButtonPresent;
    }

    Boolean isRerollButtonPresent = false;
    public Boolean getRerollButtonPresent() {
        return isRerollButtonPresent;
    }

    // checks whether the open container is a raid reward chest by looking for its close or reroll button
    public CompletableFuture<GUIScanner> isContainerRaidRewardChest(boolean isChestAccepted) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase isItemStackPresentAtIndexByName");

            // Slot 4 must show "Close Chest" or slot 5 "Reroll Rewards". The first tooltip line is
            // matched with contains, so text around the name still passes.
            int closeIndex = 4;
            String closeStackName = "Close Chest";

            int rerollIndex = 5;
            String rerollStackName = "Reroll Rewards";

            renewInstances();

            class_1735 slot = screenHandler.method_7611(closeIndex);
            class_1799 itemStack = slot.method_7677();
            if (itemStack.method_7960()) {
                // do nothing
            } else if (AspectHelper.extractTooltipText(itemStack) == null || AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                // do nothing
            }  else if (AspectHelper.extractTooltipText(itemStack).getFirst().contains(closeStackName)) {  //item is found here
                // The close button is checked first, so isChestAccepted only matters when slot 4
                // does not match. This method only ever sets the two button flags to true.
                isCloseButtonPresent = true;
                return this;
            }


            slot = screenHandler.method_7611(rerollIndex);
            itemStack = slot.method_7677();
            if (itemStack.method_7960()) {
                // do nothing
            } else if (AspectHelper.extractTooltipText(itemStack) == null || AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                // do nothing
            }  else if (AspectHelper.extractTooltipText(itemStack).getFirst().contains(rerollStackName)) {  //item is found here
                // A reroll button on a chest already accepted interrupts the scan instead of
                // setting the flag.
                if (isChestAccepted) {
                    setScanInterrupted(true, "getGuiScannerCompletableFuture", closeStackName);
                    return this;
                }
                isRerollButtonPresent = true;
                return this;
            }

            // Reached when neither slot matches, including when method_7960 is true or the tooltip
            // is null or empty.
            setScanInterrupted(true, "getGuiScannerCompletableFuture", closeStackName);
            return this;
        });
    }

    /**
     * is item stack present at index by name
     * @param index The index of the item stack to be checked.
     * @param itemStackName The name of the item stack to be checked.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> isItemStackPresentAtIndexByNameInContainer(int index, String itemStackName) {
        return isItemStackPresentAtIndexByName(index, itemStackName, screenHandler);
    }
    public CompletableFuture<GUIScanner> isItemStackPresentAtIndexByNameInPlayerInventory(int index, String itemStackName) {
        return isItemStackPresentAtIndexByName(index, itemStackName, playerScreenHandler);
    }

    @NotNull
    private CompletableFuture<GUIScanner> isItemStackPresentAtIndexByName(int index, String itemStackName, class_1703 screenHandler) {
        // The handler used is the argument captured when the public method was called.
        // renewInstances in the task refreshes the fields, not this parameter.
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase isItemStackPresentAtIndexByName");

            renewInstances();

            class_1735 slot = screenHandler.method_7611(index);
            class_1799 itemStack = slot.method_7677();
            if (itemStack.method_7960()) {
                // do nothing
            } else if (AspectHelper.extractTooltipText(itemStack) == null || AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                // do nothing
            }  else if (AspectHelper.extractTooltipText(itemStack).getFirst().contains(itemStackName)) {  //item is found here
                return this;
            }

            // The "do nothing" branches fall through to here, so a slot where method_7960 is true
            // or the tooltip is empty also interrupts.
            setScanInterrupted(true, "getGuiScannerCompletableFuture", itemStackName);
            return this;
        });
    }


    private String activeRaidChestName;

    /**
     * checks the change raid button and remembers the active raid chest name
     * @param index The index of the slot to check.
     * @param itemStackName The name of the item stack to look for.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> clickOnChangeRaidButton(int index, String itemStackName) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase clickOnChangeRaidButton");

            renewInstances();

            class_1735 slot = screenHandler.method_7611(index);
            class_1799 itemStack = slot.method_7677();
            if (itemStack.method_7960()) {
                // do nothing
            } else if (AspectHelper.extractTooltipText(itemStack) == null || AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                // do nothing
            }  else if (AspectHelper.extractTooltipText(itemStack).getFirst().contains(itemStackName)) {  //item is found here
                // Keeps the first raw tooltip line that contains the §f formatting code, or null
                // if no line has it.
                activeRaidChestName = AspectHelper.extractTooltipTextWithoutClean(itemStack).stream()
                        .filter(string -> string.contains("§f")).findFirst().orElse(null);

                return this;
            }

            setScanInterrupted(true, "getGuiScannerCompletableFuture", itemStackName);
            return this;
        });
    }

    /**
     * Sends the catalogue aspects in a range as the pool of the chest's raid, the one
     * clickOnChangeRaidButton stored, with the admin key.
     *
     * @param startIndex The first slot index to scan.
     * @param endIndex The last slot index to scan, inclusive.
     * @param adminKey The key the API checks before it replaces a raid's pool.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> saveAspectsPoolFromRaidChest(int startIndex, int endIndex, String adminKey) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase saveAspectsPoolFromRaidChest");

            renewInstances();

            // Only names in the aspect catalogue count, as in scanContainerForAspect.
            List<String> aspectNames = new ArrayList<>();
            for (int i = startIndex; i <= endIndex; i++) {
                class_1735 slot = screenHandler.method_7611(i);
                class_1799 itemStack = slot.method_7677();
                if (itemStack.method_7960() || AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                    continue;
                }
                String itemStackName = AspectHelper.extractTooltipText(itemStack).getFirst();
                if (AspectStore.aspectNamesList.contains(itemStackName)) {
                    aspectNames.add(itemStackName);
                }
            }

            // The stored name is a raw tooltip line, so its formatting codes are stripped before
            // it is matched against each raid's full name.
            String raidName = activeRaidChestName == null ? ""
                    : activeRaidChestName.replaceAll("\u00a7[0-9a-fk-or]", "").toLowerCase();
            String raidKey = Raids.RAIDS.stream()
                    .filter(raid -> raidName.contains(raid.fullName().toLowerCase()))
                    .map(Raids.RaidConfig::key)
                    .findFirst().orElse(null);
            if (raidKey == null) {
                setScanInterrupted(true, "saveAspectsPoolFromRaidChest", activeRaidChestName);
                return this;
            }

            String body = Json.object()
                    .put("raidKey", raidKey)
                    .put("aspects", Json.arrayOfStrings(aspectNames))
                    .toJson();
            new HttpClient().exchange("PUT", PrideZoClient.ENV.apiBaseUrl() + "/mythic-pool", body, "X-Admin-Key", adminKey)
                    .subscribe(res -> {
                        if (res.isSuccess()) {
                            Logger.printWithWrapper("Saved the mythic pool of " + raidKey + ": " + aspectNames);
                        } else {
                            Logger.warn("save mythic pool failed: " + res.errorSummary());
                        }
                    }, err -> Logger.warn("save mythic pool failed", err));

            return this;
        });
    }

    // clicking on normal slots
    public CompletableFuture<GUIScanner> clickOnPlayerInventoryScreen(int index, String itemStackName, boolean interruptIfNotFound) {
        return clickOnItemStackIfNamed(index, itemStackName, playerScreenHandler, interruptIfNotFound);
    }
    public CompletableFuture<GUIScanner> clickOnChestContainerScreen(int index, String itemStackName, boolean interruptIfNotFound) {
        return clickOnItemStackIfNamed(index, itemStackName, screenHandler, interruptIfNotFound);
    }

    /**
     * The whole first tooltip line must equal itemStackName ignoring case, so a partial name never
     * clicks. With interruptIfNotFound false, a missing item leaves the chain running.
     */
    @NotNull
    private CompletableFuture<GUIScanner> clickOnItemStackIfNamed(int index, String itemStackName, class_1703 screenHandler, boolean interruptIfNotFound) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase clickOnItemStackIfNamed");

            renewInstances();

            class_1735 slot = screenHandler.method_7611(index);
            class_1799 itemStack = slot.method_7677();
            if (!itemStack.method_7960() && !AspectHelper.extractTooltipText(itemStack).isEmpty()
                    && AspectHelper.extractTooltipText(itemStack).getFirst().equalsIgnoreCase(itemStackName)) {  //item is found here
                // index is narrowed to short, so values above 32767 wrap.
                ClickSimulator.clickOnItemStackSlot(screenHandler, (short) index, McUtils.getClient());
                return this;
            }

            // item is not found here
            if (interruptIfNotFound) {
                setScanInterrupted(true, "clickOnItemStackIfNamed", itemStackName);
            }
            return this;
        });
    }

    public CompletableFuture<GUIScanner> clickOnPlayerInventoryScreen(int index, String itemStackName) {
        return clickOnItemStackIfNamed(index, itemStackName, playerScreenHandler);
    }
    public CompletableFuture<GUIScanner> clickOnChestContainerScreen(int index, String itemStackName) {
        return clickOnItemStackIfNamed(index, itemStackName, screenHandler);
    }

    /**
     * Same as the flagged overload, but a missing item always interrupts.
     */
    @NotNull
    private CompletableFuture<GUIScanner> clickOnItemStackIfNamed(int index, String itemStackName, class_1703 screenHandler) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase clickOnItemStackIfNamed");

            renewInstances();

            class_1735 slot = screenHandler.method_7611(index);
            class_1799 itemStack = slot.method_7677();
            if (!itemStack.method_7960() && !AspectHelper.extractTooltipText(itemStack).isEmpty()
                    && AspectHelper.extractTooltipText(itemStack).getFirst().equalsIgnoreCase(itemStackName)) {  //item is found here
                ClickSimulator.clickOnItemStackSlot(screenHandler, (short) index, McUtils.getClient());
                return this;
            }

            // item is not found here
            setScanInterrupted(true, "clickOnItemStackIfNamed", itemStackName);
            return this;
        });
    }

    /**
     * While true, every interrupt or finish is raised as ScanStopped.
     */
    Boolean toBeStopped = false;

    /**
     * Halt next steps if an error occurs
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> haltNextStepsIfError() {
        // renewInstances runs first and may already end the chain if a closed screen was
        // signalled.
        return CompletableFuture.supplyAsync(() -> {
            renewInstances();
            toBeStopped = true;
            return this;
        });
    }

    /**
     * continue next steps if no errors occurs
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> continueNextStepsIfNotError() {
        return CompletableFuture.supplyAsync(() -> {
            renewInstances();
            toBeStopped = false;
            return this;
        });
    }

    /**
     * Scan an item in a container.
     *
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> scanContainerForAspect(int index) {
        // Empty and locked sockets pass without adding anything, and a known aspect name is
        // queued. Anything else interrupts the scan, including a slot where method_7960 is true or
        // the tooltip is empty.
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase scanContainerForAspect");

            renewInstances();

            class_1735 slot = screenHandler.method_7611(index);
            class_1799 itemStack = slot.method_7677();
            if (itemStack.method_7960()) {
                // do nothing
            } else if (AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                // do nothing
            } else {
                String itemStackName = AspectHelper.extractTooltipText(itemStack).getFirst();
                if (itemStackName.equalsIgnoreCase("empty aspect socket")) {
                    return this;
                }
                if (itemStackName.equalsIgnoreCase("locked aspect socket")) {
                    return this;
                }
                if (AspectStore.aspectNamesList.contains(itemStackName)) {  //item is found here
                    WynnAspect wynnAspect = AspectHelper.constructWynnAspect(
                            AspectHelper.extractTooltipText(itemStack));
                    obtainedAspectQueue.add(wynnAspect);
                    return this;
                }
            }

            // item is not found here
            setScanInterrupted(true, "scanContainerForAspect", "aspect");
            return this;
        });
    }

    private int scannedAspectsSize = 0;
    public int getScannedAspectsSize() {
        return scannedAspectsSize;
    }
    public void setScannedAspectsSize(int scannedAspectsSize) {
        this.scannedAspectsSize = scannedAspectsSize;
    }



    /**
     * Concurrent because steps run on pool threads. Nothing in this class removes entries, so
     * aspects from every scan by this instance accumulate.
     */
    private final Queue<WynnAspect> obtainedAspectQueue = new ConcurrentLinkedQueue<>();

    /**
     * Get the obtained aspects list.
     * @return A list of the obtained aspects.
     */
    public List<WynnAspect> getObtainedAspectList() {
        // Returns a snapshot copy: later additions don't appear in it, and changing it leaves the
        // queue untouched.
        return new ArrayList<>(obtainedAspectQueue);
    }

    /**
     * Scan items in a range
     *
     * @param startIndex The first slot index to scan.
     * @param endIndex The last slot index to scan, inclusive.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> scanContainerForAspects(int startIndex, int endIndex) {
        // Unlike scanContainerForAspect, a slot without a known aspect is skipped and never
        // interrupts. Both bounds are inclusive, so 0 to 4 reads five slots.
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase scanContainerForAspects");
            renewInstances();

            for (int i = startIndex; i <= endIndex; i++) {
                class_1735 slot = screenHandler.method_7611(i);
                class_1799 itemStack = slot.method_7677();
                // The tooltip is read before the method_7960 check, so that check only guards the
                // name match.
                if (AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                    // do nothing
                    continue;
                }
                String itemStackName = AspectHelper.extractTooltipText(itemStack).getFirst();
                if (!itemStack.method_7960() && AspectStore.aspectNamesList.contains(itemStackName)) {  //item is found here
                    WynnAspect wynnAspect = AspectHelper.constructWynnAspect(
                            AspectHelper.extractTooltipText(itemStack));
                    obtainedAspectQueue.add(wynnAspect);
                }
            }

            return this;
        });
    }

    /**
     * Check if tome is present in a range
     *
     * @param startIndex The first slot index to scan.
     * @param endIndex The last slot index to scan, inclusive.
     * @param isChestAccepted Whether the chest was already accepted; suppresses the announcement.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> scanContainerForTomes(int startIndex, int endIndex, boolean isChestAccepted) {
        // Every tome in range is added to TomeAnnouncer.foundRaidTomes. The mythic flag is set
        // even for an accepted chest. The announcement also needs the config switch on and the
        // chest not yet accepted.
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase scanContainerForTomes");

            renewInstances();

            for (int i = startIndex; i <= endIndex; i++) {
                class_1735 slot = screenHandler.method_7611(i);
                class_1799 itemStack = slot.method_7677();

                if (TomeHelper.isItemStackTome(itemStack)) {
                    WynnTome wynnTome = TomeHelper.getWynnTome(itemStack);
                    TomeAnnouncer.foundRaidTomes.add(wynnTome);

                    // HANDLES ANNOUNCEMENT
                    if (wynnTome.getRarity().equalsIgnoreCase(PrideZoClient.foundTomeTestName)) {
                        TomeAnnouncer.setFoundMythicTome(true);

                        // The config is read on each match, so a changed setting applies to the
                        // next tome found.
                        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
                        if (config.isMythicTomeAnnouncementEnabled() && !isChestAccepted) {
                            TomeAnnouncer.announceMythicTome(wynnTome);
                        }
                    }
                }
            }

            return this;
        });
    }

    /**
     * Tomes gathered by the two-argument scanContainerForTomes, apart from the raid chest's
     * TomeAnnouncer.foundRaidTomes.
     */
    private final Queue<WynnTome> obtainedTomeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Get the obtained tomes.
     * @return A JSON array of the obtained tomes, each {name, rarity}.
     */
    public JsonArray getObtainedTomesList() {
        return new RaidRewardFeatureService().generateNewTomesJson(obtainedTomeQueue).getAsJsonArray();
    }

    /**
     * Gather the tomes in a range into this scanner, without the raid chest's flags and
     * announcements.
     *
     * @param startIndex The first slot index to scan.
     * @param endIndex The last slot index to scan, inclusive.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> scanContainerForTomes(int startIndex, int endIndex) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase scanContainerForTomes");

            renewInstances();

            for (int i = startIndex; i <= endIndex; i++) {
                class_1735 slot = screenHandler.method_7611(i);
                class_1799 itemStack = slot.method_7677();

                if (TomeHelper.isItemStackTome(itemStack)) {
                    obtainedTomeQueue.add(TomeHelper.getWynnTome(itemStack));
                }
            }

            return this;
        });
    }

    /**
     * Ability Tree nodes read by scanSkillTree, each {name, lore}, in page and slot order.
     */
    private final JsonArray skillTreeArray = new JsonArray();

    public JsonArray getSkillTreeArray() {
        return skillTreeArray;
    }

    /**
     * Read the open Ability Tree page: every non-empty slot in a range is added as a node with its
     * name and lore lines, cleaned as extractTooltipText cleans them.
     *
     * @param startIndex The first slot index to scan.
     * @param endIndex The last slot index to scan, inclusive.
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> scanSkillTree(int startIndex, int endIndex) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase scanSkillTree");

            renewInstances();

            for (int i = startIndex; i <= endIndex; i++) {
                class_1735 slot = screenHandler.method_7611(i);
                class_1799 itemStack = slot.method_7677();
                if (itemStack.method_7960()) {
                    continue;
                }
                List<String> tooltip = AspectHelper.extractTooltipText(itemStack);
                if (tooltip.isEmpty()) {
                    continue;
                }
                JsonObject node = new JsonObject();
                node.addProperty("name", tooltip.getFirst());
                node.add("lore", Json.arrayOfStrings(tooltip.subList(1, tooltip.size())));
                skillTreeArray.add(node);
            }

            return this;
        });
    }


    /**
     * Prints a separation line in the logs
     *
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> breakLine() {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("=================================================================");
            Logger.print("=================================================================");
            return this;
        });
    }

    /**
     * Prints a message in the logs
     *
     * @param message The message to print in the logs
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> log(String message) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.printWithWrapper(message);
            return this;
        });
    }

    public static boolean screenClosed = false;

    /**
     * With no player only screenHandler is cleared; playerScreenHandler keeps its previous value.
     */
    public void renewInstances() {
        if (McUtils.getPlayer() == null) {
            screenHandler = null;
            return;
        }

        screenHandler = McUtils.getPlayer().field_7512;
        playerScreenHandler = McUtils.getPlayer().field_7498;

        // screenClosed is static, so the first scanner to renew consumes it for all. toBeStopped
        // is set before the call because the call always throws, which makes it a ScanStopped.
        if (screenClosed) {
            toBeStopped = true;
            screenClosed = false;

            setScanInterrupted(true, "renewInstances", null);
        }
    }




    /**
     * Asynchronously waits for the given milliseconds
     *
     * @param milliseconds The time to wait.
     */
    public CompletableFuture<GUIScanner> waitForAsync(long milliseconds) {
        // renewInstances runs after the sleep, so a screen closed during the wait ends the chain
        // here. If the thread is interrupted, the flag is restored, renewal is skipped, and the
        // future still completes with this scanner.
        return CompletableFuture.runAsync(() -> {
            try {
                Thread.sleep(milliseconds);
                renewInstances();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt(); // Restore interrupt status
            }
        }).thenApply(ignored -> this); // Return the scanner after waiting
    }

    public CompletableFuture<GUIScanner> waitForContainerPopulation(long milliseconds) {
        return CompletableFuture.runAsync(() -> {}).thenApply(ignored -> this);
    }




//   ANNOUNCE EVENTS
    public CompletableFuture<GUIScanner> announceMythicAspects(boolean isChestAccepted) {
        // Each matching aspect gets its own announcement, passed the count of items with rarity
        // "mythic". Two mythics give two announcements, each with 2. The found flag is set even
        // when the chest was already accepted.
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase announceMythicAspects");

            renewInstances();

            List<WynnAspect> obtainedUniqueAspectList = getObtainedAspectList();
            for (WynnAspect aspect : obtainedUniqueAspectList) {
                // Aspects without a rarity are skipped before equalsIgnoreCase is called on it.
                if (aspect.getRarity() == null) { // no rarity, nothing to announce
                } else if (aspect.getRarity().equalsIgnoreCase(PrideZoClient.foundMythicTestName)) {
                    AspectAnnouncer.setFoundMythicAspect(true);
                    ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
                    if (config.isMythicAspectAnnouncementEnabled() && !isChestAccepted) {
                        AspectAnnouncer.announceMythicAspect(aspect, obtainedUniqueAspectList
                                .stream()
                                .filter(item -> "mythic".equalsIgnoreCase(item.getRarity()))
                                .toList()
                                .size()
                        );
                    }
                }
            }

            return this;
        });
    }

    List<class_1799> scannedItemStacks = new ArrayList<>();
    int scannedItemStacksSize = 0;
    public List<class_1799> getScannedItemStacks() {
        return scannedItemStacks;
    }
    public int getScannedItemStacksSize() {
        return scannedItemStacksSize;
    }

    /**
     * Save each item stack in a container
     *
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> runNormalScan(int startIndex, int endIndex) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase normalContainerScan");

            renewInstances();

            // Inclusive range; stacks where method_7960 is false are appended in slot order.
            // Earlier runs stay in the list, so a second run over the same slots adds them again.
            for (int i = startIndex; i <= endIndex; i++) {
                class_1735 slot = screenHandler.method_7611(i);
                class_1799 itemStack = slot.method_7677();
                if (!itemStack.method_7960()) {  //item is found here
                    scannedItemStacks.add(itemStack);
                } else {
                    // do nothing
                }
            }

            return this;
        });
    }

    /**
     * Save the number of item stacks in a container
     *
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> saveNormalScan() {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase saveNormalScan");

            renewInstances();

            // A snapshot of the count at this step; it does not follow later additions.
            scannedItemStacksSize = scannedItemStacks.size();
            return this;
        });
    }


    /**
     * Extract the number following "value=" in the input
     *
     * @param input The text to search.
     * @return the number found, or 0
     */
    public static int patternMatcher(String input) {
        // "a value=42 b" gives 42, and no match gives 0. More digits than an int holds make
        // parseInt throw NumberFormatException, and null input throws NullPointerException.
        Pattern pattern = Pattern.compile("value=(\\d+)");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }

        return 0;
    }

    /**
     * Extract the number following "Damage:" in the input
     *
     * @param input The text to search.
     * @return the number found, or 0
     */
    public static int axePatternMatcher(String input) {
        // The digits must be followed directly by "s": "Damage:12s" gives 12, but "Damage: 12s" or
        // "Damage:12" gives 0.
        Pattern pattern = Pattern.compile("Damage:(\\d+)s");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }

        return 0;
    }

    /**
     * Extract the number following "minecraft:damage=>" in the input
     *
     * @param input The text to search.
     * @return the number found, or 0
     */
    public static int scrollAxePatternMatcher(String input) {
        // The digits must be followed by a comma: "minecraft:damage=>7," gives 7. Digits at the
        // very end of the text give 0.
        Pattern pattern = Pattern.compile("minecraft:damage=>(\\d+),");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }

        return 0;
    }







    /**
     * Cleared by startScan; the same name can be queued more than once.
     */
    private final Queue<String> gambitsList = new ConcurrentLinkedQueue<>();

    /**
     * Get the found gambits list.
     * @return A list of the found gambit names.
     */
    public List<String> getGambitsList() {
        return new ArrayList<>(gambitsList);
    }

    /**
     * Scan an item in a container for a gambit.
     *
     * @return A CompletableFuture containing the current state of the scanner.
     */
    public CompletableFuture<GUIScanner> scanContainerForGambit(int index) {
        return CompletableFuture.supplyAsync(() -> {
            Logger.print("starting phase scanContainerForGambit");

            renewInstances();

            class_1735 slot = screenHandler.method_7611(index);
            class_1799 itemStack = slot.method_7677();

            Logger.printWithWrapper("GAMBIT SCAN");
            if (itemStack.method_7960()) {
                // do nothing
            } else if (AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                // do nothing
            } else {
                String itemStackName = AspectHelper.extractTooltipText(itemStack).getFirst();

                // Nothing is recorded until gambit data is loaded. This step never interrupts the
                // scan.
                if (RaidGambitStore.raidGambitsJson != null && RaidGambitStore.raidGambitsJson.has(itemStackName)) {  //item is found here
                    gambitsList.add(itemStackName);
                }
            }

            return this;
        });
    }

}
