/*
 * Connects the Fyber ad SDK to the traceback agent through the DralatecConnector base class.
 * initialize loads web view scripts from three decoded strings and then registers a
 * FyberAdListener bound to this connector. The name, display name, version and SDK-range getters
 * return strings passed through decryptString and interned, while getSdkVersion reports the Fyber
 * release constant instead. The public methods and decryptString also advance two static counters
 * shared by all instances.
 */
package com.dralatec.traceback.integrations.fyber;

import android.content.Context;

import com.fyber.Fyber;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

class FyberConnector extends DralatecConnector {
    /**
     * Shared by every instance and method: each update adds a fixed constant to one counter and
     * stores the sum modulo 128 in the other, so a stored value stays within 0 to 127 while the
     * sums remain non-negative.
     */
    private static int callIndex = 0;
    private static int callCount = 1;
    /**
     * Only the low 16 bits of this key reach the output, because decryptString narrows each XOR
     * result to char.
     */
    private static long xorKey = 8557430881838499916L;

    FyberConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Each decoded string is interned so that equal values share one instance before the three
        // are passed to the base connector's loadWebViewJs.
        this.loadWebViewJs(decryptString("").intern(),
                decryptString("").intern(), decryptString("").intern());

        // The listener is given this connector, so ad events it receives can be routed back
        // through this object.
        this.addAdListener(new FyberAdListener(this));
        int next = callIndex + 53;
        // This counter update happens after the listener is registered, so it runs only if both
        // earlier calls return normally.
        callCount = next % 128;
        if (next % 2 == 0) {
        } else {
        }
    }

    @Override
    public String getConnectorName() {
        int next = callCount + 17;
        callIndex = next % 128;
        if (next % 2 != 0) {
        }
        String value = decryptString("").intern();
        int next2 = callIndex + 59;
        callCount = next2 % 128;
        if (next2 % 2 == 0) {
        }
        return value;
    }

    @Override
    public String getConnectorDisplayName() {
        int next = callCount + 103;
        callIndex = next % 128;
        char branch = 'b';
        switch (next % 2 != 0 ? branch : ';') {
            case 'b':
                String value = decryptString("").intern();
                int i = 69 / 0;
                return value;
            default:
                return decryptString("").intern();
        }
    }

    @Override
    public String getConnectorVersion() {
        int next = callIndex + 81;
        callCount = next % 128;
        if (next % 2 == 0) {
        }
        String value = decryptString("").intern();
        int next2 = callCount + 81;
        callIndex = next2 % 128;
        switch (next2 % 2 != 0 ? 'K' : '/') {
            case 47:
                return value;
            default:
                int length = ((Object[]) null).length;
                return value;
        }
    }

    @Override
    public String getSdkVersion() {
        int next = callCount + 65;
        callIndex = next % 128;
        if (next % 2 != 0) {
        }
        // This is the only getter that does not go through decryptString; it reports the version
        // constant of the linked Fyber SDK directly.
        String version = Fyber.RELEASE_VERSION_STRING;
        int next2 = callIndex + 15;
        callCount = next2 % 128;
        if (next2 % 2 == 0) {
        }
        return version;
    }

    @Override
    public String getMinAgentVersion() {
        int next = callIndex + 25;
        callCount = next % 128;
        char branch = next % 2 == 0 ? '[' : ')';
        String value = decryptString("").intern();
        switch (branch) {
            case ')':
                return value;
            default:
                ((FyberConnector) null).superHashCode();
                return value;
        }
    }

    @Override
    public String getMinSdkVersion() {
        int next = callIndex + 65;
        callCount = next % 128;
        if (next % 2 == 0) {
        }
        String value = decryptString("").intern();
        int next2 = callIndex + 27;
        callCount = next2 % 128;
        if (next2 % 2 == 0) {
        }
        return value;
    }

    @Override
    public String getMaxSdkVersion() {
        String value;
        int next = callIndex + 7;
        callCount = next % 128;
        // An odd sum yields 1, which selects the first case.
        char branch = next % 2 == 0 ? (char) 2 : 1;
        switch (branch) {
            case 1:
                value = decryptString("").intern();
                break;
            default:
                value = decryptString("").intern();
                int i = 57 / 0;
                break;
        }
        int next2 = callIndex + 15;
        callCount = next2 % 128;
        switch (next2 % 2 == 0 ? '\r' : 14) {
            case 14:
                return value;
            default:
                ((FyberConnector) null).superHashCode();
                return value;
        }
    }

    // The first char is the seed; every following char is XORed with (index * seed) and the key.
    private static String decryptString(String encrypted) {
        int next = callIndex + 29;
        callCount = next % 128;
        if (next % 2 == 0) {
        }
        Object source;
        // Non-null input is turned into a char array here; the cast below then treats either
        // result as char[].
        switch (encrypted != null ? 30 : 1) {
            case 30:
                int next2 = callIndex + 111;
                callCount = next2 % 128;
                if (next2 % 2 == 0) {
                }
                source = encrypted.toCharArray();
                break;
            default:
                source = encrypted;
                break;
        }
        char[] chars = (char[]) source;
        // The first char serves only as the seed and is not copied, so the decoded array is one
        // char shorter than the input.
        char seed = chars[0];
        char[] decoded = new char[(chars.length - 1)];
        int index = 1;
        while (true) {
            switch (index < chars.length ? 31 : '0') {
                case 31:
                    // For example, with seed 3 at index 2 the mask is 6; it is XORed with
                    // chars[2], that result is XORed with the key, and the char cast keeps the low
                    // 16 bits.
                    decoded[index - 1] = (char) ((int) ((index * seed) ^ chars[index]) ^ xorKey);
                    index++;
                    continue;
                default:
                    String result = new String(decoded);
                    int next3 = callIndex + 85;
                    callCount = next3 % 128;
                    if (next3 % 2 == 0) {
                    }
                    return result;
            }
        }
    }

    /**
     * Calls the superclass hashCode, bypassing any override that this class might add.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
