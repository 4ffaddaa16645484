package com.pridezo.features.ping.commands;

import com.google.gson.JsonObject;
import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.client.PingClient;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.utils.McUtils;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PartyManager {

    /** Lowercased name of the current ping mode (SELF when unset), sent in the ping:scope frame. */
    private static String currentMode() {
        // A null mode is treated as SELF, giving "self" in the frame.
        PingAuth mode = ConfigCache.pingAuthMode == null ? PingAuth.SELF : ConfigCache.pingAuthMode;
        return mode.name().toLowerCase(Locale.ROOT);
    }

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * 58 symbols: 25 uppercase (no O), 24 lowercase (no l, o) and digits 1-9 (no 0). A
     * 12-character code has 58^12, roughly 1.4e21, possibilities.
     */
    private static final String PARTY_CODE_ALPHABET = "ABCDEFGHIJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz123456789";
    public static String lastPartyCode = null;
    public static String partyLeader = null;

    public static String generatePartyCode(int length) {
        // Accepted lengths are 4 to 64 inclusive.
        if (length < 4 || length > 64) {
            throw new IllegalArgumentException("Code length must be between 4 and 64 characters");
        }

        StringBuilder code = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            // nextInt(58) gives an index from 0 to 57, uniformly.
            int randomIndex = SECURE_RANDOM.nextInt(PARTY_CODE_ALPHABET.length());
            code.append(PARTY_CODE_ALPHABET.charAt(randomIndex));
        }

        return code.toString();
    }

    /**
     * With a party and no renew, the existing code is simply posted to party chat again. Renew
     * always replaces both code and leader with a fresh 12-character code.
     */
    public static void createOrInviteToParty(Boolean renew) {
        String partyCode = lastPartyCode;

        // Create party if there is no party
        if (lastPartyCode == null) {
            partyLeader = McUtils.getPlayer().method_5820();
            partyCode = generatePartyCode(12);
            // A null playerName makes joinParty send the frame but skip its message and state
            // update; lastPartyCode is set below instead.
            joinParty(null, partyCode);
        }

        if (renew) {
            partyLeader = McUtils.getPlayer().method_5820();
            partyCode = generatePartyCode(12);
            joinParty(null, partyCode);
        }

        lastPartyCode = partyCode;

        // The party may be a new one, so allow the "not in a party" hint to fire again.
        PingClient.rearmPartyModeHint();

        sendPartyCodeToPartyChat(partyCode);
    }

    private static void sendPartyCodeToPartyChat(String partyCode) {
        if (McUtils.getPlayer() != null) {
            String playerName = McUtils.getPlayer().method_5820();
            // Example command text: "p join my party partyCode{<name>,AbC123xyz789}". The name and
            // code are split by the comma inside the braces.
            String command = "p join my party partyCode{" + playerName + "," + partyCode + "}";
            McUtils.getPlayer().field_3944.method_45730(command);
        }
    }

    public static void joinPartyByCode(String playerName, String partyCode) {
        // Only rejoining the current code is refused; a different code switches parties.
        if (lastPartyCode != null && Objects.equals(partyCode, lastPartyCode)) {
            ClientLogger.sendClientMessageWithColorCodes("You are already in the party!", LogType.ERROR, LogType.getPingPrefix());
            return;
        }

        joinParty(playerName, partyCode);
    }

    public static void joinParty(String playerName, String partyCode) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("event", "ping:scope");
        // Always "party" here, regardless of ConfigCache.pingAuthMode.
        wrapper.addProperty("mode", "party");
        wrapper.addProperty("partyCode", partyCode);

        PingWebSocketClient.sendRaw(wrapper.toString());

        // With no player or a null name, only the frame is sent and local state is untouched.
        if (McUtils.getPlayer() != null && playerName != null) {
            ClientLogger.sendClientMessageWithColorCodes("Successfully joined " + playerName + " party!", LogType.SUCCESS, LogType.getPingPrefix());

            if (!Objects.equals(lastPartyCode, partyCode)) {
                lastPartyCode = partyCode;
                partyLeader = playerName;
                // A party was joined; rearm the one-time "not in a party" hint.
                PingClient.rearmPartyModeHint();
            }
        }
    }

    /**
     * Leave the party scope: send ping:scope for the current mode and clear
     * the local party state.
     */
    public static void leaveCurrentParty() {
        sendLeaveScope();
        clearLocalState();
    }

    /**
     * Drop the local party state (code, leader, cached names, away times)
     * without sending anything to the server.
     */
    public static void clearLocalState() {
        lastPartyCode = null;
        partyLeader = null;
        PingWebSocketClient.playerNames.clear();
        // Replaced with an immutable empty map rather than cleared. A new map must be assigned
        // before anything is added to it.
        PingWebSocketClient.awaySinceMillis = Collections.emptyMap();
    }

    /** Send ping:scope for the current mode (SELF when unset). */
    private static void sendLeaveScope() {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("event", "ping:scope");
        wrapper.addProperty("mode", currentMode());
        PingWebSocketClient.sendRaw(wrapper.toString());
    }

    /**
     * Leave the current ping party: tell the server to move us back to the
     * current mode's scope (unless leaving because of an error), clear local
     * party state, and show the given message.
     */
    public static void leaveParty(String message, LogType logType) {
        // On ERROR no frame is sent, but local state is still cleared and the message still shown.
        if (logType != LogType.ERROR) {
            // Move the server-side membership out of the party group first.
            sendLeaveScope();
        }
        clearLocalState();

        ClientLogger.sendClientMessageWithColorCodes(message, logType, LogType.getPingPrefix());
    }

}
