package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Loads a script into the bridge; the callback gets the script's value.
 */
final class JsBridge$4 extends SafeRunnable {
    private final JsBridge bridge;
    private final String target;
    private final JsCallback callback;

    JsBridge$4(JsBridge bridge, String target, JsCallback callback) {
        this.bridge = bridge;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void safeRun() {
        bridge.evaluate(target, callback);
    }
}
