package com.dralatec.traceback.internal;

/**
 * Whether the app was shrunk with its class names renamed (ProGuard); then classes are named by
 * their literals, not looked up by name.
 */
final class Prode {
    private Prode() {
    }

    static boolean isProde() {
        return !"Prode".equals(Prode.class.getSimpleName());
    }
}
