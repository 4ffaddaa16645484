package com.pridezo.api.services;

import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.auth.CredentialsStore;
import com.pridezo.api.auth.ModPairService;
import com.pridezo.api.auth.SatelliteAuth;
import com.pridezo.api.models.RaidRewardFeature;
import com.pridezo.api.models.WynnUser;
import com.pridezo.config.ModConfig;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.features.raid.aspects.AspectStore;
import com.pridezo.features.raid.aspects.pool.data.MythicPoolStore;
import com.pridezo.features.raid.gambits.RaidGambitStore;
import com.pridezo.features.raid.tomes.TomeStore;
import com.pridezo.utils.Logger;
import com.pridezo.utils.McUtils;
import com.pridezo.utils.Messages;
import com.pridezo.utils.ServerCheck;
import com.pridezo.utils.http.ApiFailureKind;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.json.Json;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Coordinates mod-session bootstrap: the session auth and the initial data stores.
 *
 * <p>The linked account is a session token persisted in {@link CredentialsStore} and held in
 * memory as {@code session}. A stored token bootstraps directly; nothing stored starts pairing.
 */
@Environment(EnvType.CLIENT)
public class PrideZoInitService {
    /**
     * Replaced as a whole rather than mutated (see onTokenRefreshed), so readers take one local
     * copy and use that.
     */
    private static volatile WynnUser session;
    /**
     * Moves UNLINKED -> VALIDATING in adoptUnvalidated, then -> AUTHENTICATED in
     * confirmAuthenticated; clearSession returns it to UNLINKED.
     */
    private static volatile AuthState state = AuthState.UNLINKED;
    /**
     * Only cancelAllDataLoaded sets this false; init sets it back to true on every run.
     */
    private static volatile boolean allDataLoaded = true;
    /**
     * In-memory only: announce "connected" at most once per JVM session, except after a
     * deliberate re-pair (the {@code fromPairing} case).
     */
    private static volatile boolean connectionAnnounced = false;

    private final HttpClient httpClient = new HttpClient();
    private final ModPairService pairService = new ModPairService();
    private final String apiBaseUrl = PrideZoClient.ENV.apiBaseUrl();

    static {
        // Whenever the server hands out a new session token, persist it.
        HttpClient.onSessionToken(PrideZoInitService::onTokenRefreshed);
    }

    public static Boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    public static void setAllDataLoaded(Boolean allDataLoaded) {
        PrideZoInitService.allDataLoaded = allDataLoaded;
    }

    public static WynnUser getUser() {
        return session;
    }

    public static Boolean isAuthenticated() {
        return state == AuthState.AUTHENTICATED;
    }

    /** Token is stored but not yet proven good. */
    private static void adoptUnvalidated(WynnUser newSession) {
        session = newSession;
        state = AuthState.VALIDATING;
        SatelliteAuth.invalidate();
    }

    /** Bootstrap reached the server with this session: it is proven. */
    private static void confirmAuthenticated() {
        // If the session was cleared while the request was in flight, a late success leaves the
        // state UNLINKED.
        if (session != null) state = AuthState.AUTHENTICATED;
    }

    /**
     * Prints the global "connected" chat line once per JVM session ({@link #connectionAnnounced}),
     * and again after a deliberate re-pair.
     */
    private static void announceConnection(boolean fromPairing) {
        // fromPairing skips the once-only check, so a re-pair announces even when the flag is
        // already set.
        if (!fromPairing && connectionAnnounced) return;
        connectionAnnounced = true;
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        if (config.isLoginInfoEnabled()) {
            ClientLogger.sendClientMessageWithColorCodes(
                    "Successfully connected to PrideZo!", LogType.SUCCESS);
        }
    }

    private static void clearSession() {
        session = null;
        state = AuthState.UNLINKED;
        SatelliteAuth.invalidate();
    }

