// Stand-in for AutoConfig's GsonConfigSerializer: the config as pretty JSON in
// <configDir>/<name>.json. Gson reads fields of any access, and it fills a default-constructed
// object, so keys missing from the file keep the values of the class's field initializers.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import net.fabricmc.loader.api.FabricLoader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class GsonConfigSerializer<T extends ConfigData> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Class<T> configClass;
    private final Path path;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.configClass = configClass;
        this.path = FabricLoader.getInstance().getConfigDir().resolve(definition.name() + ".json");
    }

    public void serialize(T config) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(config));
    }

    /** The stored config, or null when nothing (or an empty file) is stored. */
    public T deserialize() throws IOException {
        return Files.exists(path) ? GSON.fromJson(Files.readString(path), configClass) : null;
    }

    public T createDefault() {
        return GSON.fromJson("{}", configClass);
    }
}
