// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): rows of nine container
// slots, then the player's main inventory and hotbar.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1707 extends class_1703 {
    public class_1707(class_3917 type, int syncId, class_1661 playerInventory, int rows) {
        super(type, syncId);
        List<class_1799> container = new ArrayList<>(Collections.nCopies(rows * 9, class_1799.field_8037));
        standin$addSlots(container, 0, rows * 9);
        standin$addSlots(playerInventory.standin$stacks, 9, 27);
        standin$addSlots(playerInventory.standin$stacks, 0, 9);
    }
}
