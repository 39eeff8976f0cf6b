package com.dralatec.traceback.internal;

/**
 * Whether the app was shrunk with its class names renamed (ProGuard); then classes are named by
 * their literals, not looked up by name.
 */
final class ObfuscationCheck {
    private ObfuscationCheck() {
    }

    static boolean isObfuscated() {
        // The literal stays as written, while renaming changes the runtime simple name.
        return !"ObfuscationCheck".equals(ObfuscationCheck.class.getSimpleName());
    }
}
