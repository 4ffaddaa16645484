// Stand-in for Minecraft's ClickSlotC2SPacket (class_2813).
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

public record class_2813(int syncId, int revision, short slot, byte button, class_1713 actionType,
                         Int2ObjectMap<class_10938> modifiedStacks, class_10938 cursor) implements class_2596 {
}
