/*
 * Touch events reach the second listener first, and any exception it throws is logged through
 * ErrorReporter. The first listener then decides the return value. decodeString builds the two log
 * messages from a slice of the shared char table. The slice is passed through four steps in a
 * fixed order: an optional running-difference pass, a left rotation, an optional reversal and a
 * subtraction of delta.
 */
package com.dralatec.traceback.internal;

import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.StandardCharsets;

/**
 * This is an implementation for a chain-able touch-listener.
 * When you set a new touch-listener to a view, the current touch-listener
 *  is chained. That's to support notifying multiple different
 *  touch-listeners when touch events come in.
 */
public final class ChainedTouchListener implements View.OnTouchListener {

    public ChainedTouchListener(View.OnTouchListener firstListener, View.OnTouchListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // The second listener's boolean result is ignored. It runs only for its side effects.
            secondListener.onTouch(v, event);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(null, new int[]{}, true).intern(), decodeString("", new int[]{}, false).intern(), e, false);
        }

        // Returns true only when a first listener exists and reports that it consumed the event.
        return firstListener != null && firstListener.onTouch(v, event);
    }

    // Decodes a string from a slice of the character table described by params (start, length, delta, rotation).
    private static String decodeString(String flags, int[] params, boolean reverse) {
        // With null flags the difference pass below is skipped. Otherwise, each flag byte equal to
        // 1 adds one to its char.
        byte[] flagBytes = flags != null ? flags.getBytes(StandardCharsets.ISO_8859_1) : null;
        int start = params[0];
        int length = params[1];
        int delta = params[2];
        int rotation = params[3];

        char[] chars = new char[length];
        System.arraycopy(table, start, chars, 0, length);

        if (flagBytes != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (flagBytes[i] == 1) {
                    // Each output char is twice the table char, plus the flag bit, minus the
                    // previous output char. For example, 65 with flag 1 and a previous char of 0
                    // gives 131. Each result feeds into the next char.
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
            chars = decoded;
        }

        // Rotates left by rotation places, so for length 5 and rotation 2, abcde becomes cdeab.
        // The copy is needed because both arraycopy calls write into chars.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }

        char[] result;
        // Reversal comes after rotation, so swapping the two steps would give a different string.
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = chars[length - i - 1];
            }
        } else {
            result = chars;
        }

        // Zero or a negative delta leaves the chars unchanged.
        if (delta > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= delta;
            }
        }
        return new String(result);
    }

    private View.OnTouchListener firstListener = null;
    private View.OnTouchListener secondListener = null;

    /**
     * Every decodeString call copies its slice from here by start and length.
     */
    private static char[] table;

    static {
        table = new char[]{};
    }
}
