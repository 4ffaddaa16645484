// Stand-in for Minecraft's InGameHud (class_329): chat, titles, the action bar, and the HUD
// render that Fabric's HudRenderCallback ends.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private final class_310 field_2035;
    private final class_338 chatHud = new class_338();

    public class_329(class_310 client) {
        this.field_2035 = client;
    }

    public class_338 method_1743() {
        return chatHud;
    }

    public void method_34004(class_2561 title) {
        standin.game.Game.out("[title] " + title.getString());
    }

    public void method_1758(class_2561 message, boolean tinted) {
        standin.game.Game.out("[actionbar] " + message.getString());
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
