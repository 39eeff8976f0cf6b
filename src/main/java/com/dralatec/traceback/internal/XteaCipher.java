package com.dralatec.traceback.internal;

public final class XteaCipher {

    /**
     * Run the rounds over a block of two integers into two output integers.
     *
     * @param b0 first input integer
     * @param b1 second input integer
     * @param ciphered when false, the key array is used in reverse order
     * @param rounds number of rounds required
     * @param key array of keys
     * @param sbox 4x256 matrix for substitution box
     * @param out output integer array, with at least two integers
     */
    public static void decipherBlock(int b0, int b1, boolean ciphered, int rounds, int[] key, int[][] sbox, final int[] out) {
        if (!ciphered) {
            reverseArray(key);
        }

        for (int i = 0; i < rounds; i++) {
            int r = b0 ^ key[i];
            int d = sbox[0][r >>> 24];
            d += sbox[1][(r >>> 16) & 0xFF];
            d ^= sbox[2][(r >>> 8) & 0xFF];
            d += sbox[3][r & 0xFF];
            d ^= b1;

            b1 = r;
            b0 = d;
        }

        int left = b0 ^ key[key.length - 2];
        b0 = b1 ^ key[key.length - 1];
        b1 = left;

        if (!ciphered) {
            reverseArray(key);
        }

        out[0] = b0;
        out[1] = b1;
    }

    /**
     * Reverse the integer array given.
     *
     * @param in integer array to reverse
     */
    private static void reverseArray(int[] in) {
        for (int i = 0; i < in.length / 2; i++) {
            int a = in[i];
            in[i] = in[in.length - i - 1];
            in[in.length - i - 1] = a;
        }
    }
}
