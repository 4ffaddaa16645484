/*
 * Checks that ModFileUpdater.updateMod refuses, with exactly one chat line, every link that is not
 * HTTPS on the exact Modrinth CDN host. It also checks that a link passing that test goes on to
 * the download.
 */
package com.pridezo.utils.updater;

import com.pridezo.InProcessClient;

import java.util.List;

import net.minecraft.class_243;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModFileUpdaterTest {
    /**
     * The exact ending that each refusal line must have.
     */
    private static final String BLOCKED = "Update blocked: the download link is not a trusted Modrinth CDN URL.";

    @AfterEach
    void noPlayer() {
        InProcessClient.player(null);
    }

    private static List<String> update(String url) {
        // Captures the lines the client prints while the update call runs; chat lines start with
        // "[chat]".
        return InProcessClient.output(() -> ModFileUpdater.updateMod(url));
    }

    @Test
    void onlyHttpsLinksOnTheModrinthCdnHostAreDownloaded() {
        // Puts a player in place so the refusal reaches chat.
        InProcessClient.player(new class_243(0, 64, 0));
        // Refused cases: null, unparseable text, plain http, ftp, scheme-relative, a lookalike
        // host that only starts with the CDN name, the CDN name only in the path, and the main
        // Modrinth host.
        for (String url : new String[]{null, "not a url", "http://cdn.modrinth.com/data/pridezo.jar", "ftp://cdn.modrinth.com/pridezo.jar",
                "//cdn.modrinth.com/pridezo.jar", "https://cdn.modrinth.com.evil.io/pridezo.jar", "https://evil.io/cdn.modrinth.com/pridezo.jar",
                "https://modrinth.com/pridezo.jar"}) {
            List<String> chat = update(url);
            assertEquals(1, chat.size(), url + ": " + chat);
            assertTrue(chat.getFirst().startsWith("[chat]") && chat.getFirst().endsWith(BLOCKED), url + ": " + chat);
        }
        // A trusted link goes on to the download (port 1: it fails at once, off the test's thread).
        List<String> chat = update("HTTPS://CDN.Modrinth.com:1/data/pridezo-9.9.9.jar");
        // The uppercase scheme and mixed-case host with port 1 still pass, so the check ignores
        // case and port.
        assertTrue(chat.stream().noneMatch(line -> line.contains("Update blocked")), chat.toString());
    }
}
