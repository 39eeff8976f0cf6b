/*
 * Callback for a script load started by JsFunctionCall. On success it parses the result as JSON,
 * stores two fields as the context's label and name, marks the context loaded and then invokes the
 * pending function through the bridge. A JSON parse failure or a load error is reported to the
 * original call's callback, with the raw data appended to the message.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.integrations.mopub.CharMixer;

import org.json.JSONException;
import org.json.JSONObject;

final class JsScriptLoadedCallback implements JsCallback {

    private JsFunctionCall call;

    JsScriptLoadedCallback(JsFunctionCall call) {
        this.call = call;
    }

    @Override
    public void onResult(String data) {
        // optString returns a default for a missing key, so only data that cannot be parsed
        // reaches the catch, never a missing field.
        try {
            JSONObject json = new JSONObject(data);
            call.jsContext.label = json.optString(decodeString("", "", "", -611301056, '\uFD57').intern());
            call.jsContext.name = json.optString(decodeString("", "", "", -2112300188, '\u7FD1').intern());
            // loaded becomes true only after both fields are stored, so later calls can use the
            // label directly.
            call.jsContext.loaded = true;
        } catch (JSONException e) {
            call.callback.onError(decodeString("", "", "", 1749169928, '\u86B6').intern() + data);
            // After a parse failure the context stays unloaded, so the next call posts a script
            // load again.
            return;
        }

        call.bridge.invokeFunction(call.callback, call.jsContext.label + decodeString("", "", "", -770895037, '\uD388').intern() + call.functionName, call.args);
    }

    @Override
    public void onError(String data) {
        call.callback.onError(decodeString("", "", "", 0, '\0').intern() + data);
    }

    // ======================================================================

    private static int sessionIndex = 0;
    private static int sessionCounter = 1;
    private static long xorKey = -7665633292150424481L;

    /**
     * Provide a meaningful decoded string.
     *
     * @param encoded heavily obfuscated string representation of plaintext
     */
    private static String decodeString(String encoded, String stepKey, String baseKey, int shift, char salt) {
        sessionIndex = (sessionCounter + 29) % 128;

        char[] k1 = baseKey != null ? baseKey.toCharArray() : null;
        char[] k2 = stepKey != null ? stepKey.toCharArray() : null;
        char[] in = encoded != null ? encoded.toCharArray() : null;

        // The key arrays are cloned so that the salt and shift changes never reach the caller's
        // strings.
        char[] b1 = k1.clone();
        char[] b2 = k2.clone();
        b1[0] = (char) (b1[0] ^ salt);
        b2[2] = (char) (b2[2] + shift);

        int length = in.length;
        char[] out = new char[length];

        // At each position the working keys are mixed by CharMixer.mixRound before the input
        // character is XORed with a key character and xorKey.
        for (int i = 0; i < length; i++) {
            sessionCounter = (sessionIndex + 55) % 128;
            
            CharMixer.mixRound(b1, b2, i);
            out[i] = (char) (in[i] ^ b1[(i + 3) % 4] ^ xorKey);
        }
        return new String(out);
    }

}