    /**
     * Persists a server-rotated session token. No-op when the "new" token is the one we already
     * hold, so the success path never rewrites the file.
     *
     * <p>The active session keeps its raid reward feature, so a rotation swaps the token without
     * re-running the bootstrap flow or re-printing the global "connected" message.
     */
    public static void onTokenRefreshed(String newToken) {
        WynnUser current = session;
        // Nothing is saved when there is no session or the token is null or empty.
        if (current == null || newToken == null || newToken.isEmpty()) return;
        if (newToken.equals(current.getJwt())) return;
        CredentialsStore.save(newToken);
        WynnUser rotated = new WynnUser(newToken);
        // A fresh WynnUser has no reward feature, so the old one is copied across or the rotation
        // would drop it.
        rotated.setRaidRewardFeature(current.getRaidRewardFeature());
        session = rotated;
        Logger.printWithWrapper("session token rotated by server; stored the new token");
    }

    public void init() {
        // Reset first, so a failure from an earlier init does not stick.
        setAllDataLoaded(true);
        // Each store is initialised only while empty, so calling init again does not reload data
        // already present.
        if (AspectStore.aspectJsonList.isEmpty()) AspectStore.init();
        if (TomeStore.isEmpty()) TomeStore.init();
        if (RaidGambitStore.updatedGambitsList.isEmpty()) RaidGambitStore.init();
        if (MythicPoolStore.isEmpty()) MythicPoolStore.init();

        String token = CredentialsStore.getToken();
        if (token == null) {
            startPairing();
            return;
        }
        // Unvalidated until the server accepts it: bootstrapRaidRewardFeature presents it
        // immediately and only the server's response decides.
        adoptUnvalidated(new WynnUser(token));
        // fromPairing is false here, so "connected" prints only on the first successful bootstrap
        // of the JVM.
        bootstrapRaidRewardFeature();
    }

    /** Starts a new pairing, keeping the current session alive if it is authenticated. */
    public void relink() {
        // A session still in VALIDATING is not kept; only a proven one survives a relink.
        boolean hasSession = isAuthenticated() && getUser() != null;
        startPairing(hasSession);
    }

    private void startPairing() {
        startPairing(false);
    }

    /** @param keepExistingSession keep the user's current account alive until the new pairing
     *  succeeds instead of clearing to UNLINKED; on failure the previous account stays linked. */
    private void startPairing(boolean keepExistingSession) {
        // While a pairing is already active, nothing else happens: the session is not cleared and
        // no second pairing starts.
        if (pairService.reprintIfActive()) return;

        if (!keepExistingSession) clearSession();
        ClientLogger.sendClientMessageWithColorCodes(
                keepExistingSession
                        ? "Re-linking — your current account stays active until you approve the new link."
                        : "Your account isn't linked yet.",
                LogType.INFO);

        // Capture the token held before re-pairing so it can be revoked once the new session
        // is approved.
        String previousToken = (keepExistingSession && getUser() != null) ? getUser().getJwt() : null;

        pairService.start(new ModPairService.PairCallback() {
            @Override
            public void onApproved(String sessionToken) {
                // Persisted before adopting, so a restart picks up the new token even if bootstrap
                // has not finished.
                CredentialsStore.save(sessionToken);
                adoptUnvalidated(new WynnUser(sessionToken));
                // The server may hand back the same token; revoking it then would sign out the new
                // session.
                if (previousToken != null && !previousToken.equals(sessionToken)) {
                    revokeSession(previousToken);
                }
                // true makes the "connected" line print again after a deliberate re-pair.
                bootstrapRaidRewardFeature(true);
            }

            @Override
            public void onFailed(String reason) {
                // The previous session and state are left untouched.
                if (keepExistingSession) {
                    ClientLogger.sendClientMessageWithColorCodes(reason + " You're still linked to your previous account.", LogType.WARNING);
                } else {
                    clearSession();
                    PingWebSocketClient.stopClient();
                    ClientLogger.sendClientMessageWithColorCodes(reason, LogType.ERROR);
                }
            }
        });
    }

    /** Best-effort: revoke a superseded session. Failure is only logged. */
    private void revokeSession(String token) {
        // Uses the superseded token as the bearer, not bearer(), because the session already holds
        // the new one.
        httpClient.exchange("POST", apiBaseUrl + "/auth/sign-out", "{}",
                "Authorization", "Bearer " + token)
                .subscribe(
                        res -> Logger.printWithWrapper("revoked previous mod session"),
                        err -> Logger.warn("could not revoke previous session", err));
    }

