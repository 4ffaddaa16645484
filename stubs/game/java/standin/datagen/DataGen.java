// Stand-in for Fabric API's data generation run: calls the "fabric-datagen" entrypoints. Loaded by
// the game class loader (the launcher calls it reflectively) so the mod's classes load there too.
package standin.datagen;

import java.util.List;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;

public final class DataGen {
    /** Returns how many entrypoints ran. */
    public static int run() {
        List<DataGeneratorEntrypoint> entrypoints = FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class);
        for (DataGeneratorEntrypoint entrypoint : entrypoints) entrypoint.onInitializeDataGenerator(new FabricDataGenerator());
        return entrypoints.size();
    }
}
