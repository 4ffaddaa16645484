/*
 * Checks CloseClassifier.classify: with a true second argument the result is LOCAL_INTENTIONAL
 * whatever the code. Otherwise 1001 and 4401 get their own categories, and each other code tried,
 * including 1000 and 4400, is ABNORMAL.
 */
package com.pridezo.features.ping.network;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CloseClassifierTest {
    @Test
    void aLocalCloseWinsOverAnyCodeThen1001And4401AreNamedAndTheRestAbnormal() {
        assertEquals(CloseCategory.LOCAL_INTENTIONAL, CloseClassifier.classify(4401, true));
        assertEquals(CloseCategory.LOCAL_INTENTIONAL, CloseClassifier.classify(1006, true));
        assertEquals(CloseCategory.GOING_AWAY, CloseClassifier.classify(1001, false));
        assertEquals(CloseCategory.AUTH_EXPIRED, CloseClassifier.classify(4401, false));
        for (int code : new int[] {1000, 1006, 1011, 4000, 4400}) {
            assertEquals(CloseCategory.ABNORMAL, CloseClassifier.classify(code, false), "code " + code);
        }
    }
}
