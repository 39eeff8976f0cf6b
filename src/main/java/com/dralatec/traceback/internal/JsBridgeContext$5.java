package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.integrations.facebookan.CharPermuter;

final class JsBridgeContext$5 extends SafeRunnable {

    final JsBridgeContext owner;
    final JsBridge loader;
    final JsCallback callback;
    final String name;
    final Object[] args;

    JsBridgeContext$5(JsBridgeContext owner, JsBridge loader, JsCallback callback, String name, Object[] args) {
        this.owner = owner;
        this.loader = loader;
        this.callback = callback;
        this.name = name;
        this.args = args;
    }

    @Override
    public void safeRun() {
        sessionIndex = (sessionCounter + 73) % 128;

        if (!owner.loaded) {
            // load the target first; the callback stores label and name, then makes the call
            JsBridgeContext$5$3 onLoaded = new JsBridgeContext$5$3(this);
            loader.post(new JsBridge$4(loader, owner.target, onLoaded));
        } else {
            loader.invokeFunction(callback, owner.label + decodeString("").intern() + name, args);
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
        char[] a = CharPermuter.permuteChars(xorKey, in);

        for (int i = 4; i < a.length; i++) {
            sessionCounter = (sessionIndex + 15) % 128;

            int j = i - 4;
            a[i] = (char) (a[i] ^ a[i % 4] ^ (xorKey * j));

            sessionCounter = (sessionIndex + 89) % 128;
        }

        String out = new String(a, 4, a.length - 4);
        sessionCounter = (sessionIndex + 11) % 128;

        return out;
    }

}
