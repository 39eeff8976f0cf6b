/*
 * Runs a Feistel-style transform over one 64-bit block given as two 32-bit halves, using four
 * caller-supplied substitution tables and a subkey array. Decryption uses the same loop with the
 * subkeys reversed in place, and they are reversed back before returning.
 */
package com.dralatec.traceback.integrations.inmobi;

public final class CipherRounds {
    /**
     * subkeys needs at least rounds + 2 entries, because its last two entries whiten the output;
     * the result is written to output[0] and output[1] rather than returned.
     */
    public static void cryptRounds(int left, int right, final boolean encrypt, final int rounds, final int[] subkeys, final int[][] sBoxes, final int[] output) {
        // decryption runs the rounds with the subkeys in reverse order
        if (!encrypt) {
            reverse(subkeys);
        }
        int round = 0;
        while (round < rounds) {
            final int mixed = subkeys[round] ^ left;
            left = (sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 0xFF] ^ sBoxes[2][mixed >>> 8 & 0xFF]) + sBoxes[3][mixed & 0xFF] ^ right;
            round++;
            right = mixed;
        }
        final int outRight = subkeys[subkeys.length - 2] ^ left;
        final int outLeft = subkeys[subkeys.length - 1] ^ right;
        if (!encrypt) {
            // Reversing a second time restores the caller's subkey order, so the same array can be
            // reused for the next block.
            reverse(subkeys);
        }
        output[0] = outLeft;
        output[1] = outRight;
    }

    private static void reverse(final int[] values) {
        for (int i = 0; i < values.length / 2; ++i) {
            final int tmp = values[i];
            values[i] = values[values.length - i - 1];
            values[values.length - i - 1] = tmp;
        }
    }
}
