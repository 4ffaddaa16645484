/*
 * Draws a movable HUD box listing party status, leader, a masked party code and wrapped member
 * names, and restores its position from config when constructed. The constructor takes one of
 * three position paths (fresh default, legacy percent-only, stored anchors) and leaves the
 * config's position version at 4 or above. Each render call reads shared static state from the
 * party manager, websocket client and config cache, recomputes height from the visible rows,
 * repositions the box, and may re-wrap members if the effective scale comes out smaller. Member
 * wrapping works in unscaled text units divided by the scale so rows fit the fixed box width.
 */
package com.pridezo.features.ping.renderer.feed.party;

import com.pridezo.api.services.PrideZoInitService;
import com.pridezo.config.ConfigCache;
import com.pridezo.config.ModConfig;
import com.pridezo.config.editor.Draggable;
import com.pridezo.events.server.OnServerJoinByChat;
import com.pridezo.features.ping.commands.PartyManager;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.network.PingWebSocketClient;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.McUtils;
import com.pridezo.utils.logger.LogType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class PartyFeedRenderer extends Draggable
{
    /**
     * Box width in unscaled units; member rows are wrapped to this minus PADDING_RIGHT and 5 more,
     * e.g. 130 at scale 1.
     */
    private static final int MAX_WIDTH = 140;
    private static final int MARGIN_TOP = 66;
    /**
     * Initial height only; render replaces height each frame with a value derived from the row
     * count.
     */
    private static final int MAX_HEIGHT = 66;
    private static final int PADDING_RIGHT = 5;
    private static final int LINE_HEIGHT = 12;

    /**
     * Negative percentages mark a position that was never stored: they are clamped to 0 for the
     * superclass but still checked below to trigger migration.
     */
    public PartyFeedRenderer(float percentX, float percentY, float scale)
    {
        super("Party Feed", Math.max(percentX, 0), Math.max(percentY, 0), MAX_WIDTH, MAX_HEIGHT, scale);
        setDefaultPosition(MAX_WIDTH, MAX_HEIGHT, MARGIN_TOP);
        ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
        var mc = McUtils.getClient();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        boolean needsMigration = percentX < 0 || percentY < 0;
        // Anchors count as stored from version 4 on, or on version 3 when both stored margins are
        // non-negative.
        boolean hasAnchors = config.getHudPositionVersion() >= 4
                || (config.getHudPositionVersion() >= 3
                && config.getPartyFeedMarginX() >= 0
                && config.getPartyFeedMarginY() >= 0);

        // No stored position: reset to the default spot set above, derive anchors and percentages
        // from those pixels, write both back and mark the config as version 4.
        if (needsMigration) {
            setUseAnchors(true);
            resetPosition();
            updateAnchorsFromPixels(screenWidth, screenHeight);
            updatePercentFromPixels(screenWidth, screenHeight);
            config.setPartyFeedPosition(this.percentX, this.percentY, getScale());
            config.setPartyFeedAnchors(getAnchorX(), getAnchorY(), getMarginX(), getMarginY());
            config.setHudPositionVersion(4);
            return;
        }

        // Percent-only config: place the feed with anchors off, then switch anchors on and derive
        // anchor, margin and percent values from the resulting pixel position before writing them
        // back.
        if (!hasAnchors) {
            setUseAnchors(false);
            updatePositionFromScreen(screenWidth, screenHeight);
            setUseAnchors(true);
            updateAnchorsFromPixels(screenWidth, screenHeight);
            updatePercentFromPixels(screenWidth, screenHeight);
            config.setPartyFeedPosition(this.percentX, this.percentY, getScale());
            config.setPartyFeedAnchors(getAnchorX(), getAnchorY(), getMarginX(), getMarginY());
            config.setHudPositionVersion(4);
            return;
        }

        // Stored anchors path: reuse the saved anchors and margins and recompute the pixel
        // position for the current screen size.
        setUseAnchors(true);
        setAnchors(
                config.getPartyFeedAnchorX(),
                config.getPartyFeedAnchorY(),
                config.getPartyFeedMarginX(),
                config.getPartyFeedMarginY()
        );
        updatePositionFromScreen(screenWidth, screenHeight);
        if (config.getHudPositionVersion() < 4) {
            config.setHudPositionVersion(4);
        }
    }

    /**
     * Draws only when the ping system and party feed are enabled, the auth mode is PARTY, mod init
     * is complete, a server join was seen and the websocket client is active; any failing check
     * returns before drawing.
     */
    public void render(class_332 drawContext)
    {
        if (!ConfigCache.pingSystemEnabled) return;
        if (!ConfigCache.pingPartyFeedEnabled || ConfigCache.pingAuthMode != PingAuth.PARTY || !PrideZoInitService.isModInitComplete() || !OnServerJoinByChat.serverJoined || !PingWebSocketClient.isActive())
        {
            return;
        }

        class_310 client = McUtils.getClient();
        if (!client.method_18854()) return;


        var textRenderer = client.field_1772;
        // Floored at 0.1 so the wrap-width division below never divides by zero or a negative
        // value.
        float baseScale = Math.max(0.1f, getScale());
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        boolean hasParty = PartyManager.partyLeader != null && PartyManager.lastPartyCode != null;
        boolean connected = PingWebSocketClient.instanceAvailable();
        boolean reconnecting = PingWebSocketClient.isReconnectOutageVisible();

        String statusValue;
        class_124 statusColor;
        // A party needs both leader and code. It reads as connected unless the client is
        // unavailable while a reconnect outage is showing, e.g. hasParty true, connected false,
        // reconnecting true gives reconnecting...; without a party the status is disconnected.
        if (hasParty && (connected || !reconnecting)) {
            statusValue = "connected";
            statusColor = class_124.field_1060;
        } else if (hasParty) {
            statusValue = "reconnecting...";
            statusColor = class_124.field_1054;
        } else {
            statusValue = "disconnected";
            statusColor = class_124.field_1080;
        }

        class_2561 connectionStatus = ColorUtils.parseColorCodes(LogType.getCustomPrefix("Party:", "&4")).method_27661()
                .method_10852(class_2561.method_43470(statusValue).method_10862(class_2583.field_24360.method_10977(statusColor)));

        class_2561 partyLeader = ColorUtils.parseColorCodes(LogType.getCustomPrefix("Leader:", "&4")).method_27661()
                .method_10852((PartyManager.partyLeader != null
                        ? class_2561.method_43470(PartyManager.partyLeader)
                        : class_2561.method_43470("NONE").method_10862(class_2583.field_24360.method_10977(class_124.field_1080))));

        // Shows the first three characters plus ten asterisks, e.g. ABCDEF becomes ABC**********;
        // codes of two characters or fewer show only asterisks. The NONE fallback is never drawn,
        // because the code row is skipped when the code is null.
        String rawCode = PartyManager.lastPartyCode != null ? PartyManager.lastPartyCode : "NONE";
        String maskedCode = rawCode.length() > 2
                ? rawCode.substring(0, 3) + "**********"
                : "**********";

        class_2561 partyCode = ColorUtils.parseColorCodes(LogType.getCustomPrefix("Code:", "&4")).method_27661()
                .method_10852(class_2561.method_43470(maskedCode).method_10862(class_2583.field_24360.method_10977(class_124.field_1080).method_10978(true)));

        // Copied into a new list, so the wrapping loop walks a snapshot of the client's names.
        List<String> allNames = new ArrayList<>(PingWebSocketClient.playerNames);
        Set<String> awayNames = PingWebSocketClient.visibleAwayMembers();
        // Wrap width is 130 divided by the scale, e.g. 65 at scale 2, so rows measured in unscaled
        // text units still fit the 140-wide box once scaled.
        List<class_5250> memberLines = buildMemberLines(textRenderer, allNames, awayNames, (int) ((MAX_WIDTH - PADDING_RIGHT - 5) / baseScale));

        // Count lines: base(connection status) + optional leader + optional code + optional(members title + per-row)
        int lineCount = 1;
        if (PartyManager.partyLeader != null) lineCount += 1;
        if (PartyManager.lastPartyCode != null) lineCount += 1;
        if (PartyManager.partyLeader != null) lineCount += 1 + memberLines.size();

        // Height follows the row count, e.g. leader, code and two member rows give 1+1+1+1+2 = 6
        // rows and 6*12+6 = 78. It is set before repositioning so the box is placed with its real
        // size.
        this.width = MAX_WIDTH;
        this.height = Math.max(LINE_HEIGHT, (lineCount * LINE_HEIGHT) + 6);
        updatePositionFromScreen(screenWidth, screenHeight);

        // If positioning left a render scale more than 0.001 below the requested one, members are
        // re-wrapped to the wider budget for that scale (e.g. 1.5 down to 1.0 widens 86 to 130),
        // and the height and position are recomputed from the new row count.
        float maxAllowedScale = Math.max(0.1f, getRenderScale());
        if ((maxAllowedScale + 0.001f) < baseScale) {
            memberLines = buildMemberLines(textRenderer, allNames, awayNames, (int) ((MAX_WIDTH - PADDING_RIGHT - 5) / maxAllowedScale));
            lineCount = 1;
            if (PartyManager.partyLeader != null) lineCount += 1;
            if (PartyManager.lastPartyCode != null) lineCount += 1;
            if (PartyManager.partyLeader != null) lineCount += 1 + memberLines.size();
            this.height = Math.max(LINE_HEIGHT, (lineCount * LINE_HEIGHT) + 6);
            updatePositionFromScreen(screenWidth, screenHeight);
        }

        // Keep clear of the ping feed when both are shown
        if (OnServerJoinByChat.hudTextQueue != null && ConfigCache.pingFeedEnabled)
        {
            // Runs after the final height and position are set, so the overlap check sees the
            // final box.
            Draggable.resolveOverlap(OnServerJoinByChat.hudTextQueue, this, screenWidth, screenHeight);
        }

        // Drawing happens under a pushed, scaled matrix that is popped at the end. Pixel offsets
        // are divided by the scale, so offsetX 100 at scale 2 becomes 50 and lands back at 100 on
        // screen.
        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(maxAllowedScale, maxAllowedScale);
        int scaledOffsetX = (int) (offsetX / maxAllowedScale);
        int scaledOffsetY = (int) (offsetY / maxAllowedScale);

        // Rows start 3 units below the top and 5 in from the left and advance 12 per row, matching
        // the +6 padding in the height formula.
        int textX = scaledOffsetX + PADDING_RIGHT;
        int currentY = scaledOffsetY + 3;

        drawContext.method_27535(textRenderer, connectionStatus, textX, currentY, -1);
        currentY += LINE_HEIGHT;

        if (PartyManager.partyLeader != null)
        {
            drawContext.method_27535(textRenderer, partyLeader, textX, currentY, -1);
            currentY += LINE_HEIGHT;
        }

        if (PartyManager.lastPartyCode != null)
        {
            drawContext.method_27535(textRenderer, partyCode, textX, currentY, -1);
            currentY += LINE_HEIGHT;
        }

        // The header and member rows depend on the leader being known, the same condition the row
        // count uses; with no names only the header is drawn.
        if (PartyManager.partyLeader != null)
        {
            class_2561 teamMembersPrefix = ColorUtils.parseColorCodes(LogType.getCustomPrefix("Members:", "&4")).method_27661();
            drawContext.method_27535(textRenderer, teamMembersPrefix, textX, currentY, -1);
            currentY += LINE_HEIGHT;

            for (class_5250 line : memberLines) {
                drawContext.method_27535(textRenderer, line, textX, currentY, -1);
                currentY += LINE_HEIGHT;
            }
        }

        drawContext.method_51448().popMatrix();
    }

    /**
     * Greedily packs names into comma-separated rows. Each name is measured with its leading
     * separator, and when it would pass maxLineWidth the current row is closed and the name starts
     * a new row without the comma. The first name on a row never wraps, so a name wider than the
     * limit gets a row of its own. Away names get an (away) suffix and their own style, separators
     * use the online style, empty input returns an empty list, and duplicate names appear twice.
     */
    private List<class_5250> buildMemberLines(class_327 textRenderer, List<String> allNames, Set<String> awayNames, int maxLineWidth) {
        class_2583 onlineStyle = class_2583.field_24360.method_10977(class_124.field_1080).method_10978(true);
        class_2583 awayStyle = class_2583.field_24360.method_10977(class_124.field_1063).method_10978(true);

        List<class_5250> lines = new ArrayList<>();
        class_5250 currentLine = null;
        int currentWidth = 0;

        for (String name : allNames) {
            boolean away = awayNames.contains(name);
            String display = away ? (name + " (away)") : name;
            boolean needsComma = currentLine != null;
            String separator = needsComma ? ", " : "";
            // E.g. limit 130, row at width 100, and ", Steve" measuring 40: 140 > 130, so Steve
            // opens the next row at its width without the comma.
            int addWidth = textRenderer.method_1727(separator + display);

            // Wrap to a new line when the name no longer fits
            if (needsComma && currentWidth + addWidth > maxLineWidth) {
                lines.add(currentLine);
                currentLine = null;
                separator = "";
                addWidth = textRenderer.method_1727(display);
            }

            // Reached for the very first name or right after a wrap; also resets the running
            // width.
            if (currentLine == null) {
                currentLine = class_2561.method_43470("");
                currentWidth = 0;
            }

            if (!separator.isEmpty()) {
                currentLine.method_10852(class_2561.method_43470(separator).method_10862(onlineStyle));
            }

            currentLine.method_10852(class_2561.method_43470(display).method_10862(away ? awayStyle : onlineStyle));
            currentWidth += addWidth;
        }

        // Adds the last, partly filled row, which the loop never adds itself.
        if (currentLine != null) {
            lines.add(currentLine);
        }

        return lines;
    }

    /**
     * Draws the live feed, then a translucent overlay over its on-screen bounds. The overlay uses
     * the size render just computed: width and height times the render scale, rounded and at least
     * 1, e.g. 140 at 0.75 gives 105.
     */
    @Override
    public void drawEditorPreview(class_332 context)
    {
        render(context);
        float scale = Math.max(0.1f, getRenderScale());
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        context.method_25294(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight, 0x40FFFFFF);
    }
}
