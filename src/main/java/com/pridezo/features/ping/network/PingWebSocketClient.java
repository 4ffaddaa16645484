/*
 * Keeps one authenticated WebSocket connection to the ping server open while the client is
 * running, and reconnects after failures using delays from ReconnectPolicy. start() sets the
 * running flag and schedules the first attempt on a single daemon thread. Each attempt reuses a
 * cached token or mints a new one, then builds a fresh socket with a Bearer header. Incoming text
 * goes to InboundDispatcher, while each close is classified and passed back into scheduleRetry.
 * Closes that this class starts itself are recorded against the current connection id, so that
 * socket's onClose can tell them apart. Static members hold the shared instance and the ban and
 * away state that callers read.
 */
package com.pridezo.features.ping.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridezo.PrideZoClient;
import com.pridezo.api.auth.SatelliteAuth;
import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ConfigCache;
import com.pridezo.config.ModConfig;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.ApiResponse;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Getter;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@Environment(EnvType.CLIENT)
public class PingWebSocketClient {
  /**
   * Replaced on every connection attempt, and createWebSocketClient closes the previous socket
   * first.
   */
  private WebSocketClient client;

  /**
   * Converted to whole seconds (60) when it is passed to the library's lost-connection check.
   */
  private static final int CONNECTION_LOST_TIMEOUT_MS = 60_000;

  private static final String HEARTBEAT_PAYLOAD = "{\"event\":\"ping:heartbeat\"}";

  /**
   * Gates all scheduling, retrying and sending, so once it is false, pending work and socket
   * callbacks stop scheduling anything new.
   */
  @Getter private final AtomicBoolean running = new AtomicBoolean(false);
  /**
   * Set while an attempt runs, from the token lookup through the blocking connect, so two attempts
   * never overlap.
   */
  private final AtomicBoolean connecting = new AtomicBoolean(false);
  /**
   * Set only by handlePlayerConnected and consumed in onClose, where a 1006 close without it is
   * treated as a rejected handshake.
   */
  private final AtomicBoolean wasConnected = new AtomicBoolean(false);

  private final String serverUrl;

  // Collaborators
  private final ReconnectPolicy reconnectPolicy = new ReconnectPolicy();
  private final PingNotifier notifier = new PingNotifier();
  private final Heartbeater heartbeater = new Heartbeater(this);
  private final AuthCoordinator authCoordinator = new AuthCoordinator(this);
  private final PartyReconciler partyReconciler = new PartyReconciler();
  /**
   * Built in the constructor because it needs this instance and the collaborators created above.
   */
  private final InboundDispatcher dispatcher;

  private ScheduledExecutorService connectionExecutor;
  /**
   * At most one attempt is pending, because scheduleConnection cancels the previous task before it
   * stores a new one.
   */
  private ScheduledFuture<?> reconnectTask;

  /**
   * These timestamps only feed the close log, and 0 means nothing has been seen yet.
   */
  private volatile long lastServerPingMs = 0L;
  private volatile long lastClientMessageMs = 0L;
  private volatile long lastLocalCloseMs = 0L;
  /**
   * A new UUID is assigned for each socket, and it pairs local closes with the socket they belong
   * to.
   */
  private volatile String connectionId = "unknown";
  /**
   * Holds the id of the connection this class last closed itself, so a close from any other socket
   * is not mistaken for a local one.
   */
  private final AtomicReference<String> lastLocalCloseConnId = new AtomicReference<>(null);
  private final AtomicReference<String> lastLocalCloseReason = new AtomicReference<>(null);

  public PingWebSocketClient() {
    this.serverUrl = PrideZoClient.ENV.wsUrl();
    this.dispatcher =
        new InboundDispatcher(this, heartbeater, authCoordinator, partyReconciler);
  }

  /**
   * compareAndSet makes repeated calls a no-op while running, and a fresh start clears the notices
   * and backoff before connecting with no delay.
   */
  public void start() {
    if (running.compareAndSet(false, true)) {
      Logger.print("starting ping websocket client");
      notifier.reset();
      reconnectPolicy.reset();
      initializeExecutor();
      scheduleConnection(0L);
    }
  }

  public void stop() {
    stop(false);
  }

  /**
   * running goes false first, so the onClose triggered by the close below cannot schedule a retry,
   * and the pending attempt is cancelled before the executor is drained.
   */
  public void stop(boolean showMessage) {
    if (running.compareAndSet(true, false)) {
      Logger.print("stopping ping websocket client");
      cancelReconnectTask();
      closeWebSocketConnection("stop");
      shutdownExecutor();
      if (showMessage) {
        ClientLogger.sendClientMessageWithColorCodes(
            "Disconnected from the ping network.", LogType.INFO, LogType.getPingPrefix());
      }
    }
  }

