/*
 * Wraps the mod's shared logger. print, printWithWrapper and sendLogMessage do nothing unless
 * PrideZoClient.ENV reports verbose mode, while the debug, warn and error overloads always forward
 * to PrideZo.LOGGER.
 */
package com.pridezo.utils;

import com.pridezo.PrideZo;
import com.pridezo.PrideZoClient;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Logger {
    public static <T> void print(T t) {
        if (PrideZoClient.ENV.isVerbose()) {
            // The "{}" placeholder lets any object be logged through its toString.
            PrideZo.LOGGER.info("{}", t);
        }
    }

    public static <T> void printWithWrapper(T t) {
        if (PrideZoClient.ENV.isVerbose()) {
            // Each inner print checks verbose again; the outer check just skips all three calls at
            // once.
            print("============================================");
            print(t);
            print("============================================");
        }
    }

    public static <T> void sendLogMessage(T t) {
        if (PrideZoClient.ENV.isVerbose()) {
            // The cast means callers must pass a String; any other type throws ClassCastException.
            ClientLogger.sendClientMessageWithColorCodes((String) t, LogType.INFO);
        }
    }

    public static void debug(String message) {
        PrideZo.LOGGER.debug(message);
    }

    public static void debug(String message, Throwable t) {
        PrideZo.LOGGER.debug(message, t);
    }

    public static void warn(String message) {
        PrideZo.LOGGER.warn(message);
    }

    public static void warn(String message, Throwable t) {
        PrideZo.LOGGER.warn(message, t);
    }

    public static void error(String message) {
        PrideZo.LOGGER.error(message);
    }

    public static void error(String message, Throwable t) {
        PrideZo.LOGGER.error(message, t);
    }
}
