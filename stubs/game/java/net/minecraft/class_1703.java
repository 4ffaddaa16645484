// Stand-in for Minecraft's ScreenHandler (class_1703): numbered slots, a cursor stack and a
// revision the click packets carry.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public final int field_7763;
    private int revision;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917 type, int syncId) {
        this.field_7763 = syncId;
    }

    protected void standin$addSlots(List<class_1799> inventory, int from, int count) {
        for (int i = from; i < from + count; i++) field_7761.add(new class_1735(inventory, i, field_7761.size()));
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public class_1799 method_34255() {
        return cursor;
    }

    public int method_37421() {
        return revision;
    }

    /** The server's contents update: a new revision. */
    public void standin$setStack(int slot, class_1799 stack) {
        method_7611(slot).method_7673(stack);
        revision++;
    }
}
