/*
 * Enciphers one 64-bit block, held as four 16-bit chars, with a fixed 16-round Feistel network
 * over the shared SubstitutionTables. The result overwrites data and is also returned as two ints.
 * Subkeys must hold 18 words: 16 round keys plus two for the final step.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class CharBlockCipher {
    
    public static int[] cipherChars(char[] data, int[] subkeys, boolean isEncrypting) {
        int[] ret = new int[2];
        
        // Packs chars pairwise into ints: data[0]=0x1234 and data[1]=0x5678 give left 0x12345678.
        // Chars are unsigned, so the addition brings in no sign bits.
        int left = data[0] << 16;
        left += data[1];
        int right = data[2] << 16;
        right += data[3];
        
        int temp;
        
        // Decryption reverses the subkeys in place; the matching loop below restores them.
        if(!isEncrypting) {
            for(int i = 0; i < subkeys.length/2; i++) {
                temp = subkeys[i];
                subkeys[i] = subkeys[subkeys.length - i - 1];
                subkeys[subkeys.length - i - 1] = temp;
            }
        }
        
        for(int i = 0; i < 16; i++) {
            temp = left ^ subkeys[i];
            
            SubstitutionTables sboxes = SubstitutionTables.INSTANCE;
            
            left = right ^ (((   sboxes.tables[0][temp >>> 24] + 
                    sboxes.tables[1][temp>>>16 & 0xFF]) ^ 
                    sboxes.tables[2][temp >>> 8 & 0xFF]) + 
                    sboxes.tables[3][temp & 0xFF]);
            
            right = temp;
        }
        
        // Final step XORs subkeys 16 and 17 into the halves; ret[0] is the XORed right half.
        temp = left ^ subkeys[16];
        right = right ^ subkeys[17];
        left = temp;
        
        ret[0] = right;
        ret[1] = left;
    
        // Splits each int back into high and low chars, the inverse of the packing above.
        data[0] = (char)(ret[0] >>> 16);
        data[1] = (char)ret[0];
        data[2] = (char)(ret[1] >>> 16);
        data[3] = (char)ret[1];
        
        if(!isEncrypting) {
            for(int i = 0; i < subkeys.length/2; i++) {
                temp = subkeys[i];
                subkeys[i] = subkeys[subkeys.length - i - 1];
                subkeys[subkeys.length - i - 1] = temp;
            }
        }
        
        return ret;
    }

}
