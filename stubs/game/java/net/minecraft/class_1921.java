// Stand-in for Minecraft's RenderLayer (class_1921): a name and its render setup.
package net.minecraft;

public record class_1921(String name, class_12247 setup) {
    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    String standin$textures() {
        StringBuilder sb = new StringBuilder();
        for (class_2960 texture : setup.textures()) sb.append(" texture ").append(standin.game.Game.texture(texture));
        return sb.toString();
    }
}