    /**
     * Reads the session at call time and needs it non-null; after a rotation, later calls send the
     * new token.
     */
    private static String bearer() {
        return "Bearer " + getUser().getJwt();
    }

    public void bootstrapRaidRewardFeature() {
        bootstrapRaidRewardFeature(false);
    }

    public void bootstrapRaidRewardFeature(boolean fromPairing) {
        // Captured once; the null check below guards against bootstrapping with no session.
        WynnUser user = getUser();
        if (user == null) {
            Logger.printWithWrapper("bootstrap skipped: no session");
            return;
        }

        String url = apiBaseUrl + "/raid-rewards";
        httpClient.exchange("GET", url, null,
                "Authorization", bearer())
                .subscribe(response -> {
                    switch (response.status()) {
                        case 200 -> {
                            // 200 and 404 both mean the server accepted the token; 404 only means
                            // no raid record exists yet.
                            confirmAuthenticated();
                            announceConnection(fromPairing);
                            JsonObject feature = response.dataObject();
                            // A 200 with no data object is treated like 404 and creates a record.
                            if (feature == null) createNewRaidRewardFeature();
                            else handleExistingRewardFeature(feature);
                        }
                        case 404 -> {
                            confirmAuthenticated();
                            announceConnection(fromPairing);
                            createNewRaidRewardFeature();
                        }
                        // Clears the stored token too, so the next init starts pairing instead of
                        // retrying it.
                        case 401 -> {
                            // Revoked or stale token. Drop it, clear the session, re-pair.
                            Logger.warn("stored token rejected (401), re-pairing");
                            CredentialsStore.clear();
                            clearSession();
                            startPairing();
                        }
                        // Any other status leaves the state as VALIDATING; nothing retries.
                        default -> {
                            Logger.warn("bootstrap unexpected response: " + response.errorSummary());
                            cancelAllDataLoaded("your raid profile", response.failureKind());
                        }
                    }
                }, error -> {
                    Logger.warn("bootstrap request failed", error);
                    // A failed request with no response counts as a transport failure.
                    cancelAllDataLoaded("your raid profile", ApiFailureKind.TRANSPORT);
                });
    }

    /**
     * Returns "unknown" both when the container is absent and on any exception, so the request
     * body always has a string.
     */
    private String getMinecraftVersion() {
        try {
            return FabricLoader.getInstance()
                    .getModContainer("minecraft")
                    .map(container -> container.getMetadata().getVersion().getFriendlyString())
                    .orElse("unknown");
        } catch (Exception e) {
            return "unknown";
        }
    }

    private String getModVersion() {
        try {
            return FabricLoader.getInstance()
                    .getModContainer("pridezo")
                    .map(container -> container.getMetadata().getVersion().getFriendlyString())
                    .orElse("unknown");
        } catch (Exception e) {
            return "unknown";
        }
    }

    private void handleExistingRewardFeature(JsonObject rewardData) {
        RaidRewardFeature rewardFeature = new RaidRewardFeature(rewardData);

        // When field_1724 is null, the record is not set on the session and the ping client is not
        // started.
        if (class_310.method_1551().field_1724 == null) return;

        String currentPlayerName = McUtils.getPlayer().method_5820();
        String existingPlayerName = rewardFeature.getPlayerName();

        // A record with no player name is patched like one with a different name.
        if (existingPlayerName == null || !existingPlayerName.equals(currentPlayerName)) {
            String patchUrl = apiBaseUrl + "/raid-rewards/" + rewardFeature.getDocumentId();
            String body = Json.object()
                    .put("playerName", currentPlayerName)
                    .put("modVersion", getModVersion())
                    .put("mcVersion", getMinecraftVersion())
                    .toJson();

            // All three outcomes set a feature and start the ping client; unlike the create path,
            // a failed patch never cancels data loading.
            httpClient.exchange("PATCH", patchUrl, body, "Authorization", bearer())
                    .subscribe(response -> {
                        // A session cleared while the request was in flight gets nothing set.
                        if (getUser() == null) return;
                        if (response.isSuccess() && response.dataObject() != null) {
                            RaidRewardFeature updated = new RaidRewardFeature(response.dataObject());
                            getUser().setRaidRewardFeature(updated);
                            PingWebSocketClient.startClient();
                            Logger.printWithWrapper("Updated existing raid reward feature");
                        } else {
                            Logger.warn("patch playerName failed: " + response.errorSummary());
                            // Keep the existing record even if the patch fails.
                            getUser().setRaidRewardFeature(rewardFeature);
                            PingWebSocketClient.startClient();
                        }
                    }, err -> {
                        // A transport error also keeps the fetched record, and the user is told.
                        if (getUser() == null) return;
                        getUser().setRaidRewardFeature(rewardFeature);
                        PingWebSocketClient.startClient();
                        ClientLogger.sendClientMessageWithColorCodes("Could not update your raid details. Continuing with stored data.", LogType.WARNING);
                    });
        } else {
            Logger.printWithWrapper("Raid reward feature already up to date");
            getUser().setRaidRewardFeature(rewardFeature);
            PingWebSocketClient.startClient();
        }
    }

