package com.dralatec.traceback;

/**
 * Told when a newer value arrives for a name asked for earlier.
 */
public interface OnValueReceivedListener {
    /**
     * name is the key asked for; value replaces the one returned earlier.
     */
    void onValueReceived(String name, String value);
}
