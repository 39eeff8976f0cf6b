/*
 * Receives the user id that getGAIDWithFallbackAsync finds.
 */
package com.dralatec.traceback;

public interface UidReadyCallback {
    void onUidReady(String uid);
}
