/*
 * Holds the mod's persisted client settings as fields grouped into categories for the AutoConfig
 * screen, with getters that return them as stored. Fields marked Gui.Excluded are hidden from the
 * screen and are changed by setters. These are the aspect pool toggles, ignored members, both
 * feeds' positions, scales, anchors and margins, and the HUD position version. Each setter assigns
 * its fields and then saves through the AutoConfig holder. On each load, validatePostLoad copies
 * the item size values into PrideZoClient and the ping settings into ConfigCache, so other code
 * can read them statically.
 */
package com.pridezo.config;

import com.pridezo.PrideZoClient;
import com.pridezo.features.ping.models.PingAuth;
import com.pridezo.features.ping.models.PingType;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * AutoConfig reads and writes this class under the name "pridezo". Field initializers are the
 * values used when the saved file lacks an entry.
 */
@Config(name = "pridezo")
@Environment(EnvType.CLIENT)
public class ModConfig implements ConfigData {

    /**
     * These getters just return the public fields. Assigning a public field directly changes the
     * value in memory but does not save it.
     */
    public boolean isLoginInfoEnabled() {
        return loginInfoEnabled;
    }

    public boolean isReconnectInfoEnabled() {
        return reconnectInfoEnabled;
    }

    public boolean isUpdateInfoEnabled() {
        return updateInfoEnabled;
    }

    public boolean isSuppressErrorMessages() {
        return suppressErrorMessages;
    }

    @ConfigEntry.Category("Authentication")
    public boolean loginInfoEnabled = true;

    @ConfigEntry.Category("Authentication")
    public boolean reconnectInfoEnabled = true;

    @ConfigEntry.Category("Authentication")
    public boolean updateInfoEnabled = true;

    /**
     * Defaults to false, so error messages are shown unless the player turns this option on.
     */
    @ConfigEntry.Category("Notifications")
    public boolean suppressErrorMessages = false;

    /**
     * The Raid announcement and scan toggles all default to true. They are read only through their
     * is...Enabled getters and are not copied into any static cache.
     */
    @ConfigEntry.Category("Raid")
    public boolean enableMythicTomeAnnouncement = true;

    @ConfigEntry.Category("Raid")
    public boolean enableMythicAspectAnnouncement = true;

    @ConfigEntry.Category("Raid")
    public boolean enableDryStreakAnnouncementIfNoMythic = true;

    @ConfigEntry.Category("Raid")
    public boolean enableMaxedMythicAnnouncement = true;

    @ConfigEntry.Category("Raid")
    public boolean enableRaidChestMythicAspectScan = true;

    // ---- Aspect Pool HUD toggles ----
    // Excluded from the GUI; changed and persisted via setAspectPoolToggles.
    @ConfigEntry.Category("Raid")
    @ConfigEntry.Gui.Excluded
    boolean aspectPoolDetailMode = false;

    @ConfigEntry.Category("Raid")
    @ConfigEntry.Gui.Excluded
    boolean aspectPoolShowMissing = false;

    @ConfigEntry.Category("Raid")
    @ConfigEntry.Gui.Excluded
    boolean aspectPoolFocusMode = false;

    /**
     * All three toggles start false, so a fresh config has every aspect pool mode off.
     */
    public boolean isAspectPoolDetailMode() { return aspectPoolDetailMode; }
    public boolean isAspectPoolShowMissing() { return aspectPoolShowMissing; }
    public boolean isAspectPoolFocusMode() { return aspectPoolFocusMode; }

    /** Sets the toggles and persists them. */
    public void setAspectPoolToggles(boolean detail, boolean missing, boolean focus) {
        // All three fields are assigned before a single save(), so one write covers them. save()
        // writes the holder's own config instance, so the changes persist only when this object is
        // that instance.
        this.aspectPoolDetailMode = detail;
        this.aspectPoolShowMissing = missing;
        this.aspectPoolFocusMode = focus;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    public boolean isMythicTomeAnnouncementEnabled() {
        return enableMythicTomeAnnouncement;
    }

    public boolean isMythicAspectAnnouncementEnabled() {
        return enableMythicAspectAnnouncement;
    }

    public boolean isRaidChestMythicAspectScanEnabled() {
        return enableRaidChestMythicAspectScan;
    }

    public boolean isDryStreakAnnouncementIfNoMythicEnabled() {
        return enableDryStreakAnnouncementIfNoMythic;
    }

    public boolean isMaxedMythicAnnouncementEnabled() {
        return enableMaxedMythicAnnouncement;
    }

    @ConfigEntry.Category("Outer Void")
    public boolean enableItemSizeAmplifier = false;
    /**
     * The ratio is bounded to 1..20 and starts at 1. validatePostLoad copies it into
     * PrideZoClient.itemSizeAmp as stored.
     */
    @ConfigEntry.Category("Outer Void")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 20)
    int itemSizeAmplificationRatio = 1;

