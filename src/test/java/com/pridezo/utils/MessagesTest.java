/*
 * Checks the sentences shown for every ApiFailureKind when a save or a load fails. A save message
 * puts "your" before the thing named, while a load message uses the caller's phrase as given.
 * Several kinds share one wording.
 */
package com.pridezo.utils;

import com.pridezo.utils.http.ApiFailureKind;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessagesTest {
    @Test
    void saveFailureNamesWhatWasNotSavedAndWhyForEachKind() {
        assertEquals("Couldn't save your aspects — your session expired. Run /wa pair to re-link, then try again.",
                Messages.saveFailure("aspects", ApiFailureKind.UNAUTHORIZED));
        // Only the ending of the transport message is checked here.
        assertTrue(Messages.saveFailure("x", ApiFailureKind.TRANSPORT).endsWith("PrideZo is unreachable right now. This isn't on your end; please try again once it's back."));
        String trouble = "Couldn't save your x — PrideZo is having server trouble. Please try again in a few minutes.";
        assertEquals(trouble, Messages.saveFailure("x", ApiFailureKind.SERVER_ERROR));
        // Rate limiting gets the same server-trouble wording as a 5xx.
        assertEquals(trouble, Messages.saveFailure("x", ApiFailureKind.RATE_LIMITED));
        String report = "Couldn't save your x — something's off with the request. Please report it in the PrideZo Discord.";
        assertEquals(report, Messages.saveFailure("x", ApiFailureKind.CLIENT_ERROR));
        // OK passed to saveFailure falls through to the client-error wording.
        assertEquals(report, Messages.saveFailure("x", ApiFailureKind.OK));
    }

    @Test
    void loadFailureAddsNoPossessiveAndTreatsUnauthorizedAsAMalformedResponse() {
        // The load transport message tells the player to run /wa relog rather than just try again.
        assertEquals("Couldn't load your raid profile — can't reach the PrideZo servers (they may be down, or your "
                        + "connection is offline). Run /wa relog to retry once you're back online.",
                Messages.loadFailure("your raid profile", ApiFailureKind.TRANSPORT));
        String trouble = "Couldn't load the pool — PrideZo is having server trouble. This isn't on your end; run /wa relog to retry in a few minutes.";
        assertEquals(trouble, Messages.loadFailure("the pool", ApiFailureKind.SERVER_ERROR));
        assertEquals(trouble, Messages.loadFailure("the pool", ApiFailureKind.RATE_LIMITED));
        String malformed = "Couldn't load the pool — the response was missing or malformed. Please report it in the PrideZo Discord.";
        // For loads, UNAUTHORIZED, CLIENT_ERROR and even OK all give the malformed-response
        // sentence. kind.name() labels which one failed.
        for (ApiFailureKind kind : new ApiFailureKind[] {ApiFailureKind.UNAUTHORIZED, ApiFailureKind.CLIENT_ERROR, ApiFailureKind.OK}) {
            assertEquals(malformed, Messages.loadFailure("the pool", kind), kind.name());
        }
    }
}
