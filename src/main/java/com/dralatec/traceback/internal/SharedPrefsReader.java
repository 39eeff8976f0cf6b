/*
 * Reads one string from a SharedPreferences file, with every class, file and key name decoded at
 * runtime through decipher. readStoredValue checks whether a class can be loaded and records one
 * of two source names from that check. It reads preferences only when that name matches an
 * expected value, and keeps the result in static fields.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.integrations.facebookan.TeaCharCipher;

public final class SharedPrefsReader {

    // region String decoding

    private static char key0 = '\u143d';
    private static char key1 = '\ud3f5';
    private static char key2 = '\u979d';
    private static char key3 = '\u409d';

    /** Decodes the string two chars at a time; the first decoded char holds the length. */
    private static String decipher(String encoded) {
        char[] raw = encoded != null ? encoded.toCharArray() : null;
        // Input is decrypted in pairs through TeaCharCipher.decryptBlock with the four keys, so
        // raw needs an even length.
        char[] out = new char[raw.length];
        char[] temp = new char[2];
        for (int i = 0; i < raw.length; i += 2) {
            temp[0] = raw[i];
            temp[1] = raw[i + 1];
            TeaCharCipher.decryptBlock(temp, key0, key1, key2, key3);
            out[i] = temp[0];
            out[i + 1] = temp[1];
        }

        // Example: if the first decoded char is 5, decoded chars 1 to 5 form the result and any
        // chars after them are dropped.
        int len = out[0];
        return new String(out, 1, len);
    }

    // endregion

    // region Shared preferences read

    private static String storedValue = null;
    private static String sourceName = null;

    public static String readStoredValue(Context context) {
        // Only a non-null value stays cached, so a missing preference is looked up again on each
        // call; sourceName, once set, is reused.
        if (storedValue == null) {
            if (sourceName == null) {
                // Class.forName throws when the class cannot be loaded, so the catch branch picks
                // the other source name.
                try {
                    Class.forName(decipher("").intern());
                    sourceName = decipher("").intern();
                } catch (Throwable t) {
                    sourceName = decipher("").intern();
                }
            }
            if (sourceName.equals(decipher("").intern())) {
                // Mode 0 is Context.MODE_PRIVATE.
                android.content.SharedPreferences prefs =
                        context.getSharedPreferences(decipher("").intern(), 0);
                storedValue = prefs.getString(decipher("").intern(), null);
            }
        }
        return storedValue;
    }

    // endregion
}
