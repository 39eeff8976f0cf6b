package com.dralatec.traceback.internal;

/**
 * Names of the SDK's own local events.
 */
public final class EventNames {
    /**
     * Each name starts with the class name, which keeps it distinct from other actions.
     */
    public static String frameRequest = EventNames.class.getName() + ".frameRequest";
    public static String postPrefix = EventNames.class.getName() + ".post";

    private EventNames() {
    }
}
