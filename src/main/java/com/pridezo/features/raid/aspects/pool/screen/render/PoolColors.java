package com.pridezo.features.raid.aspects.pool.screen.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Color constants shared by the pool renderers. All colors are ARGB. */
@Environment(EnvType.CLIENT)
public final class PoolColors {
    private PoolColors() {}

    public static final int MYTHIC = 0xFFA800A8;
    public static final int FABLED = 0xFFFD5455;
    public static final int LEGENDARY = 0xFF55FDFC;
    public static final int PANEL_BG = 0xF0100311;
    public static final int PANEL_BORDER = 0xFF24015B;
    public static final int TEXT_PRIMARY = 0xFFFFFFFF;
    public static final int TEXT_MUTED = 0xFFAAAAAA;
    public static final int TEXT_DIM = 0x66FFFFFF;
    public static final int ARROW_GREEN = 0xFF55FF55;
    public static final int ERROR = 0xFFFD5455;
    public static final int BACKDROP = 0x80000000;

    /** Standard rarity colour → ARGB; unknown rarities fall back to primary text. */
    public static int rarityColor(String rarity) {
        if (rarity == null) return TEXT_PRIMARY;
        // Matching ignores case, so "Mythic" and "MYTHIC" both match.
        return switch (rarity.toLowerCase()) {
            case "mythic" -> MYTHIC;
            case "fabled" -> FABLED;
            case "legendary" -> LEGENDARY;
            default -> TEXT_PRIMARY;
        };
    }

    // --- Colour helpers ---

    /** Apply an 8-bit alpha to an ARGB colour, replacing the colour's own alpha byte. */
    public static int withAlpha(int argb, int alpha) {
        // Example: withAlpha(PANEL_BORDER, 85) gives 0x5524015B. Only the low 8 bits of alpha are
        // used.
        return (alpha & 0xFF) << 24 | (argb & 0x00FFFFFF);
    }
}
