package com.pridezo.features.raid.aspects.pool.screen.render;

import com.pridezo.features.raid.aspects.WynnAspect;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The one piece of state passed between render calls: the hover targets found while
 * drawing (so the tooltip layer can show the right data after all the geometry is done).
 */
@Environment(EnvType.CLIENT)
public final class HoverState {
    /** Aspect the cursor is over (a pool-aspect row or a missing-list row), or null. */
    public WynnAspect aspect;
    /** Gambit name under the cursor in the header bar, or null. */
    public String gambitName;
    /** Raid key whose score text is under the cursor, or null. */
    public String scoreRaidKey;

    /**
     * Renderers only set these fields on a hit. Clear them before each render pass, or a target
     * from an earlier frame survives after the cursor leaves everything.
     */
    public void clear() {
        aspect = null;
        gambitName = null;
        scoreRaidKey = null;
    }
}