  /**
   * stop() shuts the executor down, so a later start() on the same instance needs a new one, and
   * its daemon thread does not keep the JVM alive.
   */
  private void initializeExecutor() {
    if (connectionExecutor == null || connectionExecutor.isShutdown()) {
      connectionExecutor =
          Executors.newSingleThreadScheduledExecutor(
              r -> {
                Thread t = new Thread(r, "PingWebSocket-Connection");
                t.setDaemon(true);
                return t;
              });
    }
  }

  private void scheduleConnection(long delayMs) {
    if (!running.get()) {
      return;
    }
    cancelReconnectTask();
    // Only the latest requested delay takes effect, because any earlier pending attempt was just
    // cancelled.
    reconnectTask = connectionExecutor.schedule(this::attemptConnection, delayMs, TimeUnit.MILLISECONDS);
  }

  private void attemptConnection() {
    if (!running.get()) {
      return;
    }

    // If another attempt is already in progress, this one polls again after 250 ms instead of
    // being dropped.
    if (!connecting.compareAndSet(false, true)) {
      scheduleConnection(250L);
      return;
    }

    if (client != null && client.isOpen()) {
      connecting.set(false);
      return;
    }

    // Minting a token needs a logged-in user, so a missing session counts as an abnormal failure
    // and goes through the normal backoff.
    if (PrideZoInitService.getUser() == null) {
      Logger.warn("no session, can't mint a ws token — retrying");
      connecting.set(false);
      scheduleRetry(CloseCategory.ABNORMAL);
      return;
    }

    // A fresh cached token skips the mint request, and connecting stays true until connectWith's
    // task finishes.
    SatelliteAuth.SatelliteToken cached = SatelliteAuth.freshCached();
    if (cached != null) {
      connectWith(cached.jwt());
      return;
    }

    // Minting is asynchronous, and both the success and error paths must clear connecting or
    // schedule a follow-up.
    SatelliteAuth.mint()
        .subscribe(
            this::onMintResponse,
            err -> {
              Logger.warn("ws token mint failed", err);
              connecting.set(false);
              scheduleRetry(CloseCategory.ABNORMAL);
            });
  }

  private void onMintResponse(ApiResponse res) {
    // A 401 means the session itself was rejected, so it is handed to PrideZoInitService and no
    // retry is scheduled here.
    if (res.status() == 401) {
      connecting.set(false);
      PrideZoInitService.onSessionRejected("ws-mint-401");
      return;
    }
    SatelliteAuth.SatelliteToken token = SatelliteAuth.parseAndCache(res);
    // A null token is treated as a rejected mint and is retried with backoff.
    if (token == null) {
      Logger.warn("ws token mint rejected: " + res.errorSummary());
      connecting.set(false);
      scheduleRetry(CloseCategory.ABNORMAL);
      return;
    }
    connectWith(token.jwt());
  }

  private void connectWith(String jwt) {
    // The executor is already gone if stop() won the race, so the attempt is abandoned.
    if (connectionExecutor == null || connectionExecutor.isShutdown()) {
      connecting.set(false);
      return;
    }

    // The blocking connect runs on the connection thread rather than on the caller's thread, such
    // as a mint callback.
    connectionExecutor.execute(
        () -> {
          try {
            if (!running.get()) {
              return;
            }
            Logger.print("attempting connection to " + serverUrl);
            createWebSocketClient(jwt);
            client.connectBlocking(5, TimeUnit.SECONDS);
          } catch (Exception e) {
            Logger.warn("connection failed", e);
            scheduleRetry(CloseCategory.ABNORMAL);
          } finally {
            // Runs on every exit, whether the connect succeeded, threw an exception, or stop() had
            // already been called.
            connecting.set(false);
          }
        });
  }

  private void scheduleRetry(CloseCategory category) {
    if (!running.get()) {
      return;
    }
    if (category == CloseCategory.AUTH_EXPIRED) {
      // The cached JWT was rejected — drop it so the next attempt mints a fresh one.
      SatelliteAuth.invalidate();
    }
    // nextDelay increments the failure count before hasFailedRepeatedly is read. For example, the
    // first ABNORMAL retry waits 200 to 500 ms with no notice. The second is the first repeated
    // failure: it raises the notice and waits 1500 to 3000 ms, which is equalJitter of 3000.
    long delay = reconnectPolicy.nextDelay(category);
    if (reconnectPolicy.hasFailedRepeatedly()) {
      notifier.noteRetryFailed();
    }
    Logger.print("scheduling reconnection in " + delay + "ms (" + category + ")");
    scheduleConnection(delay);
  }

