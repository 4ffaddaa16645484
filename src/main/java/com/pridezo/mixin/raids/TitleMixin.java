/*
 * Forwards every title passed to the injected class_329 method to RaidStartEvent.onRaidStartEvent,
 * which decides whether it marks a raid start.
 */
package com.pridezo.mixin.raids;

import com.pridezo.events.Raid.RaidStartEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class TitleMixin {
    /**
     * TAIL means the original method body has already run when the event receives the title.
     */
    @Inject(method = "method_34004", at = @At("TAIL"))
    private void onSetTitle(class_2561 title, CallbackInfo ci) {
        RaidStartEvent.onRaidStartEvent(title);
    }
}
