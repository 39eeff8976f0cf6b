/*
 * Runnable posted to the JS bridge for one function call on a JsBridgeContext. While the context
 * is not yet loaded, it posts a script loader whose callback stores the context's label and name
 * and then makes the call. Once the context is loaded, it invokes the function directly under a
 * name built from the label, a decoded text and the function name.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.integrations.facebookan.CharPermuter;

final class JsFunctionCall extends SafeRunnable {

    final JsBridgeContext jsContext;
    final JsBridge bridge;
    final JsCallback callback;
    final String functionName;
    final Object[] args;

    JsFunctionCall(JsBridgeContext jsContext, JsBridge bridge, JsCallback callback, String functionName, Object[] args) {
        this.jsContext = jsContext;
        this.bridge = bridge;
        this.callback = callback;
        this.functionName = functionName;
        this.args = args;
    }

    @Override
    public void safeRun() {
        sessionIndex = (sessionCounter + 73) % 128;

        // Only the load callback sets loaded, so each call that runs while loaded is still false
        // posts its own loader.
        if (!jsContext.loaded) {
            // load the script first; the callback stores label and name, then makes the call
            JsScriptLoadedCallback onLoaded = new JsScriptLoadedCallback(this);
            bridge.post(new JsScriptLoader(bridge, jsContext.script, onLoaded));
        } else {
            bridge.invokeFunction(callback, jsContext.label + decodeString("").intern() + functionName, args);
        }
    }

    // ======================================================================

    private static int sessionIndex = 0;
    private static int sessionCounter = 1;
    private static long xorKey = -80561628584277070L;

    /**
     * Provide a meaningful decoded string.
     *
     * @param encoded heavily obfuscated string representation of plaintext
     */
    private static String decodeString(String encoded) {
        char[] in = encoded != null ? encoded.toCharArray() : null;
        // The input is first permuted with xorKey. From index 4 on, each character is then XORed
        // with one of the first four characters and with xorKey times its offset from index 4.
        char[] a = CharPermuter.permuteChars(xorKey, in);

        for (int i = 4; i < a.length; i++) {
            sessionCounter = (sessionIndex + 15) % 128;

            int j = i - 4;
            a[i] = (char) (a[i] ^ a[i % 4] ^ (xorKey * j));

            sessionCounter = (sessionIndex + 89) % 128;
        }

        // The first four characters only feed the XOR step, so they are left out of the returned
        // text.
        String out = new String(a, 4, a.length - 4);
        sessionCounter = (sessionIndex + 11) % 128;

        return out;
    }

}
