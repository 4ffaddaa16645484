// Stand-in for AutoConfig's AutoConfig: the registry of config classes and their holders.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public final class AutoConfig {
    private static final Map<Class<?>, ConfigHolder<?>> HOLDERS = new ConcurrentHashMap<>();

    private AutoConfig() {}

    /** Loads the stored config, or writes one from the class's defaults when none is stored. */
    public static <T extends ConfigData> ConfigHolder<T> register(
            Class<T> configClass, BiFunction<Config, Class<T>, GsonConfigSerializer<T>> serializerFactory) {
        Config definition = configClass.getAnnotation(Config.class);
        if (definition == null) throw new IllegalArgumentException(configClass.getName() + " has no @Config");
        if (HOLDERS.containsKey(configClass)) throw new IllegalStateException(configClass.getName() + " is already registered");
        GsonConfigSerializer<T> serializer = serializerFactory.apply(definition, configClass);
        ConfigHolder<T> holder = new ConfigHolder<>(configClass, serializer);
        HOLDERS.put(configClass, holder); // first, so validatePostLoad may already look the holder up
        if (!holder.loadStored()) holder.save(); // no listeners yet, so this only writes the file
        return holder;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        ConfigHolder<T> holder = (ConfigHolder<T>) HOLDERS.get(configClass);
        if (holder == null) throw new IllegalStateException(configClass.getName() + " is not registered with AutoConfig");
        return holder;
    }
}
