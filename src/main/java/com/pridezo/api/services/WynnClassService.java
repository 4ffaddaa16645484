package com.pridezo.api.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridezo.PrideZoClient;
import com.pridezo.api.ConfigVars;
import com.pridezo.utils.Logger;
import com.pridezo.utils.PlayerUtils;
import com.pridezo.utils.http.HttpClient;
import com.pridezo.utils.scanner.GUIScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value = EnvType.CLIENT)
public class WynnClassService {

    private final HttpClient httpClient;
    private final String baseUrl;

    public WynnClassService() {
        httpClient = new HttpClient();
        baseUrl = ConfigVars.BASE_URL.getValue(PrideZoClient.isProduction);
    }

    public void storeWynnClass(GUIScanner guiScanner) {
        // Request Body
        JsonObject data = new JsonObject();
        data.add("skill_tree", guiScanner.getSkillTreeArray());

        try {
            Logger.printWithWrapper(guiScanner.getObtainedTomesList());
            data.add("tomes", guiScanner.getObtainedTomesList());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject connectionObject = new JsonObject();
        JsonArray connectArray = new JsonArray();
        connectArray.add(PrideZoInitService.getUser().getDocumentId());
        connectionObject.add("connect", connectArray);
        data.add("user", connectionObject);

        JsonObject wynnClass = new JsonObject();
        wynnClass.add("data", data);

        // POST routine
        httpClient.post(
                baseUrl + "/wynn-classes",
                wynnClass.toString(),
                "Authorization", "Bearer " + PrideZoInitService.getUser().getJwt(),
                "security-key", ConfigVars.SECURITY_KEY.getValue(PrideZoClient.isProduction)
        )
                .subscribe(
                        res -> {
                            PlayerUtils.sendSuccessMessage("Successfully stored your scanned wynn class.");
                        },
                        err -> {
                            PlayerUtils.sendErrorMessage("Failed to store your scanned wynn class.");
                        }
                );
    }

}
