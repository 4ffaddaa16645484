// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): incoming chat lines, the player
// list, and what the client sends to the (stand-in) server.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_634 {
    public final Map<UUID, class_640> standin$playerList = new ConcurrentHashMap<>();

    public void method_43596(class_7439 packet) {
        class_310 client = class_310.method_1551();
        if (packet.comp_906()) client.field_1705.method_1758(packet.comp_763(), false);
        else client.field_1705.method_1743().method_1812(packet.comp_763());
    }

    public class_640 method_2871(UUID uuid) {
        return standin$playerList.get(uuid);
    }

    public void method_45730(String command) {
        method_52787(new standin.game.Packets.ChatCommand(command));
    }

    public void method_52787(class_2596 packet) {
        standin.game.Server.receive(packet);
    }
}