    private void createNewRaidRewardFeature() {
        // As in handleExistingRewardFeature: with no player loaded, no record is created and the
        // ping client is not started.
        if (class_310.method_1551().field_1724 == null) return;
        String currentPlayerName = class_310.method_1551().field_1724.method_5820();

        String url = apiBaseUrl + "/raid-rewards";
        String body = Json.object()
                .put("playerName", currentPlayerName)
                .put("modVersion", getModVersion())
                .put("mcVersion", getMinecraftVersion())
                .toJson();

        httpClient.exchange("POST", url, body,
                "Authorization", bearer())
                .subscribe(response -> {
                    // A session cleared while the request was in flight gets nothing set.
                    if (getUser() == null) return;
                    if (response.isSuccess() && response.dataObject() != null) {
                        RaidRewardFeature newFeature = new RaidRewardFeature(response.dataObject());
                        getUser().setRaidRewardFeature(newFeature);
                        PingWebSocketClient.startClient();
                        Logger.printWithWrapper("New raid reward feature initialized");
                    } else {
                        Logger.warn("create raid reward failed: " + response.errorSummary());
                        // A success without data counts as a client error; otherwise use the
                        // response's own failure kind.
                        ApiFailureKind kind = response.isSuccess()
                                ? ApiFailureKind.CLIENT_ERROR
                                : response.failureKind();
                        // Without a created record the session has no reward feature and the ping
                        // client is not started.
                        cancelAllDataLoaded("your raid profile", kind);
                    }
                }, error -> {
                    Logger.warn("error creating raid reward", error);
                    cancelAllDataLoaded("your raid profile", ApiFailureKind.TRANSPORT);
                });
    }

    /** Drops the stored credentials after the server rejected the session. */
    public static void onSessionRejected(String why) {
        // Unlike a 401 during bootstrap, this does not start pairing; the user has to run /wa
        // pair.
        Logger.warn("session rejected (" + why + "), clearing credentials");
        CredentialsStore.clear();
        clearSession();
        // Stopped here because the rejected session can no longer back the ping connection.
        PingWebSocketClient.stopClient();
        ClientLogger.sendClientMessageWithColorCodes(
                "Your PrideZo session expired — run /wa pair to reconnect.", LogType.ERROR);
    }

    public static void resetAuthState() {
        // Stored credentials stay on disk, so the next init adopts the saved token again.
        clearSession();
    }

    /** Marks data as not loaded and reports the reason in chat. */
    public static void cancelAllDataLoaded(String dataLabel, ApiFailureKind kind) {
        // Set before reporting, so isAllDataLoaded is already false when the chat message appears.
        setAllDataLoaded(false);
        Logger.warn("data load aborted: " + dataLabel + " (" + kind + ")");
        ClientLogger.sendClientMessageWithColorCodes(Messages.loadFailure(dataLabel, kind), LogType.ERROR);
    }

    public static Boolean isModInitComplete() {
        // Depends only on the server connection, not on auth state or allDataLoaded.
        return ServerCheck.isConnectedToWynncraft();
    }
}
