/*
 * Builds and sends a click packet for one slot of an open screen handler, given either a slot
 * index or a slot object; each send reads the handler's sync id and revision so the server can
 * match the click to the current screen state.
 */
package com.pridezo.utils;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2813;
import net.minecraft.class_310;

@Environment(value= EnvType.CLIENT)
public class Simulate {
  // Sends a left-click slot packet for the given slot index to the server
  public static void clickOnItemStackSlot(class_1703 screenHandler, int slotId, class_310 client) {
    // With a null handler nothing is sent.
    if (screenHandler != null) {
      int syncId = screenHandler.field_7763;
      int revision = screenHandler.method_37421();
      int button = 0;
      class_1713 actionType = class_1713.field_7790;
      // The stack used as both cursor and modified slot is the slot's item as read before the
      // click, not its result.
      class_1799 cursorStack = screenHandler.method_7611(slotId).method_7677();
      Logger.printWithWrapper(syncId);

      Int2ObjectMap<class_1799> modifiedStacks = new Int2ObjectOpenHashMap<>();
      modifiedStacks.put(slotId, cursorStack);

      class_2813 packet = new class_2813(
          syncId,
          revision,
          slotId,
          button,
          actionType,
          cursorStack,
          modifiedStacks
      );
      // requireNonNull throws NullPointerException when method_1562 returns null, so no packet is
      // sent in that case.
      Objects.requireNonNull(client.method_1562()).method_52787(packet);
    }
  }

  public static void clickOnItemStackSlot(class_1735 slot, class_1703 screenHandler, class_310 client) {
    if (screenHandler != null) {
      int syncId = screenHandler.field_7763;
      int revision = screenHandler.method_37421();
      // The index is the slot's position in field_7761, found with equals; a slot not in the list
      // gives -1.
      int slotId = screenHandler.field_7761.indexOf(slot);
      int button = 0;
      class_1713 actionType = class_1713.field_7790;
      class_1799 cursorStack = screenHandler.method_7611(slotId).method_7677();
      Logger.printWithWrapper(slotId);

      Int2ObjectMap<class_1799> modifiedStacks = new Int2ObjectOpenHashMap<>();
      modifiedStacks.put(slotId, cursorStack);

      class_2813 packet = new class_2813(
          syncId,
          revision,
          slotId,
          button,
          actionType,
          cursorStack,
          modifiedStacks
      );
      Objects.requireNonNull(client.method_1562()).method_52787(packet);
    }
  }
}
