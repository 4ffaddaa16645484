/*
 * Flattens a Ping into public fields for JSON: the author as it is, the target in its serializable
 * form, and a timestamp.
 */
package com.pridezo.features.ping.models.serialize;

import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingAuthor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class SerializablePing {
    public PingAuthor author;
    public SerializablePingTarget target;
    public long timestamp;

    public SerializablePing(Ping ping) {
        this.author = ping.getPingAuthor();
        this.target = new SerializablePingTarget(ping.getPingTarget());
        // The timestamp records when this snapshot is built, not when the ping was created.
        this.timestamp = System.currentTimeMillis();
    }
}
