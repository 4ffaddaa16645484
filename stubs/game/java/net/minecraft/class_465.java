// Stand-in for Minecraft's HandledScreen (class_465): a screen over a screen handler whose slot
// clicks go to the server and whose close tells the server.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() {
        return field_2797;
    }

    /** A click on a slot: sent to the server as the game's interaction manager sends it. */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        class_1799 clicked = slot == null ? class_1799.field_8037 : slot.method_7677();
        it.unimi.dsi.fastutil.ints.Int2ObjectMap<class_10938> changed = new it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap<>();
        changed.put(slotId, class_10938.method_68853(clicked, c -> c.hashCode()));
        field_22787.method_1562().method_52787(new class_2813(field_2797.field_7763, field_2797.method_37421(), (short) slotId,
                (byte) button, actionType, changed, class_10938.method_68853(field_2797.method_34255(), c -> c.hashCode())));
    }

    public void standin$clickSlot(int slotId, int button) {
        method_2383(field_2797.method_7611(slotId), slotId, button, class_1713.field_7790);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27535(field_22793, method_25440(), 8, 6, 0xFF404040);
        for (class_1735 slot : field_2797.field_7761) {
            if (slot.method_7681()) context.method_51445(slot.method_7677(), 8 + 18 * (slot.field_7874 % 9), 18 + 18 * (slot.field_7874 / 9));
        }
    }

    @Override
    public void method_25419() {
        field_22787.field_1724.method_7346();
    }
}
