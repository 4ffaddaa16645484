// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate (class_4598):
// one consumer per layer; a draw prints what each layer was given.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 method_73477(class_1921 layer);

    class class_4598 implements class_4597 {
        private final Map<class_1921, class_4588> pending = new LinkedHashMap<>();

        @Override
        public class_4588 method_73477(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> new class_4588());
        }

        public void method_22993() {
            pending.forEach((layer, consumer) -> standin.game.Game.draw("world " + layer.name() + " "
                    + consumer.vertices + " vertices" + layer.standin$textures()));
            pending.clear();
        }
    }
}
