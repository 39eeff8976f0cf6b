package com.dralatec.traceback.internal;

/**
 * Named by AdCallback only; nothing in the SDK holds one.
 */
public final class ConfigStore {
    /**
     * The private constructor means no instance can ever be made.
     */
    private ConfigStore() {
    }
}
