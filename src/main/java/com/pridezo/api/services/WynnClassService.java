/*
 * Sends a scanned class to the backend. storeWynnClass reads the skill tree and tomes already
 * collected on a GUIScanner and adds the current user's document id under data. It then POSTs the
 * JSON to baseUrl + /wynn-classes with the user's JWT as a bearer token. The result arrives
 * asynchronously and is only reported as a chat message, so the caller gets nothing back.
 */
package com.pridezo.api.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.utils.Logger;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;
import com.pridezo.utils.scanner.GUIScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value = EnvType.CLIENT)
public class WynnClassService {

    private final HttpClient httpClient;
    private final String baseUrl;

    public WynnClassService() {
        httpClient = new HttpClient();
        // The base URL is read once, when the service is built, from PrideZoClient.ENV.
        baseUrl = PrideZoClient.ENV.apiBaseUrl();
    }

    public void storeWynnClass(GUIScanner guiScanner) {
        // Request Body
        JsonObject data = new JsonObject();
        data.add("skill_tree", guiScanner.getSkillTreeArray());

        // If reading or logging the tomes throws an Exception, the trace is printed and the
        // request is still sent with only skill_tree and user, so a tomes failure does not block
        // storing the skill tree.
        try {
            Logger.printWithWrapper(guiScanner.getObtainedTomesList());
            data.add("tomes", guiScanner.getObtainedTomesList());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Final body shape: {"data": {"skill_tree": [...], "tomes": [...], "user": {"connect":
        // [documentId]}}}, with the data wrapper added just below.
        JsonObject connectionObject = new JsonObject();
        JsonArray connectArray = new JsonArray();
        connectArray.add(PrideZoInitService.getUser().getDocumentId());
        connectionObject.add("connect", connectArray);
        data.add("user", connectionObject);

        JsonObject wynnClass = new JsonObject();
        wynnClass.add("data", data);

        // POST routine
        httpClient.exchange(
                "POST",
                baseUrl + "/wynn-classes",
                wynnClass.toString(),
                "Authorization", "Bearer " + PrideZoInitService.getUser().getJwt()
        )
                .subscribe(
                        res -> {
                            // exchange completes on every status, so a failed status is told apart here
                            if (res.isSuccess()) {
                                ClientLogger.sendClientMessageWithColorCodes("Successfully stored your scanned wynn class.", LogType.SUCCESS);
                            } else {
                                ClientLogger.sendClientMessageWithColorCodes("Failed to store your scanned wynn class.", LogType.ERROR);
                            }
                        },
                        err -> {
                            // A failure reaching this error callback gets the same message as a
                            // non-success status, so the player cannot tell the two apart.
                            ClientLogger.sendClientMessageWithColorCodes("Failed to store your scanned wynn class.", LogType.ERROR);
                        }
                );
    }

}
