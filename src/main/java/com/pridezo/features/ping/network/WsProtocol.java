/*
 * Holds the close codes and event names used by the ping client, and PingWebSocketClient compares
 * close codes with CLOSE_ABNORMAL to spot rejected handshakes.
 */
package com.pridezo.features.ping.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** WebSocket close codes and event names used by the ping client. */
@Environment(EnvType.CLIENT)
public final class WsProtocol {
  /**
   * 1006 is the standard code for a connection that ended without a close frame.
   */
  public static final int CLOSE_ABNORMAL = 1006;
  /**
   * 4401 and 4503 fall in the 4000 to 4999 range that WebSocket reserves for private use.
   */
  public static final int CLOSE_AUTH_EXPIRED = 4401;
  public static final int CLOSE_GOING_AWAY = 1001;
  public static final int CLOSE_OVER_CAPACITY = 4503;

  public static final String AUTH_EXPIRING = "auth:expiring";
  public static final String AUTH_REBIND = "auth:rebind";
  public static final String AUTH_OK = "auth:ok";
  public static final String AUTH_ERROR = "auth:error";

  private WsProtocol() {}
}
