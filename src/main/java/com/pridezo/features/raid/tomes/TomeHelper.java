package com.pridezo.features.raid.tomes;

import com.pridezo.features.raid.aspects.AspectHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
public class TomeHelper {

    /**
     * Returns true only when the first tooltip line exactly matches a name in the loaded tome map.
     * It returns false for every item until TomeStore has loaded.
     */
    public static boolean isItemStackTome(class_1799 itemStack) {
        if (itemStack == null || itemStack.method_7960())
            return false;
        String displayName = AspectHelper.extractTooltipText(itemStack).getFirst();
        // no first tooltip line
        if (displayName == null) {
            return false;
        }

        return TomeStore.isTome(displayName); // Check if the item's name is in the loaded tome mapping
    }

    /**
     * Returns null for an empty stack, a missing first line or a name that is not a known tome.
     * Otherwise it returns a new tome carrying the name and its stored rarity.
     */
    public static WynnTome getWynnTome(class_1799 itemStack) {
        if (itemStack == null || itemStack.method_7960())
            return null;
        String displayName = AspectHelper.extractTooltipText(itemStack).getFirst();
        // no first tooltip line
        if (displayName == null) {
            return null;
        }
        WynnTome wynnTome;
        if (!TomeStore.isTome(displayName)) { // Check if the item's name is in the loaded tome mapping
            return null;
        }
        // Get info
        wynnTome = new WynnTome();
        wynnTome.setName(displayName);
        String rarity = TomeStore.getRarity(displayName);
        wynnTome.setRarity(rarity);

        return wynnTome;
    }
}
