/*
 * Instantiates the join and disconnect handlers, whose constructors register Fabric connection
 * callbacks, so each call to init adds another pair.
 */
package com.pridezo.events;

import com.pridezo.events.server.ServerDisconnectEvent;
import com.pridezo.events.server.WynncraftLoginEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class EventRegisterer {
    public static void init() {
        new WynncraftLoginEvent();
        new ServerDisconnectEvent();
    }
}
