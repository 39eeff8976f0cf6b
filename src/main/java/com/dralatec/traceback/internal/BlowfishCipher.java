package com.dralatec.traceback.internal;

public final class BlowfishCipher {

    /**
     * Run the Blowfish rounds over a block of two integers into two output integers.
     *
     * @param left first input integer
     * @param right second input integer
     * @param encrypt when false (decrypting), the key array is used in reverse order
     * @param rounds number of rounds required
     * @param key array of keys
     * @param sbox 4x256 matrix for substitution box
     * @param out output integer array, with at least two integers
     */
    public static void cipherBlock(int left, int right, boolean encrypt, int rounds, int[] key, int[][] sbox, final int[] out) {
        // Decrypting reverses the key array in place and reverses it back afterwards, so the key
        // must not be read elsewhere while this runs.
        if (!encrypt) {
            reverseArray(key);
        }

        for (int i = 0; i < rounds; i++) {
            int r = left ^ key[i];
            int d = sbox[0][r >>> 24];
            d += sbox[1][(r >>> 16) & 0xFF];
            d ^= sbox[2][(r >>> 8) & 0xFF];
            d += sbox[3][r & 0xFF];
            d ^= right;

            right = r;
            left = d;
        }

        // The last two key entries are mixed in and the halves swapped back. The key needs at
        // least rounds + 2 entries.
        int nextRight = left ^ key[key.length - 2];
        left = right ^ key[key.length - 1];
        right = nextRight;

        if (!encrypt) {
            reverseArray(key);
        }

        out[0] = left;
        out[1] = right;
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
