/*
 * Finds what the player is looking at by casting a ray from the eye position out to a given
 * distance, searching blocks and entities separately and keeping the nearer hit.
 * getCrosshairTarget combines the two searches and, when neither lands in range, returns a
 * block-type result at the ray's end that has no block position. getTargetedInfo calls it and maps
 * block and entity hits to HERE pings that carry a display name. Any exception along the way is
 * caught, reported in chat and turned into a null target.
 */
package com.pridezo.features.ping.util;

import com.pridezo.features.ping.models.PingTarget;
import com.pridezo.features.ping.models.PingType;
import com.pridezo.features.ping.models.TargetType;
import com.pridezo.utils.Logger;
import com.pridezo.utils.McUtils;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

@Environment(EnvType.CLIENT)
public class RaycastUtil {

    /**
     * Pairs an entity with the point where the ray enters its enlarged box and that point's
     * distance from the ray start, so the candidates can be sorted nearest-first.
     */
    @Environment(EnvType.CLIENT)
    private record EntityHitCandidate(class_1297 entity, class_243 hitPos, double distance) {
    }

    /**
     * Returns null only when there is no player; otherwise it always returns an entity hit, a
     * block hit or the fallback result.
     */
    public static class_239 getCrosshairTarget(double distance) {
        class_310 client = McUtils.getClient();
        class_1657 player = client.field_1724;
        if (player == null)
            return null;

        class_243 eyePos = player.method_5836(1f);
        class_243 lookVec = player.method_5828(1f);
        // End point of the ray: the eye position plus the look vector scaled by distance, so a
        // distance of 100 gives a point 100 look-vector lengths along the view.
        class_243 reachVec = eyePos.method_1019(lookVec.method_1021(distance));

        class_3965 blockHitResult = getFilteredBlockHit(player, eyePos, reachVec);

        class_3966 entityHitResult = getFilteredEntityHit(player, eyePos, reachVec);

        // Return the closer hit result
        double blockDist = blockHitResult == null ? Double.MAX_VALUE : blockHitResult.method_17784().method_1022(eyePos);
        // A missing hit counts as Double.MAX_VALUE, so the comparisons below favour whichever
        // search found something.
        double entityDist = entityHitResult == null ? Double.MAX_VALUE : entityHitResult.method_17784().method_1022(eyePos);

        // The entity wins only when it is strictly nearer than the block; on a tie the block
        // result is used.
        if (entityHitResult != null && entityDist <= distance && entityDist < blockDist)
            return entityHitResult;

        if (blockHitResult != null && blockDist <= distance)
            return blockHitResult;

        // Nothing hit in range: a block result at the reach end without a block position
        return new class_3965(
                reachVec,
                class_2350.method_58251(lookVec),
                null,
                false
        );
    }

    // Step along the ray and return the first block that is neither air nor a barrier
    private static class_3965 getFilteredBlockHit(class_1657 player, class_243 start, class_243 end) {
        // The unit direction and the segment length let the loop below walk the ray by distance.
        class_243 direction = end.method_1020(start).method_1029();
        double maxDistance = start.method_1022(end);

        // With a fixed 0.05 step, a 100-block ray takes up to 2000 block-state lookups.
        double step = 0.05;
        for (double t = 0; t < maxDistance; t += step) {
            class_243 currentPos = start.method_1019(direction.method_1021(t));
            // Each sample point is turned into a class_2338 so the block state at that spot can be
            // looked up.
            class_2338 blockPos = class_2338.method_49638(currentPos);
            class_2248 block = player.method_73183().method_8320(blockPos).method_26204();

            // Skip empty or invisible blocks (like barriers)
            if (block.method_9564().method_26215() || block == class_2246.field_10499) {
                continue;
            }

            // The face comes from the ray direction passed through method_22882, not from which
            // face was crossed, and the hit position is the sample point, which can lie up to one
            // step inside the block.
            class_2350 face = class_2350.method_58251(direction.method_22882());
            return new class_3965(currentPos, face, blockPos, false);
        }

        return null;
    }

