/*
 * Client entrypoint that sets the mod up when the game client starts. Outside LOCAL it first
 * switches the test item names to "mythic". It then registers the config, initializes the data
 * stores, registrars, ping feature and scheduler, and registers the mythic-found sound. Finally it
 * attaches a save listener that copies every saved setting into ConfigCache and the static fields
 * here. Three ping changes also trigger actions: toggling the system, changing the auth mode, and
 * changing the ping duration.
 */
package com.pridezo;

import com.pridezo.api.Environment;
import com.pridezo.commands.CommandRegisterer;
import com.pridezo.config.ConfigCache;
import com.pridezo.config.ModConfig;
import com.pridezo.config.editor.EditorRegisterer;
import com.pridezo.events.EventRegisterer;
import com.pridezo.features.ping.PingMod;
import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.features.ping.util.PingAuthManager;
import com.pridezo.features.raid.RaidLocations;
import com.pridezo.features.raid.aspects.AspectStore;
import com.pridezo.features.raid.aspects.pool.data.MythicPoolStore;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.features.raid.tomes.TomeStore;
import com.pridezo.keybindings.KeyBindRegisterer;
import com.pridezo.utils.Scheduler;

import java.util.Objects;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.minecraft.class_1269;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

@net.fabricmc.api.Environment(EnvType.CLIENT)
public class PrideZoClient implements ClientModInitializer {
    // The system property pridezo.env (LOCAL, DEV or PROD) picks the server; PROD when it is unset.
    public static Environment ENV = Environment.valueOf(System.getProperty("pridezo.env", "PROD"));
    /**
     * Both test names default to "fabled" and keep it only in LOCAL; onInitializeClient sets them
     * to "mythic" for DEV and PROD.
     */
    public static String foundTomeTestName = "fabled";
    public static String foundMythicTestName = "fabled";
    public static boolean mockWynncraftServer = false;
    /**
     * In this class these change only inside the save listener, so they stay 1 and false until the
     * first config save.
     */
    public static int itemSizeAmp = 1;
    public static boolean itemSizeAmpEnabled = false;
    public static final class_2960 MYTHIC_FOUND = class_2960.method_60655("pridezo", "infinite_pleasure");
    public static class_3414 MYTHIC_FOUND_SOUND = class_3414.method_47908(MYTHIC_FOUND);

    @Override
    public void onInitializeClient() {
        if(ENV == Environment.PROD || ENV == Environment.DEV) {
            foundTomeTestName = "mythic";
            foundMythicTestName = "mythic";
            mockWynncraftServer = false;
        }

        // This must run before getConfigHolder below, because AutoConfig only hands out holders
        // for registered config classes.
        AutoConfig.register(ModConfig.class, GsonConfigSerializer::new);
        AspectStore.init();
        TomeStore.init();
        RaidGambitStore.init();
        MythicPoolStore.init();
        EventRegisterer.init();
        RaidLocations.init();
        // Registers MYTHIC_FOUND_SOUND in the registry under the MYTHIC_FOUND id, so the sound can
        // be looked up by that id.
        class_2378.method_10230(class_7923.field_41172, MYTHIC_FOUND, MYTHIC_FOUND_SOUND);

        new KeyBindRegisterer();
        new CommandRegisterer();

        new PingMod();

        Scheduler.init();

        //  This takes care of the editor screens and registers them to the config class.
        new EditorRegisterer();

        ConfigHolder<ModConfig> holder = AutoConfig.getConfigHolder(ModConfig.class);

        // Runs on every config save and reads each value from the saved data; only the ping
        // toggle, auth mode and duration are compared with ConfigCache before acting.
        holder.registerSaveListener((manager, data) -> {
            itemSizeAmp = data.getItemSizeAmplificationRatio();
            itemSizeAmpEnabled = data.isItemSizeAmplifierEnabled();

            // Acts only when the value changes, so saving unrelated settings doesn't restart the
            // client; Objects.equals also avoids throwing if either side is null.
            if (!Objects.equals(data.isPingSystemEnabled(), ConfigCache.pingSystemEnabled)) {
                ConfigCache.pingSystemEnabled = data.isPingSystemEnabled();
                if (!data.isPingSystemEnabled()) {
                    PingWebSocketClient.stopForDisable(true);
                } else {
                    PingWebSocketClient.startClient();
                }
            }

            // handling when pingAuthMode changes
            if (!Objects.equals(data.getPingAuthMode(), ConfigCache.pingAuthMode)) {
                ConfigCache.pingAuthMode = data.getPingAuthMode();
                PingAuthManager.resetPingAuth(true);
            }

            ConfigCache.pingWheelHoldDelay = data.getPingWheelHoldDelay();
            ConfigCache.defaultWheelPing = data.getDefaultWheelPing();
            ConfigCache.pingFeedEnabled = data.isPingFeedEnabled();

            // Sync marker size on every save
            ConfigCache.pingMarkerSize = data.getPingMarkerSize();

            ConfigCache.pingSoundEnabled = data.isPingSoundEnabled();
            ConfigCache.pingPartyFeedEnabled = data.isPingPartyFeedEnabled();
            ConfigCache.offScreenPingEnabled = data.isOffScreenPingEnabled();
            ConfigCache.maxActivePings = data.getMaxActivePings();

            // If duration changed drop existing pings so they don't outlive new timer
            if (ConfigCache.pingDuration != data.getPingDuration()) {
                PingManager.activePings.clear();
            }

            ConfigCache.pingDuration = data.getPingDuration();

            return class_1269.field_5812;
        });
    }
}
