/*
 * Wraps one Keeva instance, created in the constructor, and forwards the non-encrypted operations
 * to it: prefix counts and queries, single-key get, put and remove. It also adds a timestamped
 * put. That put writes a companion key, which isExpired reads back to measure how old a value is.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeevaStore {
    private Keeva keeva;

    public KeevaStore(Context context, String storeTag, String storeId) {
        // The OR-assignment means debug logging already on in KeevaConfig stays on, and LogUtils
        // can only switch it on, never off.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        keeva = new Keeva(context, storeTag, storeId);
    }

    public int countNonEncrypted(String prefix) {
        return keeva.countForNonEncryptedQuery(prefix);
    }

    public HashMap<String, String> getNonEncryptedQuery(String prefix) {
        return keeva.getForNonEncryptedQuery(prefix);
    }

    /**
     * Same prefix query as above, with limit passed straight through to Keeva.
     */
    public HashMap<String, String> getNonEncryptedQueryLimited(String prefix, int limit) {
        return keeva.getForNonEncryptedQuery(prefix, limit);
    }

    public String getNonEncryptedValue(String key) {
        return keeva.getForNonEncryptedKey(key);
    }

    public void removeNonEncryptedKey(String key) {
        keeva.removeForNonEncryptedKey(key);
    }

    public void putNonEncryptedKey(String key, String value) {
        keeva.putForNonEncryptedKey(key, value);
    }

    /** Stores the value and records the current time under a derived key. */
    public void putNonEncryptedKeyWithTimestamp(String key, String value) {
        keeva.putForNonEncryptedKey(key, value);
        // The timestamp goes under a second key derived from the given key, and isExpired builds
        // that key with the same expression.
        String timestampKey = key + decodeString("").intern();
        // Stored as a decimal string because putForNonEncryptedKey takes a String; isExpired
        // parses it back with Long.parseLong.
        String timestamp = Long.toString(TraceUtils.getCurrentTimeMillis());
        keeva.putForNonEncryptedKey(timestampKey, timestamp);
    }

    /**
     * Returns true when no timestamp is stored for the key, or when at least
     * {@code maxAge} has passed since it was stored.
     */
    public boolean isExpired(String key, long maxAge) {
        String timestampKey = key + decodeString("").intern();
        String storedTimestamp = keeva.getForNonEncryptedKey(timestampKey);
        if (storedTimestamp == null) {
            return true;
        }
        // Example: stored 1000, now 6000, maxAge 5000 gives 5000 >= 5000, so the key counts as
        // expired. A non-numeric stored value makes parseLong throw NumberFormatException to the
        // caller.
        return TraceUtils.getCurrentTimeMillis() - Long.parseLong(storedTimestamp) >= maxAge;
    }

    // region Encoded string decoding

    private static long encKey = 8197734109098061202L;

    /**
     * The first char is the key. Each later char at position ci is XORed with ci times that key
     * and with encKey, and the low 16 bits are kept, so the result is one char shorter than the
     * input.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char rotateKey = chars[0];
        char[] result = new char[chars.length - 1];
        for (int ci = 1; ci < chars.length; ci++) {
            result[ci - 1] = (char) (int) (chars[ci] ^ ci * rotateKey ^ encKey);
        }

        return new String(result);
    }

    // endregion
}
