/*
 * Two ping urgency levels; PingType gives one to each ping kind.
 */
package com.pridezo.features.ping.models;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum PingPriority {
    NORMAL,
    URGENT

}
