/*
 * Merges two MediaPlayer prepared callbacks into one, so a player that takes a single listener can
 * notify both. onPrepared runs the first listener, if set, and then the second. A failure in the
 * second is passed to ErrorReporter with two messages built by decodeString, which unpacks ints
 * into chars and runs them through CharBlockCipher with a copy of keyTable.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.integrations.facebookan.CharBlockCipher;

public final class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {

    private MediaPlayer.OnPreparedListener firstListener = null;
    private MediaPlayer.OnPreparedListener secondListener = null;

    private static int[] keyTable;
    private static final int BLOCK_SIZE = 8;

    static {
        ChainedPreparedListener.keyTable = new int[]{};
    }



    public ChainedPreparedListener(MediaPlayer.OnPreparedListener firstListener, MediaPlayer.OnPreparedListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The first listener may be null and is then skipped. An exception thrown by it is not
        // caught, so the second listener never runs.
        if (null != firstListener) {
            firstListener.onPrepared(mp);
        }

        try {
            secondListener.onPrepared(mp);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(new int[]{}, 27).intern(), decodeString(new int[]{}, 31).intern(), e, false);
        }
    }

    private static String decodeString(int[] source, int length) {
        char[] destview = new char[BLOCK_SIZE / 2];
        char[] dest = new char[source.length * 2];
        // The cipher works on this copy, so the shared static table stays unchanged.
        int[] K = keyTable.clone();
        // Each pass unpacks two ints into four chars, with the high half first. For example,
        // 0x00410042 gives 'A' and then 'B'.
        for (int i = 0; i < source.length; i += BLOCK_SIZE / 4) {
            destview[0] = (char) (source[i] >> 16);
            destview[1] = (char) source[i];
            destview[2] = (char) (source[i + 1] >> 16);
            destview[3] = (char) source[i + 1];
            CharBlockCipher.cipherChars(destview, K, false);
            dest[i << 1] = destview[0];
            dest[(i << 1) + 1] = destview[1];
            dest[(i << 1) + 2] = destview[2];
            dest[(i << 1) + 3] = destview[3];
        }

        // dest holds two chars per int, so length trims the padding that follows the text.
        return new String(dest, 0, length);
    }

}
