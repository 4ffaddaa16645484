/*
 * Mixin into class_465 that runs after its method_25394 returns, checks whether the screen is a
 * class_476, gathers each slot stack whose item is class_1802.field_8831, and passes each one with
 * the draw context and tickDelta to renderSwordAnimation.
 */
package com.pridezo.mixin.animator;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class TestAnimation {

    /**
     * TAIL places the hook after the target method's own work, just before it returns.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    public void onRender(class_332 drawContext, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        // Casting to Object lets instanceof test the mixin's this at runtime; only class_476
        // screens continue.
        if ((Object)this instanceof class_476 screen) {
            List<class_1799> swords = findSwordsInInventory(screen);

            for (class_1799 sword : swords) {
                renderSwordAnimation(drawContext, sword, tickDelta);
            }
        }
    }

    @Unique
    private List<class_1799> findSwordsInInventory(class_465<?> screen) {
        List<class_1799> swords = new ArrayList<>();

        for (class_1735 slot : screen.method_17577().field_7761) {
            class_1799 itemStack = slot.method_7677();
            // Matches on item identity alone, so stack size makes no difference.
            if (itemStack.method_7909() == class_1802.field_8831) {
                swords.add(itemStack);
            }
        }

        return swords;
    }

    @Unique
    private void renderSwordAnimation(class_332 drawContext, class_1799 sword, float tickDelta) {
        // Stub: only looks up the item renderer, nothing is drawn yet
        class_310 client = class_310.method_1551();
        client.method_1480();
    }
}
