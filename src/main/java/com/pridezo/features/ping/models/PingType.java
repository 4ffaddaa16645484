/*
 * Fixed catalogue of ping kinds, each bundling a label, a hex colour string, a placement mode, a
 * priority, an icon item stack and a sound. Rendering code can ask a kind for its icon texture
 * location and icon scale. Both are worked out from the item inside the icon stack, so the texture
 * lookup and SCALE_OFFSETS key on the item, not on the enum constant. toString yields the display
 * label, while name() still yields the constant name.
 */
package com.pridezo.features.ping.models;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public enum PingType {
    /**
     * Each entry holds display name, hex colour, placement mode, priority, icon stack and sound.
     * Some sound constants need comp_349() to give a class_3414, while others are used as they
     * are.
     */
    HERE("Here", "#FFFFFF", PingLoc.RAY_CAST, PingPriority.NORMAL, PingTypeTexture.HERE, class_3417.field_14622.comp_349()),
    GROUP_UP("Group Up", "#b4ffff", PingLoc.RAY_CAST, PingPriority.NORMAL, PingTypeTexture.GROUP_UP, class_3417.field_14793.comp_349()),
    HELP("Help", "#FFA500", PingLoc.RAY_CAST, PingPriority.URGENT, PingTypeTexture.HELP, class_3417.field_14868),
    /**
     * NEED_HEALING is the only kind placed with PingLoc.SELF; every other kind uses RAY_CAST.
     * HELP, NEED_HEALING and DEFEND are the URGENT ones.
     */
    NEED_HEALING("Need Healing", "#fa6665", PingLoc.SELF, PingPriority.URGENT, PingTypeTexture.NEED_HEALING, class_3417.field_38369),
    DEFEND("Defend", "#d5c5b5", PingLoc.RAY_CAST, PingPriority.URGENT, PingTypeTexture.DEFEND, class_3417.field_15150.comp_349()),
    RETREAT("Retreat", "#8844FF", PingLoc.RAY_CAST, PingPriority.NORMAL, PingTypeTexture.RETREAT, class_3417.field_14879),
    WATCH("Watch", "#FF8844", PingLoc.RAY_CAST, PingPriority.NORMAL, PingTypeTexture.WATCH, class_3417.field_14627),
    ENEMY("Enemy", "#8B0000", PingLoc.RAY_CAST, PingPriority.NORMAL, PingTypeTexture.ENEMY, class_3417.field_38078),
    ON_IT("On It", "#50C878", PingLoc.RAY_CAST, PingPriority.NORMAL, PingTypeTexture.ON_IT, class_3417.field_14917);


    @Environment(EnvType.CLIENT)
    public enum PingLoc {
        SELF,
        RAY_CAST
    }

    private final String displayName;
    private final String color;
    private final class_1799 iconStack;
    private final PingLoc pingLoc;
    private final class_3414 soundEvent;
    private final PingPriority pingPriority;

    /**
     * Per-item additions to the base icon scale of 20 used by getCorrectedScale; items not listed
     * add nothing. The keys are the items of the ENEMY, GROUP_UP and DEFEND icons.
     */
    private static final Map<class_1792, Float> SCALE_OFFSETS = Map.of(
            class_1802.field_8398, 10f,
            class_1802.field_38746, -4f,
            class_1802.field_8255, 8f
    );


    @Environment(EnvType.CLIENT)
    private static class PingTypeTexture {
        static final class_1799 HERE = new class_1799(class_1802.field_16315);
        static final class_1799 GROUP_UP = new class_1799(class_1802.field_38746);
        static final class_1799 HELP = new class_1799(class_1802.field_8288);
        static final class_1799 NEED_HEALING = new class_1799(class_1802.field_8279);
        static final class_1799 DEFEND = new class_1799(class_1802.field_8255);
        static final class_1799 RETREAT = new class_1799(class_1802.field_8634);
        static final class_1799 WATCH = new class_1799(class_1802.field_27070);
        static final class_1799 ENEMY = new class_1799(class_1802.field_8398);
        static final class_1799 ON_IT = new class_1799(class_1802.field_8449);
    }

    PingType(String displayName, String color, PingLoc pingLoc, PingPriority pingPriority, class_1799 iconStack, class_3414 soundEvent) {
        this.displayName = displayName;
        this.color = color;
        this.pingLoc = pingLoc;
        this.pingPriority = pingPriority;
        this.iconStack = iconStack;
        this.soundEvent = soundEvent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColor() {
        return color;
    }

    public PingLoc getPingLoc() {
        return pingLoc;
    }

    public PingPriority getPriority() {
        return pingPriority;
    }

    /**
     * Returns the stack held by the constant itself, so changing it changes the icon for every
     * later caller.
     */
    public class_1799 getIconStack() {
        return iconStack;
    }

    public class_3414 getSoundEvent() {
        return soundEvent;
    }

    /**
     * ENEMY's and DEFEND's icons use textures bundled under the pridezo namespace. Every other
     * item maps to its own item texture. For example, item id ns:foo gives
     * ns:textures/item/foo.png.
     */
    public class_2960 getTexture() {
        class_1792 item = iconStack.method_7909();

        if (item == class_1802.field_8398) {
            return class_2960.method_60655("pridezo", "textures/minecraft/skeleton_skull.png");
        } else if (item == class_1802.field_8255) {
            return class_2960.method_60655("pridezo", "textures/minecraft/shield.png");
        }

        class_2960 itemId = class_7923.field_41178.method_10221(item);
        return class_2960.method_60655(itemId.method_12836(), "textures/item/" + itemId.method_12832() + ".png");
    }

    /**
     * Base 20 plus the item's offset: ENEMY's icon gives 30, DEFEND's 28, GROUP_UP's 16, and every
     * other kind 20.
     */
    public float getCorrectedScale() {
        class_1792 item = iconStack.method_7909();
        float offset = SCALE_OFFSETS.getOrDefault(item, 0f);

        return 20f + offset;
    }

    @Override
    public String toString() {
        // Returning the display label means string concatenation shows "Group Up"; serialization
        // uses name() instead to get "GROUP_UP".
        return displayName;
    }
}
