package com.dralatec.traceback;

/**
 * A script whose functions can be called; the result comes back through the callback.
 */
public interface JsContext {
    /**
     * args go to the named function; the result comes back only through callback.
     */
    void callFunction(JsCallback callback, String functionName, Object... args);
}
