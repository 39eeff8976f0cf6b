/*
 * Mixes two four-char arrays in one round, writing new values into slot (round+3)%4 of both a and
 * b.
 */
package com.dralatec.traceback.integrations.mopub;

public final class CharMixer {
    public static void mixRound(char[] a, char[] b, int round) {
        char aux = (char) ((a[round % 4] * 32718 + b[(round + 2) % 4]) % 65535);
        b[(round + 3) % 4] = (char) ((a[(round + 3) % 4] * 32718 + b[(round + 2) % 4]) / 65535);
        a[(round + 3) % 4] = aux;
    }
}
