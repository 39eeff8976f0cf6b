/*
 * Runnable that sends one event through AdEventTracker.dispatchEvent when run, holding the tracker
 * and the event data until then. The event name comes from a private decoder that unpacks ints
 * into char blocks and passes each through CharBlockCipher.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.integrations.facebookan.CharBlockCipher;

import org.json.JSONObject;

/**
 * Dispatches the given event data through the owning AdEventTracker.
 */
final class DelayedReport extends SafeRunnable {

    private static int[] cipherKey = {};

    private JSONObject eventData;
    private AdEventTracker owner;

    /**
     * Created by the delayed-event handler and posted to the worker looper, so dispatch runs on
     * the tracker's worker thread.
     */
    DelayedReport(AdEventTracker owner, JSONObject eventData) {
        this.owner = owner;
        this.eventData = eventData;
    }

    @Override
    public final void safeRun() {
        owner.dispatchEvent(decode(new int[]{}, 9).intern(), eventData);
    }

    // Decodes pairs of ints into four chars each, then keeps the first length chars
    private static String decode(int[] data, int length) {
        // Each int holds two chars, high half first, so every pair of ints yields a four-char
        // block that is deciphered in place; the result is then cut to length chars.
        char[] block = new char[4];
        char[] chars = new char[data.length << 1];
        // A fresh copy per call keeps the static key unchanged whatever cipherChars does with it.
        int[] key = cipherKey.clone();
        // Expects an even number of ints, since each step reads two.
        for (int index = 0; index < data.length; index += 2) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            CharBlockCipher.cipherChars(block, key, false);
            chars[index << 1] = block[0];
            chars[(index << 1) + 1] = block[1];
            chars[(index << 1) + 2] = block[2];
            chars[(index << 1) + 3] = block[3];
        }
        return new String(chars, 0, length);
    }
}