    /**
     * Boxes the primitive field into a Boolean, so the result is never null.
     */
    public Boolean isItemSizeAmplifierEnabled() {
        return enableItemSizeAmplifier;
    }

    public int getItemSizeAmplificationRatio() {
        return itemSizeAmplificationRatio;
    }

    // Ping system
    @ConfigEntry.Category("Ping System")
    boolean pingSystemEnabled = true;

    public boolean isPingSystemEnabled() {
        return pingSystemEnabled;
    }


    /**
     * Defaults to SELF. The BUTTON display option shows it as a button in the config screen.
     */
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public PingAuth pingAuthMode = PingAuth.SELF;

    public PingAuth getPingAuthMode() {
        return pingAuthMode;
    }

    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public PingType defaultWheelPing = PingType.HERE;

    public PingType getDefaultWheelPing() {
        return defaultWheelPing;
    }


    // Hold delay before the ping wheel opens.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 20)
    int pingWheelHoldDelay = 4;

    public int getPingWheelHoldDelay() {
        return pingWheelHoldDelay;
    }


    // Size of ping markers (1 to 10).
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 10)
    int pingMarkerSize = 3;

    public int getPingMarkerSize() {
        return pingMarkerSize;
    }


    /**
     * Bounded to 3..500 with a default of 10. validatePostLoad copies it into
     * ConfigCache.pingDuration and applies no clamp of its own.
     */
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.BoundedDiscrete(min = 3, max = 500)
    int pingDuration = 10;

    public int getPingDuration() { return pingDuration; }

    // Maximum simultaneous active pings.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.BoundedDiscrete(min = 4, max = 100)
    int maxActivePings = 10;

    /**
     * Bounded to 4..100 with a default of 10; it is copied unchanged into
     * ConfigCache.maxActivePings.
     */
    public int getMaxActivePings() { return maxActivePings; }

    // Maximum ping distance.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.BoundedDiscrete(min = 100, max = 99999)
    int pingMaxDistance = 99999;

    /**
     * This value is not copied into ConfigCache, so callers must use this getter on the live
     * instance. The default of 99999 is also the slider maximum.
     */
    public int getPingMaxDistance() { return pingMaxDistance; }


    @ConfigEntry.Category("Ping System")
    boolean pingSoundEnabled = true;

    public boolean isPingSoundEnabled() {
        return pingSoundEnabled;
    }


    @ConfigEntry.Category("Ping System")
    boolean pingFeedEnabled = true;

    /**
     * Returns a Boolean to match ConfigCache.pingFeedEnabled, which is a Boolean field. Boxing a
     * primitive never yields null.
     */
    public Boolean isPingFeedEnabled() {
        return pingFeedEnabled;
    }


    @ConfigEntry.Category("Ping System")
    boolean pingPartyFeedEnabled = true;

    /**
     * The boxed result is unboxed again when validatePostLoad stores it into the primitive
     * ConfigCache.pingPartyFeedEnabled.
     */
    public Boolean isPingPartyFeedEnabled() {
        return pingPartyFeedEnabled;
    }


    @ConfigEntry.Category("Ping System")
    boolean offScreenPingEnabled = true;

    public Boolean isOffScreenPingEnabled() {
        return offScreenPingEnabled;
    }


    // Member exclusion list.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    String ignoredMembers = "";

    /**
     * Starts as an empty string rather than null. The setter below stores any string as given,
     * with no format check, and saves at once.
     */
    public String getIgnoredMembers() {
        return ignoredMembers;
    }

    public void setIgnoredMembers(String value) {
        this.ignoredMembers = value;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    // Feed HUD position.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    float pingFeedX = -1;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    float pingFeedY = -1;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    float pingScale = 1.0f;
    // HUD anchor + margin — which screen corner the widget is pinned to, and how
    // many pixels it sits in from each of that corner's two edges.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int pingFeedAnchorX = 0;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int pingFeedAnchorY = 0;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int pingFeedMarginX = -1;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int pingFeedMarginY = -1;

    /**
     * Until setFeedPosition or setPingFeedAnchors runs, these return -1 for the coordinates and
     * margins, 0 for the anchors and 1.0 for the scale.
     */
    public float getPingFeedX() { return pingFeedX; }
    public float getPingFeedY() { return pingFeedY; }
    public float getPingScale() { return pingScale; }
    public int getPingFeedAnchorX() { return pingFeedAnchorX; }
    public int getPingFeedAnchorY() { return pingFeedAnchorY; }
    public int getPingFeedMarginX() { return pingFeedMarginX; }
    public int getPingFeedMarginY() { return pingFeedMarginY; }

    /** Persists the feed position and scale. */
    public void setFeedPosition(float x, float y, float scale) {
        // Position and scale are saved together in one write. Anchors and margins go through
        // setPingFeedAnchors, so each setter leaves the other group unchanged.
        this.pingFeedX = x;
        this.pingFeedY = y;
        this.pingScale = scale;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    /** Persists the feed anchor and margin. */
    public void setPingFeedAnchors(int anchorX, int anchorY, int marginX, int marginY) {
        // For example, setPingFeedAnchors(1, 0, 12, 8) stores anchor (1, 0) and margins 12 and 8,
        // then saves once. No range check is made here.
        this.pingFeedAnchorX = anchorX;
        this.pingFeedAnchorY = anchorY;
        this.pingFeedMarginX = marginX;
        this.pingFeedMarginY = marginY;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    // Separate party feed HUD position.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    float partyFeedX = -1;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    float partyFeedY = -1;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    float partyScale = 1.0f;
    // HUD anchor + margin for the party feed (see pingFeedAnchorX for semantics).
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int partyFeedAnchorX = 0;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int partyFeedAnchorY = 0;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int partyFeedMarginX = -1;
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int partyFeedMarginY = -1;

    // Version of the HUD anchor/margin coordinate format. Hidden from the GUI.
    @ConfigEntry.Category("Ping System")
    @ConfigEntry.Gui.Excluded
    int hudPositionVersion = 1;

    /**
     * The party feed keeps its own copy of every position field with the same defaults, so moving
     * one feed never changes the other.
     */
    public float getPartyFeedX() { return partyFeedX; }
    public float getPartyFeedY() { return partyFeedY; }
    public float getPartyScale() { return partyScale; }
    public int getPartyFeedAnchorX() { return partyFeedAnchorX; }
    public int getPartyFeedAnchorY() { return partyFeedAnchorY; }
    public int getPartyFeedMarginX() { return partyFeedMarginX; }
    public int getPartyFeedMarginY() { return partyFeedMarginY; }

    /**
     * Works like setFeedPosition but writes only the party fields. The main ping feed values stay
     * untouched.
     */
    public void setPartyFeedPosition(float x, float y, float scale) {
        this.partyFeedX = x;
        this.partyFeedY = y;
        this.partyScale = scale;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    /**
     * Works like setPingFeedAnchors but for the party feed; the four values are stored as given
     * and then saved once.
     */
    public void setPartyFeedAnchors(int anchorX, int anchorY, int marginX, int marginY) {
        this.partyFeedAnchorX = anchorX;
        this.partyFeedAnchorY = anchorY;
        this.partyFeedMarginX = marginX;
        this.partyFeedMarginY = marginY;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    public int getHudPositionVersion() { return hudPositionVersion; }

    /**
     * Stores any int and saves at once. A file without this entry reads as the default of 1.
     */
    public void setHudPositionVersion(int version) {
        this.hudPositionVersion = version;
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }

    /**
     * Starts false, so this stays off until the player enables it.
     */
    @ConfigEntry.Category("Crowd Sourcing")
    public boolean enableGambitDataCollection = false;


    /**
     * Returns the boxed primitive, which is never null.
     */
    public Boolean isGambitDataCollectionEnabled() {
        return enableGambitDataCollection;
    }

    /**
     * AutoConfig calls this after each load, so the static copies in ConfigCache and
     * PrideZoClient are refreshed from the file every time. None of the setters above call it,
     * and none of the fields they change are cached.
     */
    public void validatePostLoad() {
        // The item size values go to PrideZoClient, not ConfigCache. Their order relative to
        // the ping copies does not matter, since each assignment is independent.
        PrideZoClient.itemSizeAmp = getItemSizeAmplificationRatio();
        // Gets the boxed result of isItemSizeAmplifierEnabled, which is never null.
        PrideZoClient.itemSizeAmpEnabled = isItemSizeAmplifierEnabled();
        // Cache ping-related settings in static fields for fast access.
        ConfigCache.pingWheelHoldDelay  = getPingWheelHoldDelay();
        // With all default values, this block leaves ConfigCache with pingWheelHoldDelay 4,
        // defaultWheelPing HERE, pingMarkerSize 3, pingAuthMode SELF, maxActivePings 10,
        // pingDuration 10, and every boolean flag true.
        ConfigCache.defaultWheelPing    = getDefaultWheelPing();
        // pingFeedEnabled stays boxed in ConfigCache. pingPartyFeedEnabled and
        // offScreenPingEnabled are unboxed into primitive boolean fields further down.
        ConfigCache.pingFeedEnabled     = isPingFeedEnabled();
        ConfigCache.pingMarkerSize      = getPingMarkerSize();
        ConfigCache.pingSoundEnabled    = isPingSoundEnabled();
        ConfigCache.pingSystemEnabled   = isPingSystemEnabled();
        ConfigCache.pingAuthMode        = getPingAuthMode();
        ConfigCache.pingPartyFeedEnabled = isPingPartyFeedEnabled();
        ConfigCache.offScreenPingEnabled = isOffScreenPingEnabled();
        ConfigCache.maxActivePings      = getMaxActivePings();
        // After this line, every ConfigCache field has been set. pingMaxDistance, ignoredMembers
        // and the HUD fields are not copied, so they are available only through the getters.
        ConfigCache.pingDuration        = getPingDuration();
    }
}
