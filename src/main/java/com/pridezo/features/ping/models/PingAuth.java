/*
 * Names three ping audiences, self, global and party, each with a label that both getName and
 * toString return unchanged.
 */
package com.pridezo.features.ping.models;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum PingAuth {
    SELF("Self"),
    GLOBAL("Global"),
    PARTY("Party");

    private final String name;

    public String getName() {
        return this.name;
    }

    PingAuth(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
