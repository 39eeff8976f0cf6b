/*
 * Holds a JSON configuration loaded through a ValueLoader and exposes typed reads of it with
 * built-in defaults. load replaces the config object with any valid JSON that arrives, either
 * returned directly or delivered to the listener. The getters read whatever config is current, so
 * calling them before load yields their defaults. Key names come from decipher, which decrypts
 * char pairs with TeaCharCipher under the four static key chars.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.integrations.facebookan.TeaCharCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigReader {
    private static char keyPart1 = '\u86da';
    private static char keyPart2 = '\u2d96';
    private static char keyPart3 = '\ub9fa';
    private static char keyPart4 = '\ua587';

    /**
     * Passed to readStringList as the default list for getKeys.
     */
    private final List<String> keys = Arrays.asList(decipher("").intern(), decipher("").intern(), "");
    private final int version = 7;
    /**
     * Starts empty, so getVersion returns 7 until a config holding that key is loaded.
     */
    private JSONObject config = new JSONObject();

    final void load(ValueLoader loader) {
        final String current = loader.loadValue(decipher("").intern(), decipher("").intern(), new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String keyName, String value) {
                // Null or empty values leave the current config in place, and malformed JSON is
                // skipped the same way by the empty catch.
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                try {
                    config = new JSONObject(value);
                } catch (JSONException e) {
                }
            }
        });
        // The returned value is applied after the listener is registered; if both supply valid
        // JSON, whichever assignment runs last wins.
        if (!TextUtils.isEmpty(current)) {
            try {
                config = new JSONObject(current);
            } catch (JSONException e) {
            }
        }
    }

    final List<String> getKeys() {
        return JsonSanitizer.readStringList(config, decipher("").intern(), keys);
    }

    final int getVersion() {
        // optInt falls back to version (7) when the key is missing or cannot be read as an int.
        return config.optInt(decipher("").intern(), version);
    }

    final List<String> getItems() {
        // A new empty list is passed as the fallback on each call.
        return JsonSanitizer.readStringList(config, decipher("").intern(), new ArrayList<String>());
    }

    final List<String> getEntries() {
        return JsonSanitizer.readStringList(config, decipher("").intern(), new ArrayList<String>());
    }

    // Decrypts two chars at a time; the first decrypted char holds the length of the result.
    private static String decipher(String encoded) {
        char[] cipherText = encoded.toCharArray();

        char[] output = new char[cipherText.length];

        char[] str = new char[2];

        // Steps by two, so an odd-length input throws ArrayIndexOutOfBoundsException when it reads
        // offset + 1.
        for (int offset = 0; offset < cipherText.length; offset += 2) {
            str[0] = cipherText[offset];
            str[1] = cipherText[offset + 1];

            TeaCharCipher.decryptBlock(str, keyPart1, keyPart2, keyPart3, keyPart4);

            output[offset] = str[0];
            output[offset + 1] = str[1];
        }

        // E.g. if output[0] decrypts to 5, the result is the five chars after it, and any later
        // decrypted chars are dropped.
        int length = output[0];

        return new String(output, 1, length);
    }
}