  private void createWebSocketClient(String jwt) {
    // The old socket is closed while connectionId still holds its id, so the local-close mark
    // matches the old socket and not the new UUID assigned next.
    closeWebSocketConnection("recreate-client");
    connectionId = UUID.randomUUID().toString();
    // Captured so that each callback refers to its own socket even after connectionId moves on to
    // a newer one.
    final String connId = connectionId;
    Map<String, String> headers = buildHeaders(jwt);

    client =
        new WebSocketClient(URI.create(serverUrl), headers) {
          @Override
          public void onOpen(ServerHandshake handshake) {
            // The backoff is not reset here, because that waits until the server confirms the
            // connection in handlePlayerConnected.
            resetOnOpen();
            heartbeater.start();
            Logger.print("websocket opened | ConnId: " + connId);
          }

          @Override
          public void onMessage(String message) {
            // Track liveness before dispatching the message.
            lastClientMessageMs = System.currentTimeMillis();
            // Runs on the socket's read thread, after the liveness timestamp has been updated.
            dispatcher.dispatch(message);
          }

          @Override
          public void onClose(int code, String reason, boolean remote) {
            // Stopped first so that no heartbeat frames are sent on a socket that is closing.
            heartbeater.stop();
            boolean isLocalClose = isLocalCloseForConn(connId);
            CloseCategory category = CloseClassifier.classify(code, isLocalClose);
            // getAndSet consumes the flag, so the next socket starts out unconfirmed.
            boolean hadConnection = wasConnected.getAndSet(false);
            logSocketClosed(connId, code, reason, remote, isLocalClose);
            if (isLocalClose) {
              // Cleared only after logging, so the log line can still show the local reason and
              // how long ago it happened.
              clearLocalClose();
            }
            // A 1006 close before the connection was ever confirmed looks like a rejected
            // handshake: drop the cached JWT so the next attempt mints a fresh one.
            boolean looksLikeRejectedHandshake =
                code == WsProtocol.CLOSE_ABNORMAL && !hadConnection && !isLocalClose;
            if (looksLikeRejectedHandshake) {
              SatelliteAuth.invalidate();
            }
            // Intentional local closes end here without a retry.
            if (category == CloseCategory.LOCAL_INTENTIONAL) {
              return;
            }
            scheduleRetry(category);
          }

          @Override
          public void onError(Exception ex) {
            Logger.warn("websocket error", ex);
            if (running.get()) {
              // This records a local close for the socket before the retry is scheduled.
              closeWebSocketConnection("onError");
              scheduleRetry(CloseCategory.ABNORMAL);
            }
          }
        };

    client.setConnectionLostTimeout(CONNECTION_LOST_TIMEOUT_MS / 1000);
  }

  private void closeWebSocketConnection(String reason) {
    heartbeater.stop();
    if (client != null && !client.isClosed()) {
      try {
        // Recorded before close(), so that this socket's onClose finds the mark for its connection
        // id.
        recordLocalClose(reason);
        client.close();
      } catch (Exception e) {
        Logger.warn("error closing websocket", e);
      }
    }
  }

  private void cancelReconnectTask() {
    if (reconnectTask != null && !reconnectTask.isDone()) {
      // Passing false lets an attempt that is already running finish instead of interrupting it.
      reconnectTask.cancel(false);
    }
  }

  private void shutdownExecutor() {
    if (connectionExecutor != null && !connectionExecutor.isShutdown()) {
      connectionExecutor.shutdown();
      try {
        // The executor gets up to 5 seconds to finish its work, then is forced to stop, and an
        // interrupt is restored on the calling thread.
        if (!connectionExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
          connectionExecutor.shutdownNow();
        }
      } catch (InterruptedException e) {
        connectionExecutor.shutdownNow();
        Thread.currentThread().interrupt();
      }
    }
  }

