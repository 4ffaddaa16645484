package com.pridezo.api.services;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Authentication state of the client session. */
@Environment(EnvType.CLIENT)
public enum AuthState {
    /** No linked session. */
    UNLINKED,
    /** A stored token is being validated. */
    VALIDATING,
    /** Token accepted; a session is live. */
    AUTHENTICATED
}
