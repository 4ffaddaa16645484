// Stand-in for Minecraft's PlayerListEntry (class_640).
package net.minecraft;

import java.util.UUID;

public record class_640(UUID uuid, String name) {
    public class_8685 method_52810() {
        return class_1068.method_4648(uuid);
    }
}
