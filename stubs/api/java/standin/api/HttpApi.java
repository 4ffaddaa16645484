// Stands in for the PrideZo web API's HTTP side (http://localhost:3000/api/v1) and the browser
// page users open to approve a device pairing (http://localhost:3000/link). Success bodies are
// {"data": ...}, errors {"code", "message"}, as the mod's ApiResponse reads them.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HttpApi implements HttpHandler {
    static final String PREFIX = "/api/v1";
    /** The mod's HttpClient hands a rotated session token to the mod from this header. */
    static final String SESSION_HEADER = "X-Session-Token";
    /** Header carrying the key that guards PUT /mythic-pool. */
    static final String ADMIN_HEADER = "X-Admin-Key";
    static final int POLL_INTERVAL_SECONDS = 2;

    /** Thrown by a route to answer with an error envelope. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private record Reply(int status, String contentType, String body) {}

    private final State state;
    private final ApiServer.Settings settings;
    // serializeNulls, so a record without a player name still shows the key.
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    HttpApi(State state, ApiServer.Settings settings) {
        this.state = state;
        this.settings = settings;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (ApiError e) {
            reply = error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "INTERNAL", e.toString());
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.err.println("[api] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/link") && method.equals("GET")) return link(query);
        if (!path.startsWith(PREFIX + "/")) throw new ApiError(404, "NOT_FOUND", "No route for " + path);
        String route = path.substring(PREFIX.length());
        JsonObject body = body(ex);
        synchronized (state) {
            switch (method + " " + route) {
                case "POST /auth/mod/pair/start": return pairStart();
                case "POST /auth/mod/pair/poll": return pairPoll(body);
                case "POST /auth/sign-out": return signOut(ex);
                case "POST /auth/jwt/satellite": return satellite(ex, body);
                case "GET /raid-rewards": return getRaidRecord(ex);
                case "POST /raid-rewards": return createRaidRecord(ex, body);
                case "POST /mythic-histories": return storeHistory(ex, body);
                case "POST /wynn-classes": return storeWynnClass(ex, body);
                case "GET /class-aspects": return ok(200, state.classAspects);
                case "GET /tome-pool": return ok(200, tomePool());
                case "GET /raid-gambit/catalogue": return ok(200, state.gambitCatalogue);
                case "GET /raid-gambit": return ok(200, gambits());
                case "PUT /raid-gambit": return putGambits(ex, body);
                case "GET /mythic-pool": return ok(200, mythicPools());
                case "PUT /mythic-pool": return putMythicPool(ex, body);
                case "GET /version": return version(query.get("mcVersion"));
                default:
                    if (method.equals("PATCH") && route.startsWith("/raid-rewards/")) {
                        return patchRaidRecord(ex, route.substring("/raid-rewards/".length()), body);
                    }
                    throw new ApiError(404, "NOT_FOUND", "No route for " + method + " " + path);
            }
        }
    }

    // --- pairing ---

    private Reply pairStart() {
        State.Pairing p = state.newPairing(settings.pairTtlSeconds * 1000);
        JsonObject data = new JsonObject();
        data.addProperty("deviceCode", p.deviceCode);
        data.addProperty("userCode", p.userCode);
        data.addProperty("verificationUrl", "http://localhost:" + settings.apiPort + "/link");
        data.addProperty("interval", POLL_INTERVAL_SECONDS);
        data.addProperty("expiresIn", settings.pairTtlSeconds);
        return ok(201, data);
    }

    private Reply pairPoll(JsonObject body) {
        State.Pairing p = state.pairings.get(string(body, "deviceCode", true));
        if (p == null || p.consumed) throw new ApiError(404, "NOT_FOUND", "Unknown device code");
        JsonObject data = new JsonObject();
        if (p.userId != null) {
            // The device code is single use: the session goes to the first poll after approval.
            p.consumed = true;
            data.addProperty("status", "approved");
            data.addProperty("sessionToken", state.newSession(p.userId).token);
        } else {
            data.addProperty("status", System.currentTimeMillis() > p.expiresAt ? "expired" : "pending");
        }
        return ok(200, data);
    }

    private Reply link(Map<String, String> query) {
        String code = query.getOrDefault("code", "");
        State.Pairing p;
        State.User user;
        synchronized (state) {
            p = state.pairingByUserCode(code);
            user = state.approve(code, query.get("name"));
        }
        if (p == null) return page(404, "Unknown code", "No pairing has the code " + code + ".");
        if (user == null) return page(410, "Code expired", "The code " + code + " has expired or was used. Run /wa pair again.");
        return page(200, "Linked", "PrideZo account " + user.name + " is linked to your game. You can return to Minecraft.");
    }

    // --- sessions ---

    /**
     * Checks the bearer session. A session older than the set age is replaced: the response
     * carries the new token and the old one stops working.
     */
    private State.User authenticate(HttpExchange ex, boolean mayRotate) {
        State.Session s = state.sessions.get(bearer(ex));
        if (s == null || s.revoked) throw new ApiError(401, "UNAUTHORIZED", "Unknown or revoked session token");
        if (mayRotate && System.currentTimeMillis() - s.createdAt > settings.sessionMaxAgeSeconds * 1000) {
            State.Session fresh = state.newSession(s.userId);
            s.revoked = true;
            ex.getResponseHeaders().set(SESSION_HEADER, fresh.token);
        }
        return state.users.get(s.userId);
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7) || header.substring(7).isBlank()) {
            throw new ApiError(401, "UNAUTHORIZED", "Missing bearer token");
        }
        return header.substring(7).trim();
    }

    private Reply signOut(HttpExchange ex) {
        authenticate(ex, false);
        state.sessions.get(bearer(ex)).revoked = true;
        JsonObject data = new JsonObject();
        data.addProperty("signedOut", true);
        return ok(200, data);
    }

    private Reply satellite(HttpExchange ex, JsonObject body) {
        State.User user = authenticate(ex, true);
        JsonArray audiences = array(body, "audiences");
        if (!State.strings(audiences).contains("ws")) throw new ApiError(400, "BAD_REQUEST", "audiences must include \"ws\"");
        long now = System.currentTimeMillis();
        State.WsToken t = new State.WsToken(state.secret("pzw_"), user.id, now, now + settings.wsTokenTtlSeconds * 1000);
        state.wsTokens.put(t.token, t);
        JsonObject data = new JsonObject();
        data.addProperty("token", t.token);
        data.addProperty("expiresAt", Instant.ofEpochMilli(t.expiresAt).toString());
        return ok(201, data);
    }

    // --- raid records, histories, classes ---

    private Reply getRaidRecord(HttpExchange ex) {
        State.RaidRecord r = state.raidRecordOf(authenticate(ex, true).id);
        if (r == null) throw new ApiError(404, "NOT_FOUND", "No raid record for this user");
        return ok(200, gson.toJsonTree(r));
    }

    private Reply createRaidRecord(HttpExchange ex, JsonObject body) {
        State.User user = authenticate(ex, true);
        if (state.raidRecordOf(user.id) != null) throw new ApiError(409, "CONFLICT", "This user already has a raid record");
        State.RaidRecord r = new State.RaidRecord();
        r.id = state.newId("rr");
        r.userId = user.id;
        r.playerName = string(body, "playerName", true);
        applyFields(r, body);
        state.raidRecords.put(r.id, r);
        return ok(201, gson.toJsonTree(r));
    }

    private Reply patchRaidRecord(HttpExchange ex, String id, JsonObject body) {
        State.User user = authenticate(ex, true);
        State.RaidRecord r = state.raidRecords.get(id);
        if (r == null) throw new ApiError(404, "NOT_FOUND", "No raid record " + id);
        if (!r.userId.equals(user.id)) throw new ApiError(403, "FORBIDDEN", "Raid record " + id + " belongs to another user");
        applyFields(r, body);
        return ok(200, gson.toJsonTree(r));
    }

    /** Copies the fields the request carries; the rest keep their values. */
    private void applyFields(State.RaidRecord r, JsonObject body) {
        if (body.has("playerName")) r.playerName = string(body, "playerName", true);
        if (body.has("modVersion")) r.modVersion = string(body, "modVersion", false);
        if (body.has("mcVersion")) r.mcVersion = string(body, "mcVersion", false);
        if (body.has("dryTomes")) r.dryTomes = integer(body, "dryTomes");
        if (body.has("dryAspects")) r.dryAspects = integer(body, "dryAspects");
        if (body.has("dryAspectPulls")) r.dryAspectPulls = integer(body, "dryAspectPulls");
        if (body.has("dryPulls")) r.dryPulls = integer(body, "dryPulls");
        if (body.has("aspects")) r.aspects = array(body, "aspects");
        r.updatedAt = Instant.now().toString();
    }

    private Reply storeHistory(HttpExchange ex, JsonObject body) {
        State.User user = authenticate(ex, true);
        String key = ex.getRequestHeaders().getFirst("Idempotency-Key");
        if (key == null || key.isBlank()) throw new ApiError(400, "BAD_REQUEST", "Idempotency-Key header required");
        for (State.MythicHistory h : state.mythicHistories) {
            // A retried request returns what the first one stored instead of storing it again.
            if (h.userId.equals(user.id) && h.idempotencyKey.equals(key)) return ok(200, historyJson(h));
        }
        State.MythicHistory h = new State.MythicHistory(state.newId("mh"), user.id, key, body, Instant.now().toString());
        state.mythicHistories.add(h);
        return ok(201, historyJson(h));
    }

    private static JsonObject historyJson(State.MythicHistory h) {
        JsonObject out = h.body.deepCopy();
        out.addProperty("id", h.id);
        out.addProperty("createdAt", h.createdAt);
        return out;
    }

    private Reply storeWynnClass(HttpExchange ex, JsonObject body) {
        State.User user = authenticate(ex, true);
        if (!body.has("data") || !body.get("data").isJsonObject()) throw new ApiError(400, "BAD_REQUEST", "data must be an object");
        State.WynnClass c = new State.WynnClass(state.newId("wc"), user.id, body.getAsJsonObject("data"));
        state.wynnClasses.add(c);
        JsonObject data = c.data.deepCopy();
        data.addProperty("id", c.id);
        return ok(201, data);
    }

    // --- catalogues, gambits, pools, version ---

    private JsonObject tomePool() {
        JsonObject data = new JsonObject();
        data.add("tomes", state.tomes);
        return data;
    }

    private JsonObject gambits() {
        JsonObject data = new JsonObject();
        data.add("list", gson.toJsonTree(state.gambits));
        data.addProperty("updatedAt", state.gambitsUpdatedAt);
        return data;
    }

    private Reply putGambits(HttpExchange ex, JsonObject body) {
        authenticate(ex, true);
        List<String> list = strings(body, "list");
        if (list.isEmpty()) throw new ApiError(400, "BAD_REQUEST", "list must not be empty");
        state.gambits = list;
        state.gambitsUpdatedAt = Instant.now().toString();
        return ok(200, gambits());
    }

    private JsonArray mythicPools() {
        JsonArray rows = new JsonArray();
        for (String raid : State.RAIDS) {
            State.MythicPool pool = state.mythicPools.get(raid);
            if (pool != null) rows.add(poolRow(raid, pool));
        }
        return rows;
    }

    private JsonObject poolRow(String raid, State.MythicPool pool) {
        JsonObject row = new JsonObject();
        row.addProperty("raidKey", raid);
        row.add("aspects", gson.toJsonTree(pool.aspects));
        row.addProperty("updatedAt", pool.updatedAt);
        return row;
    }

    private Reply putMythicPool(HttpExchange ex, JsonObject body) {
        String key = ex.getRequestHeaders().getFirst(ADMIN_HEADER);
        // Without a configured key nobody may write the pools.
        if (settings.adminKey == null || settings.adminKey.isEmpty() || !settings.adminKey.equals(key)) {
            throw new ApiError(403, "FORBIDDEN", "A valid " + ADMIN_HEADER + " is required");
        }
        // The mod names raids both "tcc" (pool screen) and "TCC" (chest locations).
        String raid = string(body, "raidKey", true).trim().toLowerCase(Locale.ROOT);
        if (!State.RAIDS.contains(raid)) throw new ApiError(400, "BAD_REQUEST", "Unknown raidKey " + raid);
        State.MythicPool pool = new State.MythicPool(strings(body, "aspects"), Instant.now().toString());
        state.mythicPools.put(raid, pool);
        return ok(200, poolRow(raid, pool));
    }

    private Reply version(String mcVersion) {
        JsonObject best = null;
        for (JsonElement e : state.versions) {
            JsonObject v = e.getAsJsonObject();
            boolean fits = mcVersion == null || mcVersion.isEmpty()
                    || State.strings(v.getAsJsonArray("mcVersions")).contains(mcVersion);
            if (fits && (best == null || compareVersions(v.get("version").getAsString(), best.get("version").getAsString()) > 0)) {
                best = v;
            }
        }
        if (best == null) throw new ApiError(404, "NOT_FOUND", "No release for Minecraft " + mcVersion);
        JsonObject data = new JsonObject();
        data.add("version", best.get("version"));
        data.addProperty("mcVersion", mcVersion == null || mcVersion.isEmpty() ? null : mcVersion);
        data.add("description", best.get("description"));
        data.add("link", best.get("link"));
        return ok(200, data);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // --- request and reply helpers ---

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "BAD_REQUEST", "Body must be a JSON object");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String string(JsonObject body, String field, boolean required) {
        JsonElement e = body.get(field);
        if (e == null || e.isJsonNull()) {
            if (required) throw new ApiError(400, "BAD_REQUEST", field + " is required");
            return null;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw new ApiError(400, "BAD_REQUEST", field + " must be a string");
        return e.getAsString();
    }

    private static int integer(JsonObject body, String field) {
        JsonElement e = body.get(field);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new ApiError(400, "BAD_REQUEST", field + " must be a number");
        return e.getAsInt();
    }

    private static JsonArray array(JsonObject body, String field) {
        JsonElement e = body.get(field);
        if (e == null || !e.isJsonArray()) throw new ApiError(400, "BAD_REQUEST", field + " must be an array");
        return e.getAsJsonArray();
    }

    private static List<String> strings(JsonObject body, String field) {
        JsonArray a = array(body, field);
        for (JsonElement e : a) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw new ApiError(400, "BAD_REQUEST", field + " must hold strings");
        }
        return State.strings(a);
    }

    private Reply ok(int status, JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return new Reply(status, "application/json", gson.toJson(o));
    }

    private Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return new Reply(status, "application/json", gson.toJson(o));
    }

    private static Reply page(int status, String title, String text) {
        // The text echoes the code and name from the query, so it is escaped.
        String safe = text.replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!doctype html><title>PrideZo - " + title + "</title><h1>" + title + "</h1><p>" + safe + "</p>\n";
        return new Reply(status, "text/html; charset=utf-8", html);
    }
}
