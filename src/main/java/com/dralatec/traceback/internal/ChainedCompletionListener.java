/*
 * Merges two media completion listeners into one. On completion the second listener runs first,
 * and any exception it throws is caught and reported without being rethrown. The first listener
 * runs afterwards only when it is not null. The static counters opIndex and opCounter are shared
 * by onCompletion and the decoding helper. Both update them modulo 128, and the helper's loop
 * picks its branch from opIndex.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.dralatec.traceback.integrations.mopub.CharMixer;

/**
 * Aggregate several {@link OnCompletionListener} calls into one invoke.
 *
 */
public final class ChainedCompletionListener implements OnCompletionListener {

    private OnCompletionListener first;
    private OnCompletionListener second;

    public ChainedCompletionListener(OnCompletionListener first, OnCompletionListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        opIndex = (opCounter + 3) % 128;

        // Containing the second listener's failure keeps the first listener's call from being
        // skipped.
        try {
            second.onCompletion(mp);
        } catch (Exception ex) {
            ErrorReporter.logError(decodeString("", "\0\0\0\0", "", -918542521, '\u3357').intern(), decodeString("", "\0\0\0\0", "", 839957264, '\0').intern(), ex, false);
        }

        if (first != null) {
            first.onCompletion(mp);

            opIndex = (opCounter + 37) % 128;
        }

        opCounter = (opIndex + 87) % 128;
    }

    // ========================================================================

    private static int opIndex = 0;
    private static int opCounter = 1;
    private static int xorMask = 1819984523;

    /**
     * Provide a meaningful decoded string.
     *
     * @param encoded obfuscated string input for plaintext
     */
    private static String decodeString(String encoded, String stepKey, String baseKey, int shift, char salt) {
        char[] a1;
        if (baseKey != null) {
            opCounter = (opIndex + 65) % 128;
            a1 = baseKey.toCharArray();
        } else {
            a1 = null;
        }
        char[] k = stepKey != null ? stepKey.toCharArray() : null;
        char[] in;
        if (encoded != null) {
            opIndex = (opCounter + 99) % 128;
            in = encoded.toCharArray();
        } else {
            in = null;
        }

        // Both key arrays are cloned before the salt is XORed into the first base-key character
        // and the shift is added to the third step-key character. This leaves the caller's strings
        // unchanged, so each call starts from the same keys.
        char[] a2 = a1.clone();
        char[] a3 = k.clone();
        a2[0] = (char) (a2[0] ^ salt);
        a3[2] = (char) (a3[2] + shift);

        char[] out = new char[in.length];
        int i = 0;
        // At each position CharMixer.mixRound updates the working keys, and then the input
        // character is combined with a key character and xorMask. When opIndex plus 57 is odd, the
        // index advances by one; otherwise it advances by 32.
        while (i < in.length) {

            int step = opIndex + 57;
            opCounter = step % 128;

            if (step % 2 != 0) {
                CharMixer.mixRound(a2, a3, i);
                out[i] = (char) (in[i] ^ a2[(i + 3) % 4] ^ xorMask);
                i++;
            } else {
                CharMixer.mixRound(a2, a3, i);
                out[i] = (char) ((in[i] ^ a2[(i >>> 5) << 4]) | xorMask);
                i += 32;
            }
        }

        return new String(out);
    }

}
