// Stands in for the PrideZo web API's database: users, sessions, pairings, raid records, mythic
// histories, scanned classes, pings' parties and the seed data (catalogues, pools, versions).
// Everything lives in memory; the seed comes from the data files under standin/api/data/.
// Fields are public and plain so tests can assert on them; compound changes lock this object.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class State {
    /** The raid keys the mod's Raids class knows, in its order. */
    public static final List<String> RAIDS = List.of("notg", "nol", "tcc", "tna", "wtp");

    public static final class User {
        public final String id;
        public final String name;

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Session {
        public final String token;
        public final String userId;
        public final long createdAt;
        public volatile boolean revoked;

        Session(String token, String userId, long createdAt) {
            this.token = token;
            this.userId = userId;
            this.createdAt = createdAt;
        }
    }

    public static final class Pairing {
        public final String deviceCode;
        public final String userCode;
        public final long expiresAt;
        /** Set by the approval; the session is only minted when the device polls. */
        public volatile String userId;
        public volatile boolean consumed;

        Pairing(String deviceCode, String userCode, long expiresAt) {
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.expiresAt = expiresAt;
        }
    }

    public static final class WsToken {
        public final String token;
        public final String userId;
        public final long issuedAt;
        public final long expiresAt;

        WsToken(String token, String userId, long issuedAt, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.issuedAt = issuedAt;
            this.expiresAt = expiresAt;
        }
    }

    /** Field names match the JSON the mod reads (RaidRewardFeature), so Gson writes it as is. */
    public static final class RaidRecord {
        public String id;
        public transient String userId;
        public String playerName;
        public int dryTomes;
        public int dryAspects;
        public int dryAspectPulls;
        public int dryPulls;
        public JsonArray aspects = new JsonArray();
        public String modVersion;
        public String mcVersion;
        public String updatedAt;
    }

    public static final class MythicHistory {
        public final String id;
        public final String userId;
        public final String idempotencyKey;
        public final JsonObject body;
        public final String createdAt;

        MythicHistory(String id, String userId, String key, JsonObject body, String createdAt) {
            this.id = id;
            this.userId = userId;
            this.idempotencyKey = key;
            this.body = body;
            this.createdAt = createdAt;
        }
    }

    public static final class WynnClass {
        public final String id;
        public final String userId;
        public final JsonObject data;

        WynnClass(String id, String userId, JsonObject data) {
            this.id = id;
            this.userId = userId;
            this.data = data;
        }
    }

    public static final class MythicPool {
        public final List<String> aspects;
        public final String updatedAt;

        MythicPool(List<String> aspects, String updatedAt) {
            this.aspects = aspects;
            this.updatedAt = updatedAt;
        }
    }

    /** A ping party: members in join order, each mapped to the time it went away (null: online). */
    public static final class Party {
        public final String code;
        public String leaderId;
        public final Map<String, Long> members = new LinkedHashMap<>();

        Party(String code, String leaderId) {
            this.code = code;
            this.leaderId = leaderId;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, Pairing> pairings = new ConcurrentHashMap<>();
    public final Map<String, WsToken> wsTokens = new ConcurrentHashMap<>();
    public final Map<String, RaidRecord> raidRecords = new ConcurrentHashMap<>();
    public final List<MythicHistory> mythicHistories = new CopyOnWriteArrayList<>();
    public final List<WynnClass> wynnClasses = new CopyOnWriteArrayList<>();
    public final Map<String, MythicPool> mythicPools = new ConcurrentHashMap<>();
    public final Map<String, Party> parties = new ConcurrentHashMap<>();
    /** Ping scope ("self", "global" or "party") of each user with an open socket. */
    public final Map<String, String> scopes = new ConcurrentHashMap<>();
    public volatile List<String> gambits;
    public volatile String gambitsUpdatedAt;

    // Seed data that no request changes.
    public final JsonArray classAspects;
    public final JsonArray tomes;
    public final JsonArray gambitCatalogue;
    public final JsonArray versions;

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    State() {
        String now = Instant.now().toString();
        classAspects = seed("class-aspects.json").getAsJsonArray();
        tomes = seed("tome-pool.json").getAsJsonArray();
        JsonObject gambitSeed = seed("gambits.json").getAsJsonObject();
        gambitCatalogue = gambitSeed.getAsJsonArray("catalogue");
        gambits = strings(gambitSeed.getAsJsonArray("today"));
        gambitsUpdatedAt = now;
        // The seeded pools count as this week's, so the pool screen does not call them expired.
        for (Map.Entry<String, JsonElement> e : seed("mythic-pools.json").getAsJsonObject().entrySet()) {
            mythicPools.put(e.getKey(), new MythicPool(strings(e.getValue().getAsJsonArray()), now));
        }
        versions = seed("versions.json").getAsJsonArray();
    }

    private static JsonElement seed(String file) {
        String path = "standin/api/data/" + file;
        try (InputStream in = State.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("seed file missing from the class path: " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    synchronized String newId(String prefix) {
        return prefix + "-" + nextId++;
    }

    String secret(String prefix) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return prefix + HexFormat.of().formatHex(bytes);
    }

    synchronized Pairing newPairing(long ttlMs) {
        // User codes avoid look-alike characters, since a person types them into a browser.
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String userCode;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                if (i == 4) sb.append('-');
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            userCode = sb.toString();
        } while (pairingByUserCode(userCode) != null);
        Pairing p = new Pairing(secret("dev_"), userCode, System.currentTimeMillis() + ttlMs);
        pairings.put(p.deviceCode, p);
        return p;
    }

    Pairing pairingByUserCode(String userCode) {
        for (Pairing p : pairings.values()) {
            if (p.userCode.equalsIgnoreCase(userCode)) return p;
        }
        return null;
    }

    /**
     * Approves the pairing with this user code, as opening /link does. A name picks (or creates)
     * the user of that name; without one every approval is a new user, so two players never share
     * an account. Returns the user, or null when the code is unknown, expired or already used.
     */
    public synchronized User approve(String userCode, String name) {
        Pairing p = pairingByUserCode(userCode);
        if (p == null || p.consumed || System.currentTimeMillis() > p.expiresAt) return null;
        if (p.userId != null) return users.get(p.userId);
        User user = name == null || name.isBlank() ? null : userByName(name);
        if (user == null) {
            String id = newId("user");
            user = new User(id, name == null || name.isBlank() ? "player" + id.substring(5) : name);
            users.put(user.id, user);
        }
        p.userId = user.id;
        return user;
    }

    public User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    synchronized Session newSession(String userId) {
        Session s = new Session(secret("pzs_"), userId, System.currentTimeMillis());
        sessions.put(s.token, s);
        return s;
    }

    public RaidRecord raidRecordOf(String userId) {
        for (RaidRecord r : raidRecords.values()) {
            if (r.userId.equals(userId)) return r;
        }
        return null;
    }

    public Party partyOf(String userId) {
        for (Party p : parties.values()) {
            if (p.members.containsKey(userId)) return p;
        }
        return null;
    }

    /** The name other players see: the Minecraft name from the raid record, else the account's. */
    public String displayName(String userId) {
        RaidRecord r = raidRecordOf(userId);
        if (r != null && r.playerName != null) return r.playerName;
        User u = users.get(userId);
        return u == null ? userId : u.name;
    }
}
