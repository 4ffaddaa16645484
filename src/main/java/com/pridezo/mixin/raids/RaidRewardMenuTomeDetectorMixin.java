/*
 * Injects at the return of the class_1542 constructor that takes a class_1299 and a class_1937, so
 * each such instance built after mod init, while RaidLocations reports the player next to the raid
 * reward chest, gets a tome check passed to Scheduler.schedule. The task reads the stack and, for
 * a tome whose rarity matches PrideZoClient.foundTomeTestName, sets TomeAnnouncer's found flag and
 * announces it if the config allows.
 */
package com.pridezo.mixin.raids;

import com.pridezo.PrideZoClient;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ModConfig;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.features.raid.tomes.TomeAnnouncer;
import com.pridezo.features.raid.tomes.TomeHelper;
import com.pridezo.features.raid.tomes.WynnTome;
import com.pridezo.utils.Scheduler;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1542.class)
public abstract class RaidRewardMenuTomeDetectorMixin {

    @Inject(method = "<init>(Lnet/minecraft/class_1299;Lnet/minecraft/class_1937;)V", at = @At("RETURN"))
    private void onItemEntitySpawned(class_1299<? extends class_1542> entityType, class_1937 world, CallbackInfo ci) {
        // The init check runs first, so the chest lookup only happens once init is complete; both
        // are judged at construction, not when the task runs.
        if (PrideZoInitService.isModInitComplete() && (RaidLocations.isPlayerNextToRaidRewardChest())) {
            Scheduler.schedule(() -> {
                // The cast through Object is needed because the mixin class is not a subtype of
                // class_1542, though at runtime this is the target instance.
                class_1542 itemEntity = (class_1542) (Object) this;
                // The stack is read inside the task, so it reflects the entity when the task runs,
                // not when the constructor returned.
                class_1799 itemStack = itemEntity.method_6983();
                if(itemEntity.method_5740()) {
                    if(TomeHelper.isItemStackTome(itemStack)){
                        WynnTome wynnTome = TomeHelper.getWynnTome(itemStack);
                        // The comparison ignores case, so "MYTHIC" and "mythic" both match a test
                        // name of "Mythic".
                        if(wynnTome.getRarity().equalsIgnoreCase(PrideZoClient.foundTomeTestName)){
                            // The flag is set even when announcements are disabled.
                            TomeAnnouncer.setFoundMythicTome(true);
                            // The config is fetched on each match, so a changed setting applies to
                            // the next tome found.
                            ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
                            if (config.isMythicTomeAnnouncementEnabled()) {
                                TomeAnnouncer.announceMythicTome(wynnTome);
                            }
                        }
                    }
                }
            });
        }
    }
}
