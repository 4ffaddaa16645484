/*
 * Plays sounds repeatedly on a tick schedule: addSound registers a sound with a delay and a play
 * count, tick must be called once per tick to count each one down and play it when due, and
 * entries are dropped after their last play. The map is keyed by sound, so each sound has at most
 * one pending schedule. Playback happens at the player's position through the client thread, and a
 * play that is skipped because field_1687 or the player is missing or ping sounds are off still
 * counts toward the total.
 */
package com.pridezo.features.ping.util;

import com.pridezo.config.ConfigCache;
import com.pridezo.utils.McUtils;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
public class SoundQueueManager {

    private final class_310 client = McUtils.getClient();
    private final Map<class_3414, RepeatingSound> repeatingSounds = new HashMap<>();

    public void addSound(class_3414 sound, class_3419 category, float volume, float pitch, int timesToPlay, int delayInTicks) {
        // putIfAbsent keeps an existing schedule for the same sound, so a second add is ignored
        // rather than merged or restarted.
        repeatingSounds.putIfAbsent(sound, new RepeatingSound(sound, category, volume, pitch, delayInTicks, timesToPlay));
    }

    public void removeSound(class_3414 sound) {
        repeatingSounds.remove(sound);
    }


    public void tick() {
        var iterator = repeatingSounds.entrySet().iterator();

        while (iterator.hasNext()) {
            var entry = iterator.next();
            RepeatingSound rs = entry.getValue();

            // The countdown runs before the check, so with a delay of 10 and 3 plays the sound
            // plays on ticks 10, 20 and 30 and is then removed; a delay of 0 or 1 plays on the
            // next tick.
            rs.cooldown--;
            if (rs.cooldown <= 0) {
                playSound(rs);
                rs.cooldown = rs.delayInTicks;
                rs.plays++;
                // A timesToPlay of zero or less still plays once before removal, because plays is
                // already 1 by this check.
                if (rs.plays >= rs.maxPlays)
                    iterator.remove();
            }
        }
    }

    private void playSound(RepeatingSound sound) {
        if (client.field_1687 == null || client.field_1724 == null)
            return;

        if (ConfigCache.pingSoundEnabled) {
            class_243 pos = client.field_1724.method_73189();
            client.execute(
                    () -> client.field_1687.method_43128(client.field_1724, pos.field_1352, pos.field_1351, pos.field_1350, sound.sound, sound.category, sound.volume, sound.pitch)
            );
        }
    }

    @Environment(EnvType.CLIENT)
    private static class RepeatingSound {
        final class_3414 sound;
        final class_3419 category;
        final float volume;
        final float pitch;
        final int delayInTicks;
        final int maxPlays;
        int cooldown;
        int plays = 0;

        RepeatingSound(class_3414 sound, class_3419 category, float volume, float pitch, int delayInTicks, int maxPlays) {
            this.sound = sound;
            this.category = category;
            this.volume = volume;
            this.pitch = pitch;
            this.delayInTicks = delayInTicks;
            this.cooldown = delayInTicks;
            this.maxPlays = maxPlays;
        }
    }

}
