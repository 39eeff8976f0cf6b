/*
 * Combines two click listeners into one. Each click goes first to the secondary listener, and any
 * exception it throws is caught and passed to ErrorReporter without being rethrown. The primary
 * listener then runs only if it is not null. The texts for the error log come from a static helper
 * that also rewrites two shared static counters.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Allow chaining of {@link OnClickListener} calls.
 *
 */
public final class ChainedClickListener implements OnClickListener {

    private OnClickListener primary;
    private OnClickListener secondary;

    public ChainedClickListener(OnClickListener primary, OnClickListener secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Runs the secondary listener, logging its failure, then the primary one if set.
     */
    @Override
    public void onClick(View v) {
        // Catching here means a failing secondary listener never stops the primary one from
        // running. A null secondary also ends up here, because the NullPointerException is caught
        // and logged.
        try {
            secondary.onClick(v);
        } catch (Exception ex) {
            ErrorReporter.logError(decodeText("").intern(), decodeText("").intern(), ex, false);
        }

        // A null primary is allowed and is simply skipped.
        if (primary != null) {
        	primary.onClick(v);
        }
    }

    // ===========================================================

    private static int opIndex = 0;
    private static int opCounter = 1;
    private static long mask = 6120273253943715719L;

    /**
     * Provide a meaningful decoded string.
     *
     * @param encoded heavily obfuscated string representation of plaintext
     */
    private static String decodeText(String encoded) {
        char[] in;
        if (encoded != null) {
            opCounter = (opIndex + 107) % 128;
            in = encoded.toCharArray();
        } else {
            in = null;
        }
        // The first input character acts as the key, and each later character is combined with
        // that key times its position.
        char key = in[0];
        char[] a = new char[in.length - 1];

        int i = 1;
        while (i < in.length) {
            int step = opCounter + 45;
            opIndex = step % 128;

            if (step % 2 != 0) {
                a[i >>> 1] = (char) ((in[i] & i * key) + ChainedClickListener.mask);
                i += 78;
                continue;
            }
            a[i - 1] = (char) (in[i] ^ i * key ^ ChainedClickListener.mask);
            i++;
        }
        return new String(a);
    }

}
