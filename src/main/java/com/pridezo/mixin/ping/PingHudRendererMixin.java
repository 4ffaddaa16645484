/*
 * Draws ping markers at the start of each HUD render. For every active ping it draws an item icon
 * and a pulsing ring, and when the ping is on screen also a name, a distance and the author's
 * head. Pings whose stored screen coordinates are -1 count as off screen. When off-screen markers
 * are enabled, these are projected onto the screen border, smoothed frame to frame through a
 * per-ping anchor cache, and given a rotated arrow. Rings come from generated 128-pixel textures
 * cached per ARGB color and scaled to the animated radius. Both caches are static and shared
 * across instances.
 */
package com.pridezo.mixin.ping;

import com.pridezo.config.ConfigCache;
import com.pridezo.features.ping.client.PingManager;
import com.pridezo.features.ping.models.Ping;
import com.pridezo.features.ping.models.PingPriority;
import com.pridezo.features.ping.util.PlayerSkinAPI;
import com.pridezo.features.ping.util.Time;
import com.pridezo.utils.ColorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class PingHudRendererMixin {

	/**
	 * renderPingPulse shifts by -64, half this size, to center these square textures on the pulse
	 * point.
	 */
	@Unique private static final int PULSE_TEX_SIZE = 128;
	/**
	 * Ring radius in texture pixels; renderPingPulse scales by radius / 44 so the ring lands at
	 * the animated radius.
	 */
	@Unique private static final float PULSE_BASE_RADIUS = 44f;
	/**
	 * Half width and falloff combine in smoothLineAlpha; because 0.55 - 1.1 is negative, the inner
	 * edge clamps to about zero, so full alpha is reached only on the ring line itself.
	 */
	@Unique private static final float PULSE_HALF_THICKNESS = 0.55f;
	@Unique private static final float PULSE_EDGE_AA = 1.1f;
	/**
	 * Keyed by the full ARGB color including alpha, so each distinct alpha of a fading pulse gets
	 * its own registered texture.
	 */
	@Unique private static final Map<Integer, class_2960> PULSE_TEX_CACHE = new HashMap<>();
	/**
	 * Last smoothed border anchor per off-screen ping; removed when that ping is back in view or
	 * no longer active.
	 */
	@Unique private static final Map<Ping, Vector3f> OFFSCREEN_ANCHOR_CACHE = new HashMap<>();
	@Unique private static final class_2960 OFFSCREEN_ARROW_TEX =
			class_2960.method_60655("pridezo", "textures/icons/arrow.png");

	@Final
	@Shadow private class_310 field_2035;

	@Inject(method="method_1753", at=@At(value="HEAD"))
	private void onRender(class_332 context, class_9779 tickCounter, CallbackInfo ci){
		class_310 mc = field_2035;
		// Without a player or a world there is nothing to measure from, so the whole overlay is
		// skipped.
		if (mc.field_1724 == null || mc.field_1687 == null) return;

		class_327 tr = mc.field_1772;
		Matrix3x2fStack matrices = context.method_51448();
		float partialTick = tickCounter.method_60637(false);

		int iconSize = 22;
		float iconScale = 1.375f;
		int spacing = 2;

		float iconYOffset = -15.0f;
		float textYOffset = -15.0f;
		float textScale = 0.9f;

		float borderTopMargin = 18f;
		float borderBottomMargin = 40f;
		float borderSideMargin = 18f;

		List<Ping> activePings = PingManager.getActivePings();
		// Prunes smoothing anchors of pings that are no longer active; this relies on Ping
		// equality and hashing matching the list entries.
		OFFSCREEN_ANCHOR_CACHE.keySet().retainAll(activePings);
		for (Ping ping : activePings) {
			// Skip pings outside viewport when offscreen marker mode is disabled.
			boolean inViewport = ping.getX() != -1.0f && ping.getY() != -1.0f;
			if (!inViewport && !ConfigCache.offScreenPingEnabled) {
				continue;
			}

			// Drop cached anchor for pings that returned to viewport.
			if (inViewport) {
				OFFSCREEN_ANCHOR_CACHE.remove(ping);
			}

			float offscreenArrowX = 0f;
			float offscreenArrowY = 0f;
			boolean isOffscreen = !inViewport;
			Vector3f screen;
			if (inViewport) {
				screen = new Vector3f(ping.getX(), ping.getY(), 0f);
			} else {
				Vector3f borderPos = calculateBorderScreenPosition(
						ping.getPingTarget().getPosition(),
						borderSideMargin, borderTopMargin, borderBottomMargin,
						partialTick
				);
				borderPos = smoothOffscreenAnchor(ping, borderPos);

				// Keep arrow in same screen-space offset as pulse anchor.
				float centerX = mc.method_22683().method_4486() / 2f;
				float centerY = mc.method_22683().method_4502() / 2f;
				float vx = borderPos.x - centerX;
				float vy = borderPos.y - centerY;
				// The 0.001 floor keeps the division finite when the anchor is at the screen
				// center, which calculateBorderScreenPosition returns for a ping at the camera.
				float len = Math.max(0.001f, class_3532.method_15355(vx * vx + vy * vy));
				float nx = vx / len;
				float ny = vy / len;
				// Pull arrow and icon inward from the border anchor, icon further than arrow.
				float arrowInset = 12f;
				float iconGap = 16f;
				offscreenArrowX = borderPos.x - nx * arrowInset;
				offscreenArrowY = borderPos.y - ny * arrowInset;
				screen = new Vector3f(
						borderPos.x - nx * (arrowInset + iconGap),
						borderPos.y - ny * (arrowInset + iconGap),
						0f
				);
			}

			class_243 viewerPos = (mc.method_1560() != null) ? mc.method_1560().method_73189() : mc.field_1724.method_73189();
			double dist = viewerPos.method_1022(ping.getPingTarget().getPosition());

			String name = ping.getPingTarget().getPingType().getDisplayName();
			// One decimal plus m, so 12.34 becomes 12.3m; the decimal separator follows the
			// default locale.
			String distText = String.format("%.1fm", dist);

			float base = 0.7f;
			// Shrinks with distance and grows with the square root of the configured size, then
			// clamps to [0.8, 1.8]. For example, size 4 at 0 m gives 0.7 * 1 * 2 = 1.4, while size
			// 1 at 100 m gives 0.7 * 0.833 = 0.58, which is raised to 0.8.
			float distScale = (float)(1.0 / (1.0 + 0.002f * dist));
			float scale = base * distScale * (float)Math.sqrt(ConfigCache.pingMarkerSize);
			scale = Math.max(0.8f, Math.min(1.8f, scale));

			// Until the matching pop, everything is drawn in marker space: the origin is at the
			// marker and units are scaled by scale.
			matrices.pushMatrix();
			matrices.translate(screen.x, screen.y);
			matrices.scale(scale, scale);

			matrices.pushMatrix();
			// On-screen icons are lifted 15 units above the ping point; off-screen icons stay at
			// the inset so they line up with the arrow.
			if(!isOffscreen) matrices.translate(0f, iconYOffset);
			matrices.scale(iconScale, iconScale);
			// The -8 offset centers the 16-pixel item on the origin before iconScale enlarges it.
			context.method_51445(ping.getPingTarget().getPingType().getIconStack(), -8, -8);
			matrices.popMatrix();

			// With these constants, textY = round(11 + 2 - 15) = -2.
			int textY = Math.round((iconSize / 2f) + spacing + textYOffset);
			if (inViewport) {
				int nameW = tr.method_1727(name);
				int distW = tr.method_1727(distText);
				int maxW = Math.max(nameW, distW);
				int scaledMaxW = Math.round(maxW * textScale);
				int pad = 2;

				// Two 9-pixel lines with a 2-pixel gap, scaled: round(20 * 0.9) = 18.
				int textBlockHeight = Math.round(((9 * 2) + 2) * textScale);
				int headSize = 13;
				int headGap = 3;

				// The box is sized to the wider line after textScale, with 2 units of padding and
				// a translucent dark fill.
				context.method_25294(
						-scaledMaxW / 2 - pad,
						textY - pad,
						scaledMaxW / 2 + pad,
						textY + textBlockHeight + pad,
						0x40303030
				);

				matrices.pushMatrix();
				matrices.translate(0f, textY);
				matrices.scale(textScale, textScale);
				context.method_25303(tr, name, -nameW / 2, 0, 0xFFFFFFFF);
				context.method_25303(tr, distText, -distW / 2, 9 + 2, 0xFFFFFFFF);
				matrices.popMatrix();

				// The head goes left of the text with a 3-unit gap and is centered on the block
				// vertically: y = -2 + (18 - 13) / 2 = 0.5.
				renderPlayerHead(
						context,
						matrices,
						ping,
						(-scaledMaxW / 2f) - headSize - headGap,
						textY + (textBlockHeight - headSize) / 2f
				);
			}

			matrices.popMatrix();

			// Keep pulse anchored to ping origin, but use final icon screen position (incl. icon offset).
			float pulseY = isOffscreen ? screen.y : (screen.y + (iconYOffset * scale));
			renderPingPulse(context, new Vector3f(screen.x, pulseY, 0f), ping, scale);

			if (!inViewport) {
				drawOffscreenArrow(context, offscreenArrowX, offscreenArrowY);
			}
		}
	}

	@Unique
	private static void renderPlayerHead(class_332 context, Matrix3x2fStack matrices, Ping ping, float x, float y) {
		// Looks up the skin by the author's UUID; with no cached entry, no head is drawn.
		class_8685 skin = PlayerSkinAPI.playersSkinCache.get(ping.getPingAuthor().getUuid());
		if (skin != null) {
			int size = 13;
			// Snap to integer screen pixels for stable head rendering.
			int px = Math.round(x);
			int py = Math.round(y);
			class_7532.method_52722(context, skin, px, py, size);
		}
	}

	@Unique
	private void renderPingPulse(class_332 context, Vector3f pos, Ping ping, float scale) {
		// Any priority other than NORMAL gets a larger, faster ring: radius 8 to 22 over 20 time
		// units instead of 8 to 14 over 40.
		boolean high = ping.getPingTarget().getPingType().getPriority() != PingPriority.NORMAL;

		float start = 8f * scale;
		float end = (high ? 22f : 14f) * scale;
		double dur = high ? 20.0 : 40.0;

		// Progress repeats in [0, 1). A normal ping at elapsed time 50 gives 10 / 40 = 0.25, a
		// radius of 9.5 times scale, and alpha 0.6, which is 153 in the alpha byte.
		double progress = (Time.elapsedTimeIcon % dur) / dur;
		float radius = start + (float) progress * (end - start);
		float alpha = Math.max(0f, 0.8f * (1.0f - (float) progress));

		int rgb = ColorUtils.hexToMinecraftColor(ping.getPingTarget().getPingType().getColor());
		int alphaChannel = (int)(alpha * 255f);
		// The fade alpha is packed into the color itself, which is why the texture cache key
		// changes as the ring fades.
		int color = (alphaChannel << 24) | (rgb & 0x00FFFFFF);

		float cx = pos.x;
		float cy = pos.y;

		float scaleToRadius = radius / PULSE_BASE_RADIUS;
		class_2960 tex = getOrCreatePulseTexture(color);

		Matrix3x2fStack matrices = context.method_51448();
		// Translate to the center, scale, then shift by half the texture, so the ring's center
		// stays on the pulse point while scaling.
		matrices.pushMatrix();
		matrices.translate(cx, cy);
		matrices.scale(scaleToRadius, scaleToRadius);
		matrices.translate(-64f, -64f);
		context.method_25290(
				class_10799.field_56883,
				tex,
				0, 0,
				0f, 0f,
				PULSE_TEX_SIZE, PULSE_TEX_SIZE,
				PULSE_TEX_SIZE, PULSE_TEX_SIZE
		);
		matrices.popMatrix();
	}

	@Unique
	private class_2960 getOrCreatePulseTexture(int color) {
		// A cache hit returns the registered id without touching the texture manager.
		class_2960 existing = PULSE_TEX_CACHE.get(color);
		if (existing != null) return existing;

		// The color is written as unsigned hex, so 0x99FF0000 gives ping_pulse_99ff0000 and
		// negative ints still give a valid, distinct path.
		class_2960 id = class_2960.method_60655("pridezo", "dynamic/ping_pulse_" + Integer.toUnsignedString(color, 16));
		class_1011 image = createPulseTextureImage(color);
		this.field_2035.method_1531().method_4616(id, new class_1043(id::toString, image));

		PULSE_TEX_CACHE.put(color, id);
		return id;
	}

	@Unique
	private static class_1011 createPulseTextureImage(int color) {
		class_1011 img = new class_1011(class_1011.class_1012.field_4997, PULSE_TEX_SIZE, PULSE_TEX_SIZE, false);
		float center = PULSE_TEX_SIZE / 2f;

		// Only the alpha is varied per pixel; the color channels are copied unchanged.
		int baseAlpha = (color >>> 24) & 0xFF;
		int red = (color >>> 16) & 0xFF;
		int green = (color >>> 8) & 0xFF;
		int blue = color & 0xFF;

		for (int y = 0; y < PULSE_TEX_SIZE; y++) {
			for (int x = 0; x < PULSE_TEX_SIZE; x++) {
				float dx = (x + 0.5f) - center;
				float dy = (y + 0.5f) - center;
				float radial = (float) Math.sqrt(dx * dx + dy * dy);

				// Distance from the ring line: a pixel at radius 44.8 has dist 0.8 and gets an
				// edgeAlpha of about 0.52.
				float dist = Math.abs(radial - PULSE_BASE_RADIUS);
				float edgeAlpha = smoothLineAlpha(dist, PULSE_HALF_THICKNESS, PULSE_EDGE_AA);
				if (edgeAlpha <= 0.001f) {
					img.method_4305(x, y, 0);
					continue;
				}

				int alphaChannel = class_3532.method_15340((int)(baseAlpha * edgeAlpha), 0, 255);
				// Stored in the byte order abgr builds, with red lowest and alpha highest.
				img.method_4305(x, y, abgr(alphaChannel, red, green, blue));
			}
		}

		return img;
	}

	@Unique
	private static float smoothLineAlpha(float distPx, float halfWidthPx, float aaPx) {
		// edge0 is where alpha reaches 0 and edge1 where it reaches 1; the 0.0001 floor keeps
		// edge1 positive and distinct from edge0 (1.65 here).
		float edge0 = halfWidthPx + aaPx;
		float edge1 = Math.max(halfWidthPx - aaPx, 0.0001f);
		return smoothstep(edge0, edge1, distPx);
	}

	@Unique
	private static float smoothstep(float edge0, float edge1, float x) {
		// Works with edge0 above edge1, giving 1 at edge1 and 0 at edge0 or beyond; equal edges
		// would divide by zero.
		float t = class_3532.method_15363((x - edge0) / (edge1 - edge0), 0f, 1f);
		return t * t * (3f - 2f * t);
	}

	@Unique
	private static int abgr(int alpha, int red, int green, int blue) {
		return alpha << 24 | blue << 16 | green << 8 | red;
	}

	@Unique
	private void drawOffscreenArrow(class_332 context, float x, float y) {
		int screenWidth = this.field_2035.method_22683().method_4486();
		int screenHeight = this.field_2035.method_22683().method_4502();
		float centerX = screenWidth / 2f;
		float centerY = screenHeight / 2f;

		float dx = x - centerX;
		float dy = y - centerY;
		// The angle from the screen center to the arrow point, plus a fixed 280-degree offset
		// applied to the texture.
		float rotation = (float) Math.atan2(dy, dx) + (float) Math.toRadians(280f);

		Matrix3x2fStack matrices = context.method_51448();
		matrices.pushMatrix();
		matrices.translate(x, y);
		matrices.rotate(rotation);
		// Shifting by -8 after the rotation makes the 16x16 texture turn about its own center.
		matrices.translate(-8f, -8f);
		context.method_25290(
				class_10799.field_56883,
				OFFSCREEN_ARROW_TEX,
				0, 0,
				0f, 0f,
				16, 16,
				16, 16
		);
		matrices.popMatrix();
	}

	@Unique
	private Vector3f calculateBorderScreenPosition(class_243 pingWorldPos, float sideMargin, float topMargin, float bottomMargin, float partialTick) {
		class_1297 cameraEntity = field_2035.method_1560() != null ? field_2035.method_1560() : field_2035.field_1724;
		// Position, yaw and pitch are all interpolated with partialTick to match the rendered
		// frame.
		class_243 cameraPos = cameraEntity.method_30950(partialTick);

		// Camera rotation (Minecraft yaw: 0 = South, 90 = West, 180 = North, 270 = East)
		float cameraYaw = cameraEntity.method_61415(partialTick);
		float cameraPitch = cameraEntity.method_61414(partialTick);

		int screenWidth = field_2035.method_22683().method_4486();
		int screenHeight = field_2035.method_22683().method_4502();

		// Vector to ping in world space
		class_243 vecToPing = pingWorldPos.method_1020(cameraPos);
		double pingDist = vecToPing.method_1033();

		// A ping within 0.01 blocks of the camera has no direction, so it is placed at the screen
		// center.
		if (pingDist < 0.01) {
			return new Vector3f(screenWidth / 2f, screenHeight / 2f, 0f);
		}

		// Horizontal distance on XZ plane
		double horizDist = Math.sqrt(vecToPing.field_1352 * vecToPing.field_1352 + vecToPing.field_1350 * vecToPing.field_1350);

		// Relative yaw angle (in radians)
		double targetYaw;
		if (horizDist < 0.01) {
			targetYaw = 0; // Directly above/below, no horizontal direction
		} else {
			// atan2(-x, z) converts to yaw where 0=South, 90=West, 180=North, 270=East (in radians)
			double targetYawRad = Math.atan2(-vecToPing.field_1352, vecToPing.field_1350);

			// Calculate relative yaw directly in radians
			double cameraYawRad = Math.toRadians(cameraYaw);
			// The relative yaw is then wrapped into [-PI, PI]; for example, 3.5 becomes about
			// -2.78.
			targetYaw = targetYawRad - cameraYawRad; // Relative yaw in radians

			// Normalize to [-PI, PI]
			while (targetYaw > Math.PI) targetYaw -= 2 * Math.PI;
			while (targetYaw < -Math.PI) targetYaw += 2 * Math.PI;
		}

		// Target pitch angle (in radians)
		// atan2(y, horizontal_dist) gives pitch angle
		double targetPitch = Math.atan2(vecToPing.field_1351, Math.max(horizDist, 0.01));

		// Add camera pitch to get relative pitch (camera pitch is in degrees)
		double relativePitch = targetPitch + Math.toRadians(cameraPitch);

		// FOV from game options, converted to radians
		float hFovRadians = (float)Math.toRadians(field_2035.field_1690.method_41808().method_41753());
		float halfHFov = hFovRadians / 2.0f;

		// Calculate vertical FOV from horizontal FOV
		float aspect = (float)screenWidth / (float)screenHeight;
		// Vertical half-FOV follows from the option value, taken as horizontal, and the window
		// aspect: tan(halfV) = tan(halfH) / aspect.
		float halfVFov = (float)Math.atan(Math.tan(halfHFov) / aspect);

		// Convert relative yaw/pitch to screen coordinates
		// Using standard FPS equations:
		// normalized_x = tan(relative_yaw) / tan(half_fov_h)
		// normalized_y = tan(relative_pitch) / tan(half_fov_v)

		double cosYaw = Math.cos(targetYaw);
		// These build a unit direction in camera space; positive dirX ends up right on screen and
		// positive dirY ends up up.
		double sinYaw = Math.sin(targetYaw);
		double cosPitch = Math.cos(relativePitch);
		double sinPitch = Math.sin(relativePitch);

		// Direction vector in camera space
		double dirX = sinYaw * cosPitch;
		double dirY = sinPitch;
		double dirZ = cosYaw * cosPitch;

		float normalizedX;
		float normalizedY;

		// Project direction to normalized coordinates [-1, 1]
		if (dirZ > 0.1) {
			// Ping is roughly in front of camera
			normalizedX = (float)(dirX / (dirZ * Math.tan(halfHFov)));
			normalizedY = (float)(dirY / (dirZ * Math.tan(halfVFov)));
		} else {
			// Ping is behind or perpendicular to camera
			// Map direction directly to edges
			double maxComp = Math.max(Math.abs(dirX), Math.abs(dirY));
			if (maxComp < 0.001) {
				dirX = 1.0;
				maxComp = 1.0;
			}

			// Dividing by the larger component puts that axis at ±1, and the factor 1.5 pushes it
			// past the edge; dir (0.2, -0.6) gives (0.5, -1.5).
			normalizedX = (float)(dirX / maxComp) * 1.5f;
			normalizedY = (float)(dirY / maxComp) * 1.5f;
		}

		// Convert to screen coordinates
		float screenCenterX = screenWidth / 2f;
		float screenCenterY = screenHeight / 2f;

		// normalized [-1, 1] -> screen coordinates
		// Y axis inverted: +Y is up in Minecraft, but Y decreases down in screen space
		float projectedScreenX = screenCenterX + normalizedX * screenCenterX;
		float projectedScreenY = screenCenterY - normalizedY * screenCenterY;

		float vecFromCenterX = projectedScreenX - screenCenterX;
		float vecFromCenterY = projectedScreenY - screenCenterY;

		float halfWidth = screenWidth / 2f;
		float halfHeight = screenHeight / 2f;

		// Avoid division by zero
		float absX = Math.abs(vecFromCenterX);
		float absY = Math.abs(vecFromCenterY);
		// An offset of exactly zero gets a rightward direction so the border scaling has something
		// to stretch.
		if (absX < 0.0001f && absY < 0.0001f) {
			vecFromCenterX = 1f;
			absX = 1f;
		}

		float scaleX = halfWidth / Math.max(absX, 0.0001f);
		float scaleY = halfHeight / Math.max(absY, 0.0001f);
		// The smaller ratio stretches the center offset until it first touches an edge: on an
		// 854x480 window, (100, 20) scales by min(4.27, 12) to reach x = 854, y = 325.4.
		float scale = Math.min(scaleX, scaleY);

		float finalX = screenCenterX + vecFromCenterX * scale;
		float finalY = screenCenterY + vecFromCenterY * scale;

		// Clamp to the screen margins
		finalX = class_3532.method_15363(finalX, sideMargin, screenWidth - sideMargin);
		// With 854x480, x is then limited to [18, 836] and y to [18, 440].
		finalY = class_3532.method_15363(finalY, topMargin, screenHeight - bottomMargin);

		return new Vector3f(finalX, finalY, 0f);
	}

	@Unique
	private Vector3f smoothOffscreenAnchor(Ping ping, Vector3f target) {
		Vector3f prev = OFFSCREEN_ANCHOR_CACHE.get(ping);
		// On the first off-screen frame, a copy is stored and the target is returned unchanged, so
		// the marker starts at its projected spot.
		if (prev == null) {
			OFFSCREEN_ANCHOR_CACHE.put(ping, new Vector3f(target.x, target.y, 0f));
			return target;
		}

		float dx = target.x - prev.x;
		float dy = target.y - prev.y;
		float dist = class_3532.method_15355(dx * dx + dy * dy);
		// The step grows with the gap: a 10 px gap moves 15% (1.5 px), 40 px moves 16 px, and 100
		// px or more moves half the gap each frame.
		float lerpFactor = class_3532.method_15363(dist / 100f, 0.15f, 0.5f);

		float x = class_3532.method_16439(lerpFactor, prev.x, target.x);
		float y = class_3532.method_16439(lerpFactor, prev.y, target.y);
		Vector3f smoothed = new Vector3f(x, y, 0f);
		OFFSCREEN_ANCHOR_CACHE.put(ping, smoothed);
		return smoothed;
	}
}
