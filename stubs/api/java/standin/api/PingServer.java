// Stands in for the PrideZo ping WebSocket server (ws://localhost:3002): token check on the
// upgrade, heartbeats, ping scopes and parties with a reconnect grace period, ping fan-out with a
// spam limit, and token rebinding before the connection's token expires.
package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class PingServer extends WebSocketServer {
    /** Close code the mod reads as "auth expired": it mints a new token and reconnects. */
    static final int CLOSE_AUTH = 4401;

    /** What the server knows about one open socket. */
    private static final class Conn {
        final String userId;
        ScheduledFuture<?> expiring;
        ScheduledFuture<?> expiry;

        Conn(String userId) {
            this.userId = userId;
        }
    }

    /** Recent ping times and ban end of one user. */
    private static final class Limit {
        final Deque<Long> times = new ArrayDeque<>();
        long bannedUntil;
    }

    private final State state;
    private final ApiServer.Settings settings;
    private final Map<String, Limit> limits = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ping-server-timer");
        t.setDaemon(true);
        return t;
    });
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    PingServer(State state, ApiServer.Settings settings) {
        super(new InetSocketAddress(settings.wsPort));
        this.state = state;
        this.settings = settings;
        setReuseAddr(true);
    }

    /** Starts the server thread and waits until the port is bound. */
    void startAndWait() throws Exception {
        start();
        started.await(10, TimeUnit.SECONDS);
        if (startError != null) throw startError;
    }

    void shutdown() throws InterruptedException {
        // stop() closes every socket with 1001 (going away), so clients see the disconnect.
        stop(2000);
        timer.shutdownNow();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
        System.err.println("[ws] error: " + ex);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String header = handshake.getFieldValue("Authorization");
        String token = header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : "";
        State.WsToken t = state.wsTokens.get(token);
        if (t == null || t.expiresAt <= System.currentTimeMillis()) {
            System.err.println("[ws] open refused: " + (t == null ? "missing or unknown token" : "expired token"));
            conn.close(CLOSE_AUTH, "unauthorized");
            return;
        }
        Conn c = new Conn(t.userId);
        synchronized (state) {
            conn.setAttachment(c);
            State.Party party = state.partyOf(c.userId);
            // The party comes back when this user left it less than the grace period ago (the
            // timer drops members whose grace ran out).
            JsonObject msg = event("player:connected");
            msg.addProperty("partyRestored", party != null);
            msg.addProperty("partyCode", party == null ? null : party.code);
            msg.addProperty("partyLeader", party == null ? null : state.displayName(party.leaderId));
            state.scopes.put(c.userId, party == null ? "self" : "party");
            send(conn, msg);
            if (party != null) {
                party.members.put(c.userId, null);
                sendMembers(party);
            }
        }
        armExpiry(conn, c, t);
        System.err.println("[ws] open " + c.userId + " (" + state.displayName(c.userId) + ")");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Conn c = conn.getAttachment();
        if (c == null) return;
        cancelTimers(c);
        System.err.println("[ws] close " + c.userId + " " + code + " " + reason);
        synchronized (state) {
            // Another socket of the same user keeps its scope and party place.
            if (!socketsOf(c.userId).isEmpty()) return;
            state.scopes.remove(c.userId);
            State.Party party = state.partyOf(c.userId);
            if (party == null) return;
            long awaySince = System.currentTimeMillis();
            party.members.put(c.userId, awaySince);
            sendMembers(party);
            // Sockets closed by shutdown() may report after the timer has stopped.
            if (timer.isShutdown()) return;
            timer.schedule(() -> {
                synchronized (state) {
                    // Still away since the same moment: the grace ran out without a reconnect.
                    if (Objects.equals(party.members.get(c.userId), awaySince)) leave(party, c.userId);
                }
            }, settings.partyGraceSeconds, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Conn c = conn.getAttachment();
        if (c == null) return;
        JsonObject msg;
        String event;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
            event = msg.get("event").getAsString();
        } catch (RuntimeException e) {
            send(conn, error("Expected a JSON object with an event"));
            return;
        }
        if (!event.equals("ping:heartbeat")) System.err.println("[ws] " + c.userId + " " + event);
        // An exception escaping onMessage would make Java-WebSocket stop the whole server.
        try {
            synchronized (state) {
                switch (event) {
                    case "ping:heartbeat" -> send(conn, event("heartbeat:pong"));
                    case "ping:scope" -> scope(conn, c, msg);
                    case "ping:send" -> ping(conn, c, msg);
                    case "auth:rebind" -> rebind(conn, c, msg);
                    default -> send(conn, error("Unknown event " + event));
                }
            }
        } catch (RuntimeException e) {
            send(conn, error("Cannot use " + event + ": " + e.getMessage()));
        }
    }

    // --- scopes and parties ---

    private void scope(WebSocket conn, Conn c, JsonObject msg) {
        String mode = text(msg, "mode");
        mode = mode == null ? "" : mode.toLowerCase(Locale.ROOT);
        if (!List.of("self", "global", "party").contains(mode)) {
            send(conn, error("Unknown scope mode " + mode));
            return;
        }
        String code = text(msg, "partyCode");
        State.Party current = state.partyOf(c.userId);
        state.scopes.put(c.userId, mode);
        if (mode.equals("party") && code != null && !code.isBlank()) {
            if (current != null && current.code.equals(code)) {
                // Already a member: only resend the roster so the client is in step.
                send(conn, members(current));
                return;
            }
            if (current != null) leave(current, c.userId);
            State.Party party = state.parties.computeIfAbsent(code, k -> new State.Party(k, c.userId));
            party.members.put(c.userId, null);
            sendMembers(party);
        } else if (current != null) {
            // Any other scope, including party mode without a code, means no party.
            leave(current, c.userId);
        }
    }

    /** Removes a member; the next member leads when the leader goes, an empty party ends. */
    private void leave(State.Party party, String userId) {
        party.members.remove(userId);
        if (party.members.isEmpty()) {
            state.parties.remove(party.code);
            return;
        }
        if (party.leaderId.equals(userId)) party.leaderId = party.members.keySet().iterator().next();
        sendMembers(party);
    }

    private JsonObject members(State.Party party) {
        JsonObject names = new JsonObject();
        JsonObject states = new JsonObject();
        party.members.forEach((id, awaySince) -> {
            names.addProperty(id, state.displayName(id));
            states.addProperty(id, awaySince == null ? "online" : "away");
        });
        JsonObject msg = event("ping:party_members");
        msg.addProperty("leader", party.leaderId);
        msg.add("members", names);
        msg.add("memberStates", states);
        return msg;
    }

    private void sendMembers(State.Party party) {
        JsonObject msg = members(party);
        for (String id : party.members.keySet()) {
            for (WebSocket s : socketsOf(id)) send(s, msg);
        }
    }

    // --- pings ---

    private void ping(WebSocket conn, Conn c, JsonObject msg) {
        JsonElement payload = msg.get("payload");
        if (payload == null || payload.isJsonNull()) {
            send(conn, error("ping:send needs a payload"));
            return;
        }
        long now = System.currentTimeMillis();
        Limit limit = limits.computeIfAbsent(c.userId, k -> new Limit());
        if (now < limit.bannedUntil) return;
        limit.times.addLast(now);
        while (limit.times.peekFirst() <= now - settings.pingWindowSeconds * 1000) limit.times.removeFirst();
        if (limit.times.size() > settings.pingLimit) {
            limit.times.clear();
            limit.bannedUntil = now + settings.pingBanSeconds * 1000;
            JsonObject ban = event("ping:ban");
            ban.addProperty("remainingMs", limit.bannedUntil - now);
            send(conn, ban);
            return;
        }
        String mode = state.scopes.getOrDefault(c.userId, "self");
        State.Party party = state.partyOf(c.userId);
        List<WebSocket> targets = new ArrayList<>();
        if (mode.equals("global")) {
            for (WebSocket s : getConnections()) {
                Conn o = s.getAttachment();
                if (o != null && s.isOpen() && "global".equals(state.scopes.get(o.userId))) targets.add(s);
            }
        } else if (mode.equals("party") && party != null) {
            for (String id : party.members.keySet()) targets.addAll(socketsOf(id));
        } else {
            targets.add(conn);
        }
        JsonObject enriched = new JsonObject();
        enriched.add("payload", payload);
        enriched.addProperty("userId", c.userId);
        enriched.addProperty("playerName", state.displayName(c.userId));
        enriched.addProperty("scope", mode);
        enriched.addProperty("sentAt", Instant.ofEpochMilli(now).toString());
        JsonObject out = event("ping:broadcast");
        out.add("payload", enriched);
        for (WebSocket s : targets) send(s, out);
    }

    // --- token lifetime ---

    private void rebind(WebSocket conn, Conn c, JsonObject msg) {
        State.WsToken t = state.wsTokens.get(Objects.requireNonNullElse(text(msg, "token"), ""));
        if (t == null || t.expiresAt <= System.currentTimeMillis()) {
            JsonObject err = event("auth:error");
            err.addProperty("message", "Token is unknown or expired");
            send(conn, err);
        } else if (!t.userId.equals(c.userId)) {
            JsonObject err = event("auth:error");
            err.addProperty("message", "Token belongs to another user");
            send(conn, err);
        } else {
            armExpiry(conn, c, t);
            JsonObject ok = event("auth:ok");
            ok.addProperty("expiresAt", Instant.ofEpochMilli(t.expiresAt).toString());
            send(conn, ok);
        }
    }

    /**
     * Warns the client shortly before its token runs out (60 s, or half the lifetime for short
     * tokens) and closes with 4401 when it does run out without a rebind.
     */
    private void armExpiry(WebSocket conn, Conn c, State.WsToken t) {
        synchronized (c) {
            cancelTimers(c);
            long now = System.currentTimeMillis();
            long lead = Math.min(60_000, (t.expiresAt - t.issuedAt) / 2);
            c.expiring = timer.schedule(() -> send(conn, event("auth:expiring")),
                    Math.max(0, t.expiresAt - lead - now), TimeUnit.MILLISECONDS);
            c.expiry = timer.schedule(() -> conn.close(CLOSE_AUTH, "token expired"),
                    Math.max(0, t.expiresAt - now), TimeUnit.MILLISECONDS);
        }
    }

    private static void cancelTimers(Conn c) {
        synchronized (c) {
            if (c.expiring != null) c.expiring.cancel(false);
            if (c.expiry != null) c.expiry.cancel(false);
        }
    }

    // --- helpers ---

    private List<WebSocket> socketsOf(String userId) {
        List<WebSocket> out = new ArrayList<>();
        for (WebSocket s : getConnections()) {
            Conn o = s.getAttachment();
            if (o != null && s.isOpen() && o.userId.equals(userId)) out.add(s);
        }
        return out;
    }

    private static void send(WebSocket conn, JsonObject msg) {
        if (conn.isOpen()) conn.send(msg.toString());
    }

    private static JsonObject event(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("event", name);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = event("error");
        o.addProperty("message", message);
        return o;
    }

    private static String text(JsonObject msg, String field) {
        JsonElement e = msg.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
