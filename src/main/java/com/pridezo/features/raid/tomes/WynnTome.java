/*
 * A mutable tome record: name and rarity start null, and the no-argument constructor plus setters
 * let it be created empty and filled field by field.
 */
package com.pridezo.features.raid.tomes;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class WynnTome {

    private String name;
    private String rarity;

    public WynnTome() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRarity() {
        return rarity;
    }

    public void setRarity(String rarity) {
        this.rarity = rarity;
    }
}
