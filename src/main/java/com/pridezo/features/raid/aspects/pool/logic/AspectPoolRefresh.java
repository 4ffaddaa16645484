/*
 * Single hook for opening the overlay, asking both the mythic pool store and RaidGambitStore to
 * refresh through their refreshOnOpen calls.
 */
package com.pridezo.features.raid.aspects.pool.logic;

import com.pridezo.features.raid.aspects.pool.data.MythicPoolStore;
import com.pridezo.features.raid.gambits.RaidGambitStore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AspectPoolRefresh {

    private AspectPoolRefresh() {}

    public static void onOverlayOpen() {
        MythicPoolStore.refreshOnOpen();
        RaidGambitStore.refreshOnOpen();
    }

}
