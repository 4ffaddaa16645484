/*
 * Checks the host-name tests in WynncraftLoginEvent: which addresses count as a Wynncraft server,
 * which count as its beta host, and how the static mock flag overrides both.
 */
package com.pridezo.events.server;

import com.pridezo.PrideZoClient;

import org.junit.jupiter.api.Test;

import static com.pridezo.events.server.WynncraftLoginEvent.isBetaWynncraft;
import static com.pridezo.events.server.WynncraftLoginEvent.isServerWynncraft;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WynncraftLoginEventTest {
    @Test
    void wynncraftIsTheBareDomainOrAnySubdomainUnderComNetOrgAndNothingElse() {
        for (String address : new String[]{"play.wynncraft.com", "wynncraft.com", "media.wynncraft.net", "wynncraft.org", "beta.wynncraft.com"}) {
            assertTrue(isServerWynncraft(address), address);
        }
        // A port suffix, extra letters before or after the domain, another top-level domain or an
        // unrelated host are all refused.
        for (String address : new String[]{"play.wynncraft.com:25565", "notwynncraft.com", "wynncraft.de",
                "wynncraft.com.evil.net", "play.wynncraft.comx", "mc.hypixel.net"}) {
            assertFalse(isServerWynncraft(address), address);
        }
    }

    @Test
    void betaIsOnlyTheExactBetaHost() {
        assertTrue(isBetaWynncraft("beta.wynncraft.com"));
        assertTrue(isBetaWynncraft("beta.wynncraft.org"));
        // A deeper subdomain, a port or another top-level domain is refused even though the name
        // contains beta.wynncraft.
        for (String address : new String[]{"play.wynncraft.com", "x.beta.wynncraft.com", "beta.wynncraft.com:25565", "beta.wynncraft.de"}) {
            assertFalse(isBetaWynncraft(address), address);
        }
    }

    @Test
    void mockModeTakesEveryServerForWynncraftAndNoneForBeta() {
        PrideZoClient.mockWynncraftServer = true;
        try {
            assertTrue(isServerWynncraft("localhost"));
            assertFalse(isBetaWynncraft("beta.wynncraft.com"));
        } finally {
            PrideZoClient.mockWynncraftServer = false;
        }
    }
}
