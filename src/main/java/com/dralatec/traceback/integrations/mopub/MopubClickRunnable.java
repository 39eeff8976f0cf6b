/*
 * Builds the event for a broadcast click from a copy of the owner's adData with clickThroughUrl
 * added under the click-URL key, and sends it through sendClickEvent, which merges trackingData. A
 * failed put is logged and the copy is still sent without the URL.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class MopubClickRunnable extends CallbackSafeRunnable {
    private static char[] stringTable = {};
    /**
     * While useBytes is true, decodeString reads only bytesText and ignores codes and chars.
     */
    private static boolean useBytes = true;
    private static boolean useChars = true;
    private static int stringKey = 217;
    private MopubClickReceiver receiver;

    MopubClickRunnable(MopubClickReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        JSONObject clickEvent = receiver.owner.getAgent().copyJSONObject(receiver.owner.adData);

        try {
            // If trackClosed has already cleared clickThroughUrl, put with null removes the key,
            // so the event carries no click URL.
            clickEvent.put(
                    receiver.owner.EVENT_KEY_CLICK_URL,
                    receiver.owner.clickThroughUrl);
        } catch (JSONException e) {
            LogUtils.LogError(
                    decodeString(null, null, 127, "").intern(),
                    decodeString(null, null, 127, "").intern() + e.getLocalizedMessage());
            // The event is sent on both paths, so a JSON failure only costs the click URL.
            receiver.owner.sendClickEvent(clickEvent);
            return;
        }
        receiver.owner.sendClickEvent(clickEvent);
    }

    // decodes an obfuscated string from bytes, codes or chars through the lookup table
    private static String decodeString(int[] codes, String chars, int offset, String bytesText) throws UnsupportedEncodingException {
        byte[] bytes = bytesText != null ? bytesText.getBytes("ISO-8859-1") : null;
        char[] source = chars != null ? chars.toCharArray() : null;
        char[] table = stringTable;
        int key = stringKey;
        if (useBytes) {
            int length = bytes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                // Characters are read from the end, so output order is reversed. Each becomes
                // table[byte + offset] minus key; for a table entry of 300, key 217 gives 83.
                result[i] = (char) (table[bytes[length - 1 - i] + offset] - key);
            }
            return new String(result);
        }
        if (!useChars) {
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[codes[length - 1 - i] - offset] - key);
            }
            return new String(result);
        }
        int length = source.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (table[source[length - 1 - i] - offset] - key);
        }
        return new String(result);
    }
}
