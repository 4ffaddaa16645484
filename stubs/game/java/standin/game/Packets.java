// Stand-in packets the client sends that Minecraft sends under other classes: a chat command
// and a container close.
package standin.game;

import net.minecraft.class_2596;

public final class Packets {
    private Packets() {
    }

    public record ChatCommand(String command) implements class_2596 {
    }

    public record CloseContainer(int syncId) implements class_2596 {
    }
}
