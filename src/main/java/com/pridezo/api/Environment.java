/*
 * Fixed set of server targets, each holding the HTTP API base URL and WebSocket URL the client
 * connects to, plus whether logging is verbose.
 */
package com.pridezo.api;

import net.fabricmc.api.EnvType;

/**
 * Mod network environment: the API base URL and WebSocket URL to connect to.
 */
@net.fabricmc.api.Environment(EnvType.CLIENT)
public enum Environment {
    LOCAL("http://localhost:3000/api/v1", "ws://localhost:3002"),
    DEV("https://api-dev.pairhub.example/api/v1", "wss://ws-dev.pairhub.example"),
    PROD("https://api.pairhub.example/api/v1", "wss://ws.pairhub.example");

    private final String apiBaseUrl;
    private final String wsUrl;

    Environment(String apiBaseUrl, String wsUrl) {
        this.apiBaseUrl = apiBaseUrl;
        this.wsUrl = wsUrl;
    }

    public String apiBaseUrl() {
        return apiBaseUrl;
    }

    public String wsUrl() {
        return wsUrl;
    }

    /**
     * True for LOCAL and DEV; PROD is the only target that isn't verbose.
     */
    public boolean isVerbose() {
        return this != PROD;
    }
}
