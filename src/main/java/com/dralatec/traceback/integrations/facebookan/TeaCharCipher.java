/*
 * Decrypts a two-char block in place with 16 TEA-style rounds, stepping sum back by delta each
 * round. Char compound assignment wraps all results at 16 bits.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class TeaCharCipher {
    
    public static void decryptBlock(char[] data, char key1, char key2, char key3, char key4) {
        int n = 16;
        
        char delta = 40503;
        char sum = 0xE370;

        while (n-- > 0) {
            data[1] -= ((data[0] << 4) + key3) ^ (data[0] + sum) ^ ((data[0] >>> 5) + key4);
            data[0] -= ((data[1] << 4) + key1) ^ (data[1] + sum) ^ ((data[1] >>> 5) + key2);
            sum -= delta;
        }
    }

}
