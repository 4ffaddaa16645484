// Stand-in for ModMenu's ModMenuApi: the "modmenu" entrypoint a mod implements to offer its config
// screen. The default offers none (its factory yields null).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
