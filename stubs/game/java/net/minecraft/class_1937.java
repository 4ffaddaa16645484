// Stand-in for Minecraft's World (class_1937): a flat world, solid below y=64 and air above,
// with the blocks and entities the console places.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Both sound methods pass on only the sound, ignoring the player, position, category, volume and
 * pitch that Minecraft uses. Block states come from a map, not from chunks.
 */
public class class_1937 {
    private final Map<class_2338, class_2248> blocks = new ConcurrentHashMap<>();
    public final List<class_1297> standin$entities = new CopyOnWriteArrayList<>();

    public class_2680 method_8320(class_2338 pos) {
        class_2248 placed = blocks.get(pos);
        if (placed != null) return placed.method_9564();
        return (pos.y() < 64 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public void standin$setBlock(class_2338 pos, class_2248 block) {
        blocks.put(pos, block);
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : standin$entities) {
            if (type.isInstance(entity) && entity.method_5829().standin$intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        standin.game.Game.playSound(sound);
    }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        standin.game.Game.playSound(sound);
    }
}
