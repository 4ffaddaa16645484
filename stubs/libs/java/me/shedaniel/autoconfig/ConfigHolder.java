// Stand-in for AutoConfig's ConfigHolder: owns the one live config object of a registered class,
// loads and saves it through its serializer and tells the save listeners.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;
import net.minecraft.class_1269;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigHolder<T extends ConfigData> {
    private final Class<T> configClass;
    private final GsonConfigSerializer<T> serializer;
    private final List<SaveListener<T>> saveListeners = new CopyOnWriteArrayList<>();
    private volatile T config;

    ConfigHolder(Class<T> configClass, GsonConfigSerializer<T> serializer) {
        this.configClass = configClass;
        this.serializer = serializer;
    }

    public Class<T> getConfigClass() { return configClass; }
    public T getConfig() { return config; }

    public void load() { loadStored(); }

    /**
     * Replaces the config with the stored one (defaults when none is stored or it is unreadable)
     * and runs validatePostLoad; a config that fails it is replaced by defaults. Tells whether a
     * file was there, so register writes one only then: an unreadable file is left to be mended.
     */
    synchronized boolean loadStored() {
        T loaded = null;
        boolean stored = true;
        try {
            loaded = serializer.deserialize();
            stored = loaded != null;
        } catch (IOException | RuntimeException e) {
            System.err.println("[AutoConfig] Cannot read " + configClass.getSimpleName() + ", using defaults: " + e);
        }
        if (loaded == null) loaded = serializer.createDefault();
        try {
            loaded.validatePostLoad();
        } catch (ConfigData.ValidationException e) {
            System.err.println("[AutoConfig] " + configClass.getSimpleName() + " is invalid, using defaults: " + e.getMessage());
            loaded = serializer.createDefault();
        }
        config = loaded;
        return stored;
    }

    /** Writes the config, then calls every save listener (the mod syncs its caches there). */
    public synchronized void save() {
        try {
            serializer.serialize(config);
        } catch (IOException e) {
            System.err.println("[AutoConfig] Cannot save " + configClass.getSimpleName() + ": " + e);
        }
        for (SaveListener<T> listener : saveListeners) listener.onSave(this, config);
    }

    public void registerSaveListener(SaveListener<T> listener) {
        saveListeners.add(listener);
    }

    /** The mod's listener returns ActionResult.SUCCESS; the result is not used here. */
    @FunctionalInterface
    public interface SaveListener<T extends ConfigData> {
        class_1269 onSave(ConfigHolder<T> holder, T config);
    }
}
