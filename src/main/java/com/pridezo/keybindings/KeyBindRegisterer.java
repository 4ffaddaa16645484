/*
 * Registers the mod's key handlers by building four key classes only for their side effects; the
 * instances are not kept, since only the work in their constructors matters.
 */
package com.pridezo.keybindings;

import com.pridezo.keybindings.features.AspectPoolKey;
import com.pridezo.keybindings.features.AspectScanKey;
import com.pridezo.keybindings.features.WynnClassFullScannerKey;
import com.pridezo.keybindings.misc.ConfigMenuOpener;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class KeyBindRegisterer {

    public KeyBindRegisterer() {
        new AspectScanKey();
        new ConfigMenuOpener();
        new AspectPoolKey();
        new WynnClassFullScannerKey();
    }
}
