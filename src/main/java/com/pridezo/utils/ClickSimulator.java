/*
 * Builds one click packet for a given slot from the handler's current state and sends it through
 * the client's network handler. The packet carries the sync id, the revision, the slot's stack and
 * the cursor stack, each stack hashed by component. A null handler makes the call do nothing.
 */
package com.pridezo.utils;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10936;
import net.minecraft.class_10938;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2813;
import net.minecraft.class_310;
import net.minecraft.class_634;

@Environment(EnvType.CLIENT)
public class ClickSimulator {
    public static void clickOnItemStackSlot(class_1703 screenHandler, short slotIndex, class_310 client) {
        if (screenHandler != null) {
            int syncId = screenHandler.field_7763;
            int revision = screenHandler.method_37421();
            byte button = 0;
            class_1713 actionType = class_1713.field_7790;
            // This is the slot's content before the click, and it is what gets hashed into the
            // packet.
            class_1799 clickedItem = screenHandler.method_7611(slotIndex).method_7677();

            // Prints only when verbose mode is on; see Logger.
            Logger.printWithWrapper(syncId);

            // Create the hash function
            class_10936.class_10937 hasher = (component) -> {
                // Each component's hash is just its own hashCode.
                return component.hashCode();
            };

            // Create the Int2ObjectMap for modified stacks
            Int2ObjectMap<class_10938> modifiedStacks = new Int2ObjectOpenHashMap<>();
            // Only the clicked slot is listed, with the short index widened to the int key.
            modifiedStacks.put(slotIndex, class_10938.method_68853(clickedItem, hasher));

            // Hash the cursor stack
            class_1799 cursorStack = screenHandler.method_34255();
            class_10938 cursorHash = class_10938.method_68853(cursorStack, hasher);

            // Create and send packet
            class_2813 packet = new class_2813(syncId, revision, slotIndex, button, actionType, modifiedStacks, cursorHash);
            // requireNonNull turns a missing network handler into a NullPointerException instead
            // of a silent skip.
            Objects.requireNonNull(client.method_1562()).method_52787(packet);
        }
    }
}
