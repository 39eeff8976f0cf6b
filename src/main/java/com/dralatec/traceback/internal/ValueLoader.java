package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Gives the value held for a name now; the listener gets newer ones as they arrive.
 */
public interface ValueLoader {
    /**
     * The return is the value held now; later values come only through the listener.
     */
    String loadValue(String name, String scope, OnValueReceivedListener listener);
}
