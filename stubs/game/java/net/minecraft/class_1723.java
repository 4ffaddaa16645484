// Stand-in for Minecraft's PlayerScreenHandler (class_1723): 46 slots (crafting result,
// 2x2 crafting, armour, main inventory, hotbar, off hand).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1723 extends class_1703 {
    private final List<class_1799> crafting = new ArrayList<>(Collections.nCopies(5, class_1799.field_8037));

    public class_1723(class_1661 inventory) {
        super(null, 0);
        standin$addSlots(crafting, 0, 5);
        for (int armor = 3; armor >= 0; armor--) standin$addSlots(inventory.standin$stacks, 36 + armor, 1);
        standin$addSlots(inventory.standin$stacks, 9, 27);
        standin$addSlots(inventory.standin$stacks, 0, 9);
        standin$addSlots(inventory.standin$stacks, 40, 1);
    }
}
