package com.pridezo;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint that only logs. All client setup happens in PrideZoClient.
 */
public class PrideZo implements ModInitializer {
    public static final String MOD_ID = "pridezo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing PrideZo...");
    }
}
