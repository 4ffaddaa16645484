/*
 * Checks that storing a scanned class reports failure in chat, and never success, when FakeApi
 * answers POST /wynn-classes with 503, with a session placed in PrideZoInitService beforehand.
 */
package com.pridezo.api.services;

import com.pridezo.api.models.WynnUser;
import com.pridezo.support.FakeApi;
import com.pridezo.support.RecordingClient;
import com.pridezo.utils.scanner.GUIScanner;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

/** The class scan's save (key L) tells a refused POST /wynn-classes from a stored one. */
class WynnClassServiceTest {
    @Test
    void aFailedStatusIsReportedAsAFailure() throws Exception {
        RecordingClient.start();
        // The session field is static, since set gets a null target, and it is filled by
        // reflection so the service finds a session when storing.
        var session = PrideZoInitService.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(null, new WynnUser("tok-1"));
        try (FakeApi api = new FakeApi()) {
            api.reply("POST /wynn-classes", 503, "{\"code\":\"DOWN\"}");
            new WynnClassService().storeWynnClass(new GUIScanner());
            RecordingClient.awaitChat("Failed to store your scanned wynn class.");
            assertFalse(RecordingClient.chatContains("Successfully stored"));
        }
    }
}
