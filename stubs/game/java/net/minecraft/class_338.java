// Stand-in for Minecraft's ChatHud (class_338): each line is printed as plain text, with the
// targets of its links (§ formatting codes, which the game would render, are left out).
package net.minecraft;

public class class_338 {
    public void method_1812(class_2561 message) {
        StringBuilder links = new StringBuilder();
        collectLinks(message, links);
        standin.game.Game.out("[chat] " + message.getString().replaceAll("§.", "") + links);
    }

    private static void collectLinks(class_2561 text, StringBuilder links) {
        class_2558 click = text.method_10866().method_10970();
        if (click != null) standin.game.Game.links.add(click);
        if (click instanceof class_2558.class_10609 run) links.append("  <run: ").append(run.comp_3509()).append('>');
        if (click instanceof class_2558.class_10608 url) links.append("  <url: ").append(url.comp_3506()).append('>');
        for (class_2561 sibling : text.method_10855()) collectLinks(sibling, links);
    }
}
