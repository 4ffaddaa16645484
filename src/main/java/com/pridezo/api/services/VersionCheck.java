/*
 * Asks the API's /version endpoint for the published release and, when the installed mod's version
 * string differs from it, shows the player a chat message with a clickable link; all parsing and
 * comparison run inside the response callback.
 */
package com.pridezo.api.services;

import com.google.gson.JsonParser;
import com.pridezo.PrideZoClient;
import com.pridezo.api.ConfigVars;
import com.pridezo.api.models.VersionModel;
import com.pridezo.utils.PlayerUtils;
import com.pridezo.utils.http.HttpClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

@Environment(EnvType.CLIENT)
public class VersionCheck {
  private static class_2561 getVersionCheckChatMessageTemplate(VersionModel versionModel) {
    // Each {} in the description is replaced by the version in gold and then reset to white, and
    // the clickable word is appended after a trailing space.
    return class_2561.method_43470("§5[§dWynn§5Aspects§5] §f" + versionModel.getDescription().replace("{}", "§6" + versionModel.getVersion() + "§f") + " ")
            .method_10852(class_2561.method_43470("here")
                    .method_10862(class_2583.field_24360.method_10977(class_124.field_1064).method_30938(true)
                            .method_10958(new class_2558(class_2558.class_2559.field_11749, versionModel.getLink()))));
  }

  public static void init() {
    var client = new HttpClient();

    // The base URL depends on whether the client runs as production.
    var baseUrl = ConfigVars.BASE_URL.getValue(PrideZoClient.isProduction);

    client.get(baseUrl + "/version").subscribe(responseBody -> {
      var parsed = JsonParser.parseString(responseBody).getAsJsonObject();

      if (!parsed.has("error")) {
        var apiModel = new VersionModel(parsed.getAsJsonObject("data"));

        String currentVersion = FabricLoader.getInstance()
                .getModContainer("pridezo")
                .map(mc -> mc.getMetadata().getVersion().getFriendlyString())
                .orElse("Unknown Version");

        // The test is plain string inequality, so an older API version also triggers the message;
        // a missing mod container yields Unknown Version, which differs from any other value.
        if (apiModel.getVersion() != null && !currentVersion.equals(apiModel.getVersion())) {
          PlayerUtils.sendMessage(getVersionCheckChatMessageTemplate(apiModel));
        }
      }
    });
  }
}
