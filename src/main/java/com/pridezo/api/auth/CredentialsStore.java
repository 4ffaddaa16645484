package com.pridezo.api.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridezo.utils.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Tiny persistence for the long-lived PrideZo session token, stored as JSON in
 * {@code <configDir>/pridezo/credentials.json}.
 */
@Environment(EnvType.CLIENT)
public final class CredentialsStore {

    /**
     * Resolved once at class load from the Fabric config directory.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("pridezo").resolve("credentials.json");

    private CredentialsStore() {}

    /** The stored session token, or {@code null} if absent or unreadable. */
    public static String getToken() {
        // Any failure, including a missing key, malformed JSON or a non-object root, is logged and
        // reported as no token.
        try {
            if (!Files.exists(FILE)) return null;
            String content = Files.readString(FILE, StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            if (json.has("token") && !json.get("token").isJsonNull()) {
                // A whitespace-only token is treated the same as an absent one.
                String token = json.get("token").getAsString().trim();
                return token.isEmpty() ? null : token;
            }
            return null;
        } catch (Exception e) {
            Logger.printWithWrapper("Failed to read credentials.json: " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates the pridezo folder if needed and replaces the whole file. Write failures are
     * only logged, so callers can't detect them.
     */
    public static void save(String token) {
        try {
            Files.createDirectories(FILE.getParent());
            JsonObject json = new JsonObject();
            json.addProperty("token", token);
            Files.writeString(FILE, json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.printWithWrapper("Failed to write credentials.json: " + e.getMessage());
        }
    }

    /**
     * A missing file is not an error.
     */
    public static void clear() {
        try {
            Files.deleteIfExists(FILE);
        } catch (IOException e) {
            Logger.printWithWrapper("Failed to clear credentials.json: " + e.getMessage());
        }
    }
}
