/*
 * Unchecked exception that GUIScanner.setScanInterrupted throws when a slot check fails, unless
 * toBeStopped makes it throw ScanStopped.
 */
package com.pridezo.utils.scanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ScanInterrupted extends RuntimeException {
    public ScanInterrupted(String message) {
        super(message);
    }
}
