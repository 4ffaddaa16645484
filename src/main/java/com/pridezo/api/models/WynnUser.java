/*
 * Holds the session's bearer token, fixed at construction and returned unchanged by getJwt,
 * together with the user's raid reward record, which stays null until setRaidRewardFeature assigns
 * it.
 */
package com.pridezo.api.models;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class WynnUser {
    private final String token;
    private RaidRewardFeature raidRewardFeature;

    public WynnUser(String token) {
        this.token = token;
    }

    public String getJwt() {
        return token;
    }

    /**
     * No longer carries a document id; always returns {@code null}.
     * Use {@link RaidRewardFeature#getDocumentId()} instead.
     */
    @Deprecated
    public String getDocumentId() {
        return null;
    }

    public RaidRewardFeature getRaidRewardFeature() {
        return raidRewardFeature;
    }

    public void setRaidRewardFeature(RaidRewardFeature raidRewardFeature) {
        this.raidRewardFeature = raidRewardFeature;
    }
}
