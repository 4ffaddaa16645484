package com.pridezo.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
  @Override
  public ConfigScreenFactory<?> getModConfigScreenFactory() {
    // The AutoConfig screen for ModConfig returns to parent when closed.
    return parent ->
            me.shedaniel.autoconfig.AutoConfigClient.getConfigScreen(
                    ModConfig.class, parent) // USA ModConfig
                .get();
  }
}
