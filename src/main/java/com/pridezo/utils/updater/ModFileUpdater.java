/*
 * Downloads a replacement PrideZo jar from an allowed https host and swaps it in for the installed
 * jar when the JVM shuts down. updateMod checks the URL on the caller's thread. A background task
 * then stages the download in the updates folder via downloadMod, locates the current jar with
 * findExistingMod, sets VersionCheckService.isModUpdated and registers a shutdown hook. That hook
 * runs replaceMod, which deletes the old jar and moves the staged file into mods. If deleting or
 * moving throws, replaceModWithStreams overwrites the old jar's contents in place instead.
 */
package com.pridezo.utils.updater;

import com.pridezo.utils.Logger;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class ModFileUpdater {

    // paths for mod files
    private static final Path MODS_FOLDER = FabricLoader.getInstance().getGameDir().resolve("mods");
    /**
     * Downloaded jars are staged here, under the game directory but outside the mods folder, and
     * are moved into mods only by replaceMod at shutdown.
     */
    private static final Path UPDATES_FOLDER = FabricLoader.getInstance().getGameDir().resolve("PrideZo/updates");

    // shared http client - instantiate once per class
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_2)
            .connectTimeout(Duration.ofSeconds(20))
            .build();

    // the only host mod jars may be downloaded from
    private static final Set<String> ALLOWED_DOWNLOAD_HOSTS = Set.of("cdn.modrinth.com");

    /**
     * Returns immediately; all file and network work runs on CompletableFuture's default async
     * executor, so results reach the user only through chat messages and logs.
     */
    public static void updateMod(String downloadUrl) {
        Logger.print(downloadUrl);

        // Checked synchronously, so a rejected URL produces the error message without starting any
        // background work.
        if (!isTrustedDownloadUrl(downloadUrl)) {
            ClientLogger.sendClientMessageWithColorCodes(
                    "Update blocked: the download link is not a trusted Modrinth CDN URL.", LogType.ERROR);
            Logger.print("Refused untrusted update URL: " + downloadUrl);
            return;
        }

        CompletableFuture.runAsync(() -> {
            try {
                // debug log to verify mod folder path
                Logger.sendLogMessage("Mods folder path: " + MODS_FOLDER);
                Logger.sendLogMessage("Updates folder path: " + UPDATES_FOLDER);

                // ensure the updates folder exists
                Files.createDirectories(UPDATES_FOLDER);

                // extract filename from url
                String newModFilename = extractFilenameFromUrl(downloadUrl);
                Path updatedModPath = UPDATES_FOLDER.resolve(newModFilename);

                Logger.sendLogMessage("New mod will be saved at: " + updatedModPath);

                // download the new mod file
                Path downloadedFile = downloadMod(downloadUrl, updatedModPath);
                // downloadMod returns null on a bad status, a rejected filename, or an I/O or
                // interrupt error; only in the last case has it not removed the file itself, which
                // this delete covers.
                if (downloadedFile == null) {
                    Files.deleteIfExists(updatedModPath); // cleanup failed download
                    return;
                }

                // find the existing mod file in the mods folder
                File existingModFile = findExistingMod();
                // Without an installed jar there is nothing for the shutdown hook to replace, so
                // the staged download is discarded and no hook is registered.
                if (existingModFile == null) {
                    ClientLogger.sendClientMessageWithColorCodes(
                            "No existing mod file found to replace.",
                            LogType.ERROR
                    );
                    Files.deleteIfExists(updatedModPath);
                    return;
                }

                Path existingModPath = existingModFile.toPath();
                // The new jar keeps its downloaded name rather than the old jar's, so the file
                // name in mods changes whenever the two names differ.
                Path newModPath = MODS_FOLDER.resolve(newModFilename);

                // mark the mod as updated
                VersionCheckService.isModUpdated = true;

                // register shutdown hook to replace the mod on exit
                Runtime.getRuntime().addShutdownHook(new Thread(() -> replaceMod(existingModPath, newModPath, downloadedFile)));

            } catch (Exception e) {
                // Catches anything thrown in the task, including a URL whose path has no file name
                // segment, so failures surface in chat instead of staying inside the future.
                ClientLogger.sendClientMessageWithColorCodes(
                        "Failed to update the mod, submit your log in the PrideZo discord server for diagnostics.",
                        LogType.ERROR
                );
                Logger.error("mod update failed", e);
            }
        });
    }

    // downloads are only trusted when they are an https url on an explicitly-allowed host
    private static boolean isTrustedDownloadUrl(String url) {
        if (url == null) return false;
        try {
            URI uri = URI.create(url);
            String host = uri.getHost();
            return "https".equalsIgnoreCase(uri.getScheme())
                    && host != null
                    && ALLOWED_DOWNLOAD_HOSTS.contains(host.toLowerCase());
        } catch (IllegalArgumentException e) {
            // URI.create throws IllegalArgumentException on malformed syntax, which counts as
            // rejection here.
            return false;
        }
    }

    private static String extractFilenameFromUrl(String url) {
        return Path.of(URI.create(url).getPath()).getFileName().toString();
    }

    /**
     * Returns destination on success and null on any failure, after telling the user in chat; the
     * per-request HTTP_1_1 setting overrides the client's HTTP_2 default.
     */
    private static Path downloadMod(String downloadUrl, Path destination) {
        try {
            ClientLogger.sendClientMessageWithColorCodes("Starting mod update...", LogType.INFO);

            // build the request
            HttpRequest request = HttpRequest.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .uri(URI.create(downloadUrl))
                    .GET()
                    .build();

            // write the file directly to the destination
            HttpResponse<Path> response = CLIENT.send(
                    request,
                    HttpResponse.BodyHandlers.ofFile(destination)
            );

            // check if the download was successful
            int statusCode = response.statusCode();
            // ofFile writes the response body to destination before the status is checked, so a
            // non-200 response leaves an error body on disk that must be removed.
            if (statusCode != 200) {
                ClientLogger.sendClientMessageWithColorCodes(
                        "Failed to download mod. HTTP error code: " + statusCode,
                        LogType.ERROR
                );
                Logger.print("Failed to download mod. HTTP status code: " + statusCode);
                Files.deleteIfExists(destination); // cleanup failed file
                return null;
            }

            // verify the downloaded file
            String filename = destination.getFileName().toString().toLowerCase();
            // The name comes from the URL path, not the file contents; example:
            // .../PrideZo-2.0.JAR passes after lowercasing, while .../pridezo-2.0.zip is deleted.
            if (!filename.contains("pridezo") || !filename.endsWith(".jar")) {
                ClientLogger.sendClientMessageWithColorCodes(
                        "Downloaded file is not a valid PrideZo mod.",
                        LogType.ERROR
                );
                Files.deleteIfExists(destination);
                return null;
            }

            ClientLogger.sendClientMessageWithColorCodes(
                    "Download complete. The update will be applied once you close the game.",
                    LogType.SUCCESS
            );

            return destination;
        } catch (IOException | InterruptedException e) {
            // An exception here may leave a partly written file; updateMod deletes it when it sees
            // null.
            ClientLogger.sendClientMessageWithColorCodes(
                    "Error downloading mod, submit your log in the PrideZo discord server for diagnostics.",
                    LogType.ERROR
            );
            Logger.error("mod download failed", e);
            return null;
        }
    }

    /**
     * listFiles returns null when the mods folder is missing or unreadable, which is handled as no
     * match; if several jars match, whichever listFiles returns first is chosen, and that order is
     * not defined.
     */
    private static File findExistingMod() {
        File[] existingModFiles = MODS_FOLDER.toFile().listFiles((dir, name) ->
                name.toLowerCase().endsWith(".jar") && name.toLowerCase().contains("pridezo")
        );
        return (existingModFiles != null && existingModFiles.length > 0) ? existingModFiles[0] : null;
    }

    /**
     * Runs on the shutdown hook thread and reports only through Logger; REPLACE_EXISTING lets the
     * move succeed even if a file with the new name is already in mods.
     */
    private static void replaceMod(Path existingMod, Path newModPath, Path updatedModFile) {
        try {
            Logger.print("Shutdown hook triggered. Attempting to replace mod...");

            // ensure the existing mod file exists before deleting
            if (Files.exists(existingMod)) {
                Logger.print("Existing mod found: " + existingMod);
                Files.delete(existingMod);
                Logger.print("Deleted existing mod.");
            } else {
                Logger.print("No existing mod found at: " + existingMod);
            }

            // ensure the updated mod file exists before moving
            if (Files.exists(updatedModFile)) {
                Files.move(updatedModFile, newModPath, StandardCopyOption.REPLACE_EXISTING);
                Logger.print("New mod successfully moved to: " + newModPath);
            } else {
                Logger.warn("updated mod file does not exist at " + updatedModFile);
            }
        } catch (IOException e) {
            // fallback if deletion or move fails
            Logger.warn("primary mod replace failed, falling back to stream transfer", e);
            // The fallback writes the new bytes under the old jar's path and name; its CREATE
            // option also covers the case where the delete succeeded but the move threw.
            replaceModWithStreams(existingMod, updatedModFile);
        }
    }

    private static void replaceModWithStreams(Path existingMod, Path updatedModFile) {
        try (InputStream inputStream = Files.newInputStream(updatedModFile);
             OutputStream outputStream = Files.newOutputStream(existingMod, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {

            // stream the contents of the downloaded file into the locked mod file
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks; read returns -1 only at end of stream, and write uses
            // bytesRead so a short final chunk is not padded.
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // The staged copy is deleted only after the full copy succeeds, so a failure mid-copy
            // leaves it in updates.
            Logger.print("Successfully replaced the contents of the locked mod file.");

            // delete the downloaded file
            Files.delete(updatedModFile);
        } catch (IOException e) {
            Logger.error("mod replace via streams failed", e);
        }
    }
}
