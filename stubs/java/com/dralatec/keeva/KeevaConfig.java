// Stand-in for com.dralatec.keeva.KeevaConfig (the maker's Keeva key-value store library), a small
// working replacement.
package com.dralatec.keeva;

public final class KeevaConfig {
    /** Set to log what the store does. */
    public static boolean logDebug;

    private KeevaConfig() {
    }
}
