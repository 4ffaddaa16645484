/*
 * Hooks the return of method_5476 on class_1657 so that, for one hard-coded player name, the
 * returned text gets an icon placed in front of it. Every other player's value passes through
 * unchanged.
 */
package com.pridezo.mixin.title;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11719;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerDisplayNameMixin {

    @Unique
    private static final String WYNN_ASPECT_DEV_PLAYER_NAME = "example_dev";

    @Unique
    private static final class_2960 ICONS_ID = class_2960.method_60654("pridezo:icons");

    @Unique
    private static final class_5250 ICON_TEXT = class_2561.method_43470("\uE000")
            .method_10862(class_2583.field_24360.method_27704(class_11719.field_61972));

    /**
     * Abstract shadow, so the injected code can call the target class's own method_5477.
     */
    @Shadow
    public abstract class_2561 method_5477();

    // Prefixes the developer's display name with an icon
    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true)
    private void modifyDisplayName(CallbackInfoReturnable<class_2561> cir) {
        // Compares the plain string of method_5477 exactly and case-sensitively; any other name
        // leaves the original return value in place.
        if (WYNN_ASPECT_DEV_PLAYER_NAME.equals(this.method_5477().getString())) {
            // Rebuilds the name as one literal from the original's plain string and the style from
            // its method_10866, so styling on inner parts of the original is not carried over.
            class_5250 styledName = class_2561.method_43470(cir.getReturnValue().getString())
                    .method_10862(cir.getReturnValue().method_10866());

            // The result is an empty root with the icon first and the name second. setReturnValue
            // needs cancellable = true, or Mixin rejects the call at runtime.
            cir.setReturnValue(class_2561.method_43470("")
                    .method_10852(ICON_TEXT.method_27661())
                    .method_10852(styledName)
            );
        }
    }
}
