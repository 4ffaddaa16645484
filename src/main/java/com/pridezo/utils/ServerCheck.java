/*
 * Keeps two static flags that are set through the setters and read through the getters; both start
 * false.
 */
package com.pridezo.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ServerCheck {
    public static Boolean isConnectedToWynncraft() {
        return isConnectedToWynncraft;
    }

    public static void setIsConnectedToWynncraft(Boolean isConnectedToWynncraft) {
        ServerCheck.isConnectedToWynncraft = isConnectedToWynncraft;
    }

    public static Boolean isBetaServer() {
        return isBetaServer;
    }

    public static void setIsBetaServer(Boolean isBetaServer) {
        ServerCheck.isBetaServer = isBetaServer;
    }

    /**
     * These are boxed Booleans, so a null passed to a setter is stored and returned as null, and
     * unboxing that result throws NullPointerException.
     */
    private static Boolean isConnectedToWynncraft = false;
    private static Boolean isBetaServer = false;
}
