/*
 * Asks the backend for the latest PrideZo version for the running Minecraft version and, if the
 * installed mod is older, posts a chat notice with a clickable link and keeps the result. init
 * fires the request and handles the response asynchronously through subscribe. isOutdated makes
 * the comparison and getVersionCheckChatMessageTemplate builds the message. isModUpdated is set by
 * ModFileUpdater once an update is staged.
 */
package com.pridezo.utils.updater;

import com.google.gson.JsonElement;
import com.pridezo.PrideZoClient;
import com.pridezo.config.ModConfig;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.logger.ClientLogger;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

@Environment(EnvType.CLIENT)
public class VersionCheckService {

    /**
     * init sets this only when the remote version is newer than the installed one.
     */
    public static VersionModel versionModel;
    public static boolean isModUpdated = false;

    /**
     * Example: description "Version {} is out" with version 2.1 gives "Version 2.1 is out "
     * (version wrapped in formatting codes, plus a trailing space), followed by the styled "here"
     * component carrying the /wa update command.
     */
    private static class_2561 getVersionCheckChatMessageTemplate(VersionModel versionModel) {
        // A null description falls back to the default template, which also contains {}, so the
        // version is still inserted.
        String description = versionModel.getDescription() != null
                ? versionModel.getDescription()
                : "A new PrideZo version is available: {}";
        String text = description.replace("{}",
                "\u00a76" + versionModel.getVersion() + "\u00a7f") + " ";
        class_2561 link = class_2561.method_43470("here")
                .method_10862(class_2583.field_24360
                        .method_10977(class_124.field_1064)
                        .method_30938(true)
                        .method_10958(
                                new class_2558.class_10609("/wa update")
                        )
                );
        return class_2561.method_43470(text)
                .method_10852(link);
    }

    public static void init() {
        HttpClient httpClient = new HttpClient();
        // falls back to an empty version when the minecraft container is missing
        String mcVersion = FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("");
        String url = PrideZoClient.ENV.apiBaseUrl() + "/version?mcVersion=" + mcVersion;

        // The callback returns silently on a failed response or missing data, so the user sees
        // nothing when the check cannot complete.
        httpClient.exchange("GET", url, null).subscribe(response -> {
            if (!response.isSuccess()) return;
            JsonElement data = response.dataElement();
            if (data == null || data.isJsonNull()) return;

            VersionModel versionModel = new VersionModel(data.getAsJsonObject());

            Version localVersion = FabricLoader.getInstance().getModContainer("pridezo")
                    .map(mod -> mod.getMetadata().getVersion())
                    .orElse(null);

            // Example: local 1.2.0 against remote 1.3.0 compares below zero, so the notice is
            // shown when enabled; equal or newer local versions do nothing.
            if (isOutdated(localVersion, versionModel.getVersion())) {
                ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
                // The config switch only hides the chat message; versionModel is stored either
                // way.
                if (config.isUpdateInfoEnabled()) {
                    ClientLogger.sendClientMessage(getVersionCheckChatMessageTemplate(versionModel));
                }
                VersionCheckService.versionModel = versionModel;
            }
        });
    }

    private static boolean isOutdated(Version localVersion, String remoteVersion) {
        // A missing local mod container or remote version is treated as up to date.
        if (localVersion == null || remoteVersion == null) return false;

        try {
            return localVersion.compareTo(Version.parse(remoteVersion)) < 0;
        } catch (VersionParsingException e) {
            // When the remote string cannot be parsed, any difference from the local friendly
            // string counts as outdated, even if the remote is actually older.
            return !localVersion.getFriendlyString().equals(remoteVersion);
        }
    }
}
