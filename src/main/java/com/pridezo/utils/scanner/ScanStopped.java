/*
 * Unchecked exception that both GUIScanner setters throw instead once toBeStopped is set, as
 * renewInstances does after the screen closes.
 */
package com.pridezo.utils.scanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ScanStopped extends RuntimeException {
    public ScanStopped(String message) {
        super(message);
    }
}
