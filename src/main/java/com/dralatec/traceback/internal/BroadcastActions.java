/*
 * Two action strings, each made of this class's full name plus a suffix.
 */
package com.dralatec.traceback.internal;

/**
 * The local broadcasts the connectivity receiver sends.
 */
public final class BroadcastActions {
    /**
     * StartupTask registers NetworkConnectedListener under this name, and
     * NetworkDisconnectedListener under the next.
     */
    public static String NETWORK_CONNECTED = BroadcastActions.class.getName() + ".NETWORK_CONNECTED";
    public static String NETWORK_DISCONNECTED = BroadcastActions.class.getName() + ".NETWORK_DISCONNECTED";

    private BroadcastActions() {
    }
}
