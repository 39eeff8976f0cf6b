/*
 * Runs a Feistel-style cipher over two 32-bit halves. Each round XORs the left half with a round
 * key, mixes its four bytes through four 256-entry tables, and swaps halves. The last two key
 * words then whiten the output written to out.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class BlockCipher {
    
    public static void cipherBlock(int in1, int in2, boolean isEncrypting, int rounds, int[] key, int[][] tables, int[] out) {
        int temp;
        // Decryption reverses the caller's key array in place and restores it before returning.
        if(!isEncrypting) {
            reverse(key);
        }

        for(int i = 0; i < rounds; ++i) {
            temp = in1 ^ key[i];
            in1 = in2 ^ ((tables[0][temp >>> 24] + tables[1][temp >>> 16 & 255] ^ tables[2][temp >>> 8 & 255]) + tables[3][temp & 255]);
            in2 = temp;
        }

        temp = in2 ^ key[key.length - 1];
        in2 = in1 ^ key[key.length - 2];
        if(!isEncrypting) {
            reverse(key);
        }

        out[0] = temp;
        out[1] = in2;
    }

    private static void reverse(int[] values) {
        for(int i = 0; i < values.length / 2; ++i) {
            int swap = values[i];
            values[i] = values[values.length - i - 1];
            values[values.length - i - 1] = swap;
        }
    }
}
