/*
 * Suppresses toast drawing while the value read from class_310.method_1551().field_1755 is an
 * AspectPoolScreen, by cancelling the injected class_374 method at its start.
 */
package com.pridezo.mixin.raids;

import com.pridezo.features.raid.aspects.pool.screen.AspectPoolScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_374.class)
public class ToastManagerMixin {

    @Inject(method = "method_1996", at = @At("HEAD"), cancellable = true)
    private void pridezo$hideToastsOverAspectPool(class_332 context, CallbackInfo ci) {
        // instanceof is false for null, so when that value is null the toasts render normally.
        if (class_310.method_1551().field_1755 instanceof AspectPoolScreen) {
            ci.cancel(); // skip toast rendering
        }
    }
}
