// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public final class_634 field_3944;

    public class_746(class_1937 world, String name, UUID uuid, class_634 networkHandler) {
        super(world, name, uuid);
        this.field_3944 = networkHandler;
    }

    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        class_329 hud = class_310.method_1551().field_1705;
        if (overlay) hud.method_1758(message, false);
        else hud.method_1743().method_1812(message);
    }

    /** Closes the open container from the client: the server is told, and the screen goes. */
    @Override
    public void method_7346() {
        if (field_7512 != field_7498) field_3944.method_52787(new standin.game.Packets.CloseContainer(field_7512.field_7763));
        super.method_7346();
        class_310.method_1551().method_1507(null);
    }
}
