package com.dralatec.traceback.integrations.facebookan;

public final class CharBlockCipher {
    
    public static int[] cipherChars(char[] data, int[] sbox, boolean isEncrypting) {
        int[] ret = new int[2];
        
        int left = data[0] << 16;
        left += data[1];
        int right = data[2] << 16;
        right += data[3];
        
        int temp;
        
        if(!isEncrypting) {
            for(int i = 0; i < sbox.length/2; i++) {
                temp = sbox[i];
                sbox[i] = sbox[sbox.length - i - 1];
                sbox[sbox.length - i - 1] = temp;
            }
        }
        
        for(int i = 0; i < 16; i++) {
            temp = left ^ sbox[i];
            
            SubstitutionTables T = SubstitutionTables.INSTANCE;
            
            left = right ^ (((   T.tables[0][temp >>> 24] + 
                    T.tables[1][temp>>>16 & 0xFF]) ^ 
                    T.tables[2][temp >>> 8 & 0xFF]) + 
                    T.tables[3][temp & 0xFF]);
            
            right = temp;
        }
        
        temp = left ^ sbox[16];
        right = right ^ sbox[17];
        left = temp;
        
        ret[0] = right;
        ret[1] = left;
    
        data[0] = (char)(ret[0] >>> 16);
        data[1] = (char)ret[0];
        data[2] = (char)(ret[1] >>> 16);
        data[3] = (char)ret[1];
        
        if(!isEncrypting) {
            for(int i = 0; i < sbox.length/2; i++) {
                temp = sbox[i];
                sbox[i] = sbox[sbox.length - i - 1];
                sbox[sbox.length - i - 1] = temp;
            }
        }
        
        return ret;
    }

}