  private Map<String, String> buildHeaders(String jwt) {
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + jwt);
    return headers;
  }

  private void resetOnOpen() {
    partyReconciler.resetRejoin();
    // Reconcile the party once PLAYER_CONNECTED arrives.
    partyReconciler.markAwaitingResync();
    lastServerPingMs = 0L;
    lastClientMessageMs = 0L;
  }

  // helpers for Heartbeater — keep state ownership in this class.
  ScheduledExecutorService executor() {
    // Returns null before the first start() and a shut-down executor after stop().
    return connectionExecutor;
  }

  boolean isRunning() {
    return running.get();
  }

  boolean isClientOpen() {
    return client != null && client.isOpen();
  }

  void sendHeartbeatFrame() {
    // Does nothing unless the socket is open.
    if (client != null && client.isOpen()) {
      client.send(HEARTBEAT_PAYLOAD);
    }
  }

  void onHeartbeatAckTimeout() {
    // A missed heartbeat ack is handled like an abnormal drop: the socket is closed locally and a
    // retry follows.
    closeWebSocketConnection("heartbeat-ack-timeout");
    scheduleRetry(CloseCategory.ABNORMAL);
  }

  void onServerPing() {
    lastServerPingMs = System.currentTimeMillis();
    // The reply goes through the static instance rather than through this object's own client
    // field.
    sendRaw(HEARTBEAT_PAYLOAD);
  }

  private void logSocketClosed(
      String connId, int code, String reason, boolean remote, boolean isLocalClose) {
    long now = System.currentTimeMillis();
    // Each gap is -1 when the value was never recorded, and it is printed in whole seconds, so an
    // ack received 12,400 ms ago appears as "LastPongAgo: 12s".
    long lastAckGap = heartbeater.lastAckMs() > 0 ? (now - heartbeater.lastAckMs()) : -1;
    long lastServerPingGap = lastServerPingMs > 0 ? (now - lastServerPingMs) : -1;
    long lastClientMsgGap = lastClientMessageMs > 0 ? (now - lastClientMessageMs) : -1;
    long lastLocalCloseGap = lastLocalCloseMs > 0 ? (now - lastLocalCloseMs) : -1;
    Logger.print(
        "socket closed | ConnId: "
            + connId
            + " | Code: "
            + code
            + " | Reason: "
            + reason
            + " | Remote: "
            + remote
            + " | LocalClose: "
            + isLocalClose
            + (isLocalClose && lastLocalCloseReason.get() != null
                ? " (" + lastLocalCloseReason.get() + ")"
                : "")
            + (lastLocalCloseGap >= 0 ? " | LocalCloseAgo: " + (lastLocalCloseGap / 1000) + "s" : "")
            + (lastAckGap >= 0 ? " | LastPongAgo: " + (lastAckGap / 1000) + "s" : "")
            + (lastServerPingGap >= 0
                ? " | LastServerPingAgo: " + (lastServerPingGap / 1000) + "s"
                : "")
            + (lastClientMsgGap >= 0
                ? " | LastClientMsgAgo: " + (lastClientMsgGap / 1000) + "s"
                : ""));
  }

  private void recordLocalClose(String reason) {
    lastLocalCloseConnId.set(connectionId);
    lastLocalCloseReason.set(reason);
    lastLocalCloseMs = System.currentTimeMillis();
  }

  private void clearLocalClose() {
    lastLocalCloseConnId.set(null);
    lastLocalCloseReason.set(null);
    lastLocalCloseMs = 0L;
  }

  private boolean isLocalCloseForConn(String connId) {
    String lastCloseConn = lastLocalCloseConnId.get();
    return lastCloseConn != null && lastCloseConn.equals(connId);
  }

  /**
   * Holds an epoch time in milliseconds, and the default of 0 reads as not banned.
   */
  public static long banEndTime = 0;

  public static boolean isPlayerBanned() {
    return System.currentTimeMillis() < banEndTime;
  }

  public static long getRemainingBanDurationSeconds() {
    long remainingMillis = banEndTime - System.currentTimeMillis();
    // Rounds down and then adds one, so 2,500 ms left gives 3, and any time at or past the end
    // gives 1.
    return Math.max(0, remainingMillis / 1000) + 1;
  }

  public static List<String> playerNames = new ArrayList<>();

  /** Away member name → epoch ms since which the member has been away. Replaced wholesale. */
  public static volatile Map<String, Long> awaySinceMillis = Collections.emptyMap();

  /** How long a member must stay away before they're shown as away. */
  static final long AWAY_VISIBLE_AFTER_MS = 1000L;

  /** Names whose away mark has lasted at least {@link #AWAY_VISIBLE_AFTER_MS}. */
  public static Set<String> visibleAwayMembers() {
    // The volatile field is read once, so the whole loop works on one snapshot even if the map is
    // replaced meanwhile.
    Map<String, Long> since = awaySinceMillis;
    if (since.isEmpty()) {
      return Collections.emptySet();
    }
    long now = System.currentTimeMillis();
    Set<String> visible = new HashSet<>();
    for (Map.Entry<String, Long> entry : since.entrySet()) {
      // For example, a member away since 10,000 ms is hidden at 10,999 ms because 999 is under
      // 1000, and shown from 11,000 ms.
      if (now - entry.getValue() >= AWAY_VISIBLE_AFTER_MS) {
        visible.add(entry.getKey());
      }
    }
    return visible;
  }

  void handlePlayerConnected(JsonObject json) {
    // Confirms the connection for onClose, and the reset means the next outage starts again with a
    // near-immediate retry.
    wasConnected.set(true);
    reconnectPolicy.reset();
    PartyReconciler.ConnectResult result = partyReconciler.reconcileOnConnected(json);
    if (result.suppressNotice()) {
      return;
    }
    Logger.print(
        "connected to ping server" + (result.partyRestored() ? " (party restored)" : ""));
    notifier.noteConnected(result.partyRestored());
  }

  public static void sendPing(String ping) {
    if (instanceAvailable()) {
      JsonObject wrapper = new JsonObject();
      wrapper.addProperty("event", "ping:send");
      // The text must be valid JSON, because Gson's parseString throws on malformed input before
      // anything is sent.
      wrapper.add("payload", JsonParser.parseString(ping));
      sendRaw(wrapper.toString());
    }
  }

  /**
   * Messages are dropped silently when no socket is open, and send errors are logged rather than
   * thrown.
   */
  public static void sendRaw(String message) {
    if (instance != null && instance.client != null && instance.client.isOpen()) {
      try {
        instance.client.send(message);
      } catch (Exception e) {
        Logger.warn("error sending message", e);
      }
    }
  }

  @Getter private static volatile PingWebSocketClient instance;

  public static final Object instanceLock = new Object();

  public static void startClient() {
    if (!ConfigCache.pingSystemEnabled) {
      return;
    }
    synchronized (instanceLock) {
      // The old instance is stopped before it is replaced, so two clients never run together.
      stopClient();
      instance = new PingWebSocketClient();
    }
    var config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
    if (config.isLoginInfoEnabled()) {
      ClientLogger.sendClientMessageWithColorCodes(
          "Trying to connect to ping server...", LogType.INFO, LogType.getPingPrefix());
    }
    instance.start();
  }

  public static void stopClient() {
    stopClient(false);
  }

  public static void stopClient(boolean showMessage) {
    // Reads the volatile field once, so a concurrent startClient cannot swap the instance between
    // the null check and the call.
    PingWebSocketClient currentInstance = instance;
    if (currentInstance != null) {
      currentInstance.stop(showMessage);
    }
  }

  private static final AtomicBoolean cleanSlateOnNextConnect = new AtomicBoolean(false);

  /** Returns and clears the clean-slate flag set by {@link #stopForDisable(boolean)}. */
  static boolean consumeCleanSlate() {
    // getAndSet makes the flag true for only one caller after each disable.
    return cleanSlateOnNextConnect.getAndSet(false);
  }

  /**
   * Tear down the ping client because the feature was just disabled: leaves the current party
   * first, then flags the next connect as a clean slate before stopping the client.
   */
  public static void stopForDisable(boolean showMessage) {
    // The party is left while the socket is still open, then the flag is set, and only then is the
    // client stopped.
    PartyManager.leaveCurrentParty();
    cleanSlateOnNextConnect.set(true);
    stopClient(showMessage);
  }

  public static boolean instanceAvailable() {
    PingWebSocketClient currentInstance = instance;
    // Requires both an open socket and a running client, unlike isActive.
    return currentInstance != null
        && currentInstance.client != null
        && currentInstance.client.isOpen()
        && currentInstance.running.get();
  }

  /** True while the client is running, whether or not the socket is currently open. */
  public static boolean isActive() {
    PingWebSocketClient currentInstance = instance;
    return currentInstance != null && currentInstance.running.get();
  }

  /** True once the reconnect loop has failed more than once in a row (≥2 failed retries). */
  public static boolean isReconnectOutageVisible() {
    PingWebSocketClient currentInstance = instance;
    return currentInstance != null && currentInstance.reconnectPolicy.hasFailedRepeatedly();
  }
}