    // Ray cast entities along the ray and return the closest visible, attackable one
    private static class_3966 getFilteredEntityHit(class_1657 player, class_243 start, class_243 end) {
        // The query box is built from the player's own box, the whole ray vector and a margin of 1
        // on each axis; only entities found inside it are tested.
        class_238 box = player.method_5829()
                .method_18804(end.method_1020(start))
                .method_1009(1, 1, 1);

        List<EntityHitCandidate> candidates = new ArrayList<>();

        // The filter drops the player itself and keeps only entities that pass method_5805.
        for (class_1297 entity : player.method_73183().method_8390(class_1297.class, box,
                e -> e != player && e.method_5805())) {

            // Expand hitbox a bit to improve accuracy on small moving entities
            class_238 entityBox = entity.method_5829().method_1014(0.3);
            // Yields the first point where the segment from start to end meets the enlarged box;
            // entities the ray misses add no candidate.
            Optional<class_243> optional = entityBox.method_992(start, end);
            if (optional.isPresent()) {
                double dist = start.method_1022(optional.get());
                candidates.add(new EntityHitCandidate(entity, optional.get(), dist));
            }
        }

        // Sorting nearest-first means the loop below returns the closest entity that passes the
        // visibility and attack checks.
        candidates.sort(Comparator.comparingDouble(candidate -> candidate.distance));

        for (EntityHitCandidate candidate : candidates) {
            // Skip invisible and non-attackable entities
            if (!candidate.entity.method_5767() && candidate.entity.method_5732()) {

                // Only the nearest matching candidate is returned; entities behind it are ignored.
                return new class_3966(candidate.entity, candidate.hitPos);
            }
        }

        return null;
    }

    /**
     * Returns null when there is no player, when the result type is field_1333 or when anything
     * throws; the distance is the ray length used for both searches.
     */
    public static PingTarget getTargetedInfo(double distance) {
        try {
            class_239 crosshairTarget = getCrosshairTarget(distance);
            if (crosshairTarget == null || crosshairTarget.method_17783() == class_239.class_240.field_1333)
                return null;

            // Handle block targeting
            if (crosshairTarget instanceof class_3965 blockHitResult) {
                // The ping position is derived from the hit block's position, not from the exact
                // hit point; the fallback result has a null block position, so it throws here and
                // ends in the catch below.
                class_243 pos = class_243.method_24953(blockHitResult.method_17777());
                assert class_310.method_1551().field_1687 != null;

                // The display name is read from the block state at the hit position in field_1687.
                class_2680 blockState = class_310.method_1551().field_1687.method_8320(blockHitResult.method_17777());
                String blockName = blockState.method_26204().method_9518().getString();

                Logger.print("Hit block: " + blockName);
                return new PingTarget(TargetType.BLOCK, pos, PingType.HERE, blockName);
            }

            // Handle entity targeting
            if (crosshairTarget instanceof class_3966 entityHitResult) {
                // Entity pings use the position from method_73189 rather than the ray's hit point
                // on the enlarged box.
                class_243 pos = entityHitResult.method_17782().method_73189();
                class_1297 entity = entityHitResult.method_17782();
                String entityName = entity.method_5477().getString();

                Logger.print("Hit entity: " + entityName + " (" + entity.method_5864().toString() + ")");
                return new PingTarget(TargetType.ENTITY, pos, PingType.HERE, entityName);
            }

            // Any other hit result type is not pingable
            return null;
        } catch (Exception e) {
            // Every exception lands here, including the one from the fallback result with no block
            // position, so an empty ray is reported with this too-far message.
            ClientLogger.sendClientMessageWithColorCodes("Can't ping \u2014 that's too far away.", LogType.ERROR, LogType.getPingPrefix());
            Logger.printWithWrapper(e);
        }

        return null;
    }

}
