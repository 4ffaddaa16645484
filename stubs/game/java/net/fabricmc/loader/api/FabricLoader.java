// Stand-in for Fabric Loader's FabricLoader: one mod (from fabric.mod.json on the class path) and
// the game, with the directories the launcher was given.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;
import standin.launch.Launcher;

/**
 * Reads fabric.mod.json once into a singleton; versions come from it and the launcher constant.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final JsonObject mod;
    private final Map<String, ModContainer> mods = new HashMap<>();
    /** One instance per entrypoint class, shared between keys, as Fabric Loader does. */
    private final Map<String, Object> instances = new HashMap<>();

    private record Mod(String getId, Version getVersion) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }
    }

    private FabricLoader() {
        try (InputStream in = FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json not found on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String id = mod.get("id").getAsString();
            mods.put(id, new Mod(id, Version.parse(mod.get("version").getAsString())));
            mods.put("minecraft", new Mod("minecraft", Version.parse(Launcher.MINECRAFT_VERSION)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (VersionParsingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Launcher.gameDir;
    }

    public Path getConfigDir() {
        Path dir = Launcher.gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /**
     * Only this mod and minecraft are known, unlike Fabric Loader, which knows every loaded mod.
     */
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Instances of the classes fabric.mod.json lists under the key, made with their no-arg constructors. */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
        if (names == null) return result;
        // Entries must be class-name strings, unlike Fabric Loader, which also takes adapter
        // objects and member references.
        for (JsonElement e : names) {
            String name = e.getAsString();
            try {
                Object instance = instances.get(name);
                if (instance == null) {
                    instance = Class.forName(name, true, FabricLoader.class.getClassLoader()).getDeclaredConstructor().newInstance();
                    instances.put(name, instance);
                }
                result.add(type.cast(instance));
            } catch (ReflectiveOperationException | ClassCastException ex) {
                throw new IllegalStateException("Could not create entrypoint " + key + ": " + name, ex);
            }
        }
        return result;
    }
}
