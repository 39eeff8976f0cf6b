package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

/**
 * Represents a scoped context where JS functions can be loaded into and invoked.
 * <p/>
 * The JS library becomes active only when the {@link #callFunction(com.dralatec.traceback.JsCallback, String, Object...)} method
 * is invoked; its script is loaded before the first function call is
 * made. Later calls go straight to the function.
 *
 */
public final class JsBridgeContext implements JsContext {

    private JsBridge bridge;
    String script;

    boolean loaded;
    String label;
    String name;

    public JsBridgeContext(JsBridge bridge, String script) {
        this.bridge = bridge;
        this.script = script;
    }

    /**
     * Describes this context by its label and name.
     */
    @Override
    public String toString() {
        return decodeString("", false, 200, 2, 10).intern() + this.label + decodeString("", true, 165, 1, 1).intern() + this.name + decodeString("", false, 148, 1, 1).intern();
    }

	@Override
	public void callFunction(final JsCallback callback, final String functionName, final Object ... args) {
        final JsBridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }

		bridge.post(new JsFunctionCall(this, bridge, callback, functionName, args));
	}

    // ======================================================================

    static int sessionIndex = 0;
    static int sessionCounter = 1;
    private static int xorKey = 107;
    
    /**
     * Provide a meaningful decoded string.
     *
     * @param encoded heavily obfuscated string representation of plaintext
     */
    private static String decodeString(String encoded, boolean reverse, int shift, int rotation, int length) {
        sessionCounter = (sessionIndex + 19) % 128;

        char[] in1;
        if (encoded != null) {
            sessionIndex = (sessionCounter + 29) % 128;
            in1 = encoded.toCharArray();
        } else {
            in1 = null;
        }
        char[] out = new char[length];
        sessionIndex = (sessionCounter + 71) % 128;

        for (int i = 0; i < length; i++) {
            out[i] = (char) (in1[i] + shift);
            out[i] -= xorKey;
        }
        
        if (rotation > 0) {
            sessionCounter = (sessionIndex + 115) % 128;
            
            char[] in2 = new char[length];
            System.arraycopy(out, 0, in2, 0, length);
            System.arraycopy(in2, 0, out, length - rotation, rotation);
            System.arraycopy(in2, rotation, out, 0, length - rotation);
        }

        if (reverse) {
            char[] in3 = new char[length];
            for (int i = 0; i < length; i++) {
                in3[i] = out[length - i - 1];
            }
            return new String(in3);
        }

        return new String(out);
    }

}
