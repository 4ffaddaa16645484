package com.pridezo.features.ping.client;

import com.google.gson.Gson;
import com.pridezo.config.ConfigCache;
import com.pridezo.events.server.OnServerJoinByChat;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingAuthor;
import com.pridezo.features.ping.models.PingTarget;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.features.ping.models.serialize.SerializablePing;
import com.pridezo.features.ping.util.PingSound;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.McUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
public class PingManager {

    // Pings currently shown
    public static final List<Ping> activePings = new ArrayList<>();

    // Function to add a new ping
    public static void addPing(PingTarget pingTarget, PingAuthor pingAuthor) {

        // Remove any existing pings by the same player
        Iterator<Ping> iterator = activePings.iterator();
        // The break removes only the first match. This relies on each author having at most one
        // ping, which holds because every addPing removes before adding.
        while (iterator.hasNext()) {
            Ping ping = iterator.next();
            if (ping.getPingAuthor().getUuid().equals(pingAuthor.getUuid())) {
                iterator.remove();
                break;
            }
        }

        // If we've already hit the max number of active pings, remove the oldest one
        while (activePings.size() >= ConfigCache.maxActivePings) {
            activePings.removeFirst();
        }

        // Add new ping
        Ping ping = new Ping(pingAuthor, pingTarget);
        activePings.add(ping);

        // Add ping to the ping feed
        FillPingFeed(ping);

        PingSound.playSound(pingTarget.getPingType().getSoundEvent());
    }

    // Function to retrieve all active pings and clear expired ones
    public static List<Ping> getActivePings() {
        // With pingDuration 5 the limit is 5000 ms. The comparison is strict, so a ping exactly
        // 5000 ms old survives this pass.
        long now = System.currentTimeMillis();

        // Remove pings older than 'duration'
        activePings.removeIf(ping ->
                now - ping.getTimestamp() > ConfigCache.pingDuration * 1000L
        );

        // Return copy
        return new ArrayList<>(activePings);
    }

    public static String serializePing(Ping ping) {
        Gson gson = new Gson();

        // Convert Ping to SerializablePing
        SerializablePing serializablePing = new SerializablePing(ping);

        // Convert to JSON string
        return gson.toJson(serializablePing);
    }

    /**
     * The message is built on the calling thread; only the queue insert is deferred through
     * execute.
     */
    public static void FillPingFeed(Ping ping) {
        String authorName = ping.getPingAuthor().getPlayerName();
        class_2561 minimalMessage = createMinimalPingMessage(authorName, ping.getPingTarget().getPingType());

        McUtils.getClient().execute(() -> {
            OnServerJoinByChat.hudTextQueue.addMessage(minimalMessage, ping.getPingTarget().getPingType());
        });
    }

    private static class_2561 createMinimalPingMessage(String playerName, PingType pingType) {
        // Returns empty text when there is no player, and FillPingFeed still queues that empty
        // entry.
        if (McUtils.getPlayer() != null) {
            String targetSymbol = "🎯";
            String currentPlayer = McUtils.getPlayer().method_5820();

            // Player name with color based on whether it's current player
            class_2561 playerText;
            // The own-player check compares names, not UUIDs.
            if (playerName.equals(currentPlayer)) {
                // Current player
                playerText = class_2561.method_43470(playerName + " ")
                        .method_27692(class_124.field_1065);
            } else {
                // Other players
                playerText = class_2561.method_43470(playerName + " ")
                        .method_27692(class_124.field_1075);
            }

            // Build message
            return class_2561.method_43473()
                    .method_10852(class_2561.method_43470(targetSymbol + " ").method_27692(class_124.field_1065))
                    .method_10852(playerText)
                    .method_10852(class_2561.method_43470("pinged ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(pingType.getDisplayName())
                            .method_27694(style -> style.method_27703(class_5251.method_27717(ColorUtils.hexToMinecraftColor(pingType.getColor())))
                                    .method_30938(true)));
        }
        return class_2561.method_43473();
    }

}
