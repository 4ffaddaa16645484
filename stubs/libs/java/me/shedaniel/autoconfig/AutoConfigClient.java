// Stand-in for AutoConfig's AutoConfigClient: hands out the config screen of a registered class.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.gui.ConfigScreen;
import net.minecraft.class_437;
import java.util.function.Supplier;

public final class AutoConfigClient {
    private AutoConfigClient() {}

    public static Supplier<class_437> getConfigScreen(Class<? extends ConfigData> configClass, class_437 parent) {
        return () -> new ConfigScreen<>(AutoConfig.getConfigHolder(configClass), parent);
    }
}
