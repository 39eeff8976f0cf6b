/*
 * Transforms one 64-bit block stored as four 16-bit chars with 16 Feistel rounds, using
 * SubstitutionTables.INSTANCE in the round function and 18 subkeys. The block is overwritten in
 * place, and the two 32-bit output halves are also returned.
 */
package com.dralatec.traceback.integrations.inmobi;

public final class SymmetricBlockCipher {
    public static int[] transformBlock(final char[] block, final int[] subkeys, final boolean encrypt) {
        // block[0] and block[2] become the high 16 bits of each half; char is unsigned, so no sign
        // extension occurs.
        int left = block[0] << 16 | block[1];
        int right = block[2] << 16 | block[3];
        // decryption runs the rounds with the subkeys in reverse order
        if (!encrypt) {
            reverse(subkeys);
        }
        for (int i = 0; i < 16; ++i) {
            final int mixed = left ^ subkeys[i];
            left = right ^ substituteWord(mixed);
            right = mixed;
        }
        // Entries 16 and 17 whiten the output, so subkeys must have at least 18 entries.
        final int outRight = subkeys[16] ^ left;
        final int outLeft = right ^ subkeys[17];
        final int[] result = {outLeft, outRight};
        block[0] = (char)(outLeft >>> 16);
        block[1] = (char)outLeft;
        block[2] = (char)(outRight >>> 16);
        block[3] = (char)outRight;
        // Reversing again restores the caller's subkey order for the next call.
        if (!encrypt) {
            reverse(subkeys);
        }
        return result;
    }

    private static void reverse(final int[] values) {
        for (int i = 0; i < values.length / 2; ++i) {
            final int tmp = values[i];
            values[i] = values[values.length - i - 1];
            values[values.length - i - 1] = tmp;
        }
    }
    
    /**
     * Splits n into four bytes, high byte first, with each byte indexing its own table; the
     * results combine as t3 + ((t0 + t1) ^ t2), because + binds tighter than ^.
     */
    private static int substituteWord(final int n) {
        final SubstitutionTables substitution = SubstitutionTables.INSTANCE;
        return substitution.tables[3][n & 0xFF] + (substitution.tables[0][n >>> 24] + substitution.tables[1][n >>> 16 & 0xFF] ^ substitution.tables[2][n >>> 8 & 0xFF]);
    }
}
