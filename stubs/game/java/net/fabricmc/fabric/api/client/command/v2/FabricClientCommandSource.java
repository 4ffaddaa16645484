// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Every getter reads the current client singleton afresh.
 */
public class FabricClientCommandSource {
    public class_310 getClient() {
        return class_310.method_1551();
    }

    public class_746 getPlayer() {
        return getClient().field_1724;
    }

    public void sendError(class_2561 message) {
        getPlayer().method_7353(message.method_27661().method_54663(0xFF5555), false);
    }
}
