/*
 * Flattens a PingTarget into plain fields for JSON, keeping only the current position;
 * prevPosition is not carried.
 */
package com.pridezo.features.ping.models.serialize;

import com.pridezo.features.ping.models.PingTarget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class SerializablePingTarget {
    public String type;
    public SerializableVec3 position;
    public String pingType;
    public String name;

    public SerializablePingTarget(PingTarget pingTarget) {
        // Enums are stored by name(), so GROUP_UP becomes "GROUP_UP" rather than its "Group Up"
        // label, which valueOf can read back.
        this.type = pingTarget.getType().name();
        this.position = SerializableVec3.from(pingTarget.getPosition());
        this.pingType = pingTarget.getPingType().name();
        this.name = pingTarget.getName();
    }
}
