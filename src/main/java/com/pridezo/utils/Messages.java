/*
 * Holds the fixed text shown to users and builds failure messages that map each ApiFailureKind to
 * a reason. Both builders join their parts as "Couldn't ... <what> — <why>", so each reason is
 * written to read as a clause after the dash.
 */
package com.pridezo.utils;

import com.pridezo.utils.http.ApiFailureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared user-facing strings.
 */
@Environment(EnvType.CLIENT)
public final class Messages {
    /**
     * Private constructor, because the class only holds constants and static methods.
     */
    private Messages() {}

    public static final String ONLY_ON_WYNNCRAFT = "You can only use this while connected to the Wynncraft server.";

    public static final String NOT_LINKED_HISTORY =
            "Couldn't save your mythic history — you're not linked. Run /wa pair to link.";
    public static final String NOT_LINKED_ASPECTS =
            "Couldn't save your aspects — you're not linked. Run /wa pair to link.";
    public static final String SCAN_STORE_FAILED =
            "Scanned your aspects, but couldn't save them. Run /wa pair to re-link, then try again.";
    /** Cannot reach the PrideZo servers at all. */
    public static final String SERVER_UNREACHABLE =
            "Can't reach the PrideZo servers — they may be down or your connection is offline. Some features won't work until it's back.";
    /** The PrideZo API itself is having trouble. */
    public static final String SERVER_TROUBLE =
            "PrideZo is having server trouble right now — this isn't on your end. Try again in a few minutes.";
    public static final String PING_NETWORK_UNREACHABLE =
            "Couldn't reach the ping network — retrying in the background.";
    public static final String SCAN_FAILED = "Couldn't scan your aspects. Please try again.";
    public static final String CHEST_CLOSED_EARLY =
            "You closed the reward chest too early — your aspects/mythic history may not have been saved.";

    public static final String PING_MODE_NOT_PARTY = "Set the ping network mode to Party first.";
    public static final String PING_SYSTEM_DISABLED = "Enable the ping system in the config first.";
    public static final String PING_NOT_CONNECTED = "You're not connected to the ping network.";

    /**
     * Plain-language message for a failed save, naming what wasn't saved and why.
     */
    public static String saveFailure(String what, ApiFailureKind kind) {
        // A switch expression over the enum with no default must cover every constant, so adding a
        // value to ApiFailureKind stops this from compiling until it is mapped here.
        // saveFailure("aspects", UNAUTHORIZED) returns "Couldn't save your aspects — your session
        // expired. Run /wa pair to re-link, then try again."
        String why = switch (kind) {
            case TRANSPORT -> "PrideZo is unreachable right now. This isn't on your end; please try again once it's back.";
            case SERVER_ERROR, RATE_LIMITED -> "PrideZo is having server trouble. Please try again in a few minutes.";
            case UNAUTHORIZED -> "your session expired. Run /wa pair to re-link, then try again.";
            case CLIENT_ERROR, OK -> "something's off with the request. Please report it in the PrideZo Discord.";
        };
        // The caller's text goes after "your", so pass a noun phrase like "aspects".
        return "Couldn't save your " + what + " — " + why;
    }

    /**
     * Plain-language message for a failed load, naming what wasn't loaded and what to try next.
     */
    public static String loadFailure(String what, ApiFailureKind kind) {
        // Uses the same exhaustive mapping as saveFailure, but UNAUTHORIZED is grouped with the
        // malformed-response case, and the advice points to /wa relog instead of /wa pair.
        String why = switch (kind) {
            case TRANSPORT -> "can't reach the PrideZo servers (they may be down, or your " +
                    "connection is offline). Run /wa relog to retry once you're back online.";
            case SERVER_ERROR, RATE_LIMITED -> "PrideZo is having server trouble. This isn't " +
                    "on your end; run /wa relog to retry in a few minutes.";
            case UNAUTHORIZED, CLIENT_ERROR, OK -> "the response was missing or malformed. " +
                    "Please report it in the PrideZo Discord.";
        };
        // Unlike saveFailure, no "your" is inserted, so the caller supplies the full phrase.
        return "Couldn't load " + what + " — " + why;
    }
}
