// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (hotbar first), four
// armour slots and the off hand.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    public final List<class_1799> standin$stacks = new ArrayList<>(Collections.nCopies(41, class_1799.field_8037));
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }
}
