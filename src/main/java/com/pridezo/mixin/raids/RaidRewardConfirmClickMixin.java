/*
 * Intercepts slot clicks on a class_465 to start a reward-chest scan when the confirm button is
 * clicked next to a raid reward chest, and throttles repeated clicks. A click passes the filter
 * only if the slot is at index 3 and its item's first tooltip line reads "confirm rewards",
 * ignoring case. A per-slot timestamp map then cancels any click within 800 ms of the last
 * accepted one. Otherwise the time is stored and the shared RaidRewardScanner runs with true.
 */
package com.pridezo.mixin.raids;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.features.raid.aspects.AspectHelper;
import com.pridezo.features.raid.chest.RaidRewardScanner;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class RaidRewardConfirmClickMixin {

    /**
     * Maps a slot index to the time of its last accepted click. The map is static, so all
     * class_465 instances share it.
     */
    @Unique
    private static final Map<Integer, Long> slotClickCooldowns = new HashMap<>();

    @Unique
    private static final long CLICK_COOLDOWN_MS = 800;

    @Unique
    private static final RaidRewardScanner SCANNER = new RaidRewardScanner();

    @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true)
    private void onMouseClick(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
        if (PrideZoInitService.isModInitComplete()) {
            if (!RaidLocations.isPlayerNextToRaidRewardChest()) return;
            if (!PrideZoInitService.isAuthenticated() || slot == null || !slot.method_7681()) return;
            // Only index 3 is treated as the confirm button; the tooltip text check below must
            // also match.
            if (slot.method_34266() != 3) return;

            class_1799 itemStack = slot.method_7677();
            String confirmRewardButton = "confirm rewards";

            if (itemStack.method_7960() || AspectHelper.extractTooltipText(itemStack) == null || AspectHelper.extractTooltipText(itemStack).isEmpty()) {
                return;
            }

            if (!AspectHelper.extractTooltipText(itemStack).getFirst().equalsIgnoreCase(confirmRewardButton)) return;

            long now = System.currentTimeMillis();
            long lastClickTime = slotClickCooldowns.getOrDefault(slot.method_34266(), 0L);

            // Example: after a click accepted at 10000 ms, a click at 10500 ms is 500 ms later,
            // under 800, so it is cancelled before the game handles it. A click at 10900 ms
            // passes. Cancelled clicks do not update the timestamp.
            if (now - lastClickTime < CLICK_COOLDOWN_MS) {
                ci.cancel();
                return;
            }

            slotClickCooldowns.put(slot.method_34266(), now);
            SCANNER.ScanRaidRewardChest(true);
        }
    }
}
