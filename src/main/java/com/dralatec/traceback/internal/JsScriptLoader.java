package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Loads a script into the bridge; the callback gets the script's value.
 */
final class JsScriptLoader extends SafeRunnable {
    private final JsBridge bridge;
    private final String script;
    private final JsCallback callback;

    JsScriptLoader(JsBridge bridge, String script, JsCallback callback) {
        this.bridge = bridge;
        this.script = script;
        this.callback = callback;
    }

    @Override
    public void safeRun() {
        // The callback gets the script's value; JsScriptLoadedCallback expects it to be a JSON
        // object.
        bridge.evaluate(script, callback);
    }
}
