/*
 * Reorders chars: those whose seed bit i is set fill slots 0 to 3 in order, the others fill from
 * slot 4. Once the back slots run out, the remaining chars go to the front.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class CharPermuter {

    public static char[] permuteChars(long seed, char[] in) {
        char[] out = new char[in.length];
        int outIndex = 0;
        int backIndex = 4;

        for(int i = 0; i < in.length; ++i) {
            if ((seed >>> i & 1L) == 1L && outIndex < 4 || backIndex >= out.length) {
                out[outIndex] = in[i];
                ++outIndex;
            } else {
                out[backIndex] = in[i];
                ++backIndex;
            }
        }

        return out;
    }

}
