/*
 * Unchecked exception that GUIScanner.setScanFinished throws to end a scan chain early, completing
 * that step's future exceptionally.
 */
package com.pridezo.utils.scanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ScanFinished extends RuntimeException {
    public ScanFinished(String message) {
        super(message);
    }
}
