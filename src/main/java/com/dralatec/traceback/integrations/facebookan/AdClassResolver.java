/*
 * Tells whether an ad SDK class is present. create picks one of two resolvers from a flag: one
 * returns the NativeAdListener class directly, the other loads a class through Class.forName using
 * a name decoded at runtime. probeAdClass calls loadClass, logs a decoded debug message, and turns
 * any Throwable into false. Static counters are shared by every instance and are rewritten on most
 * calls.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

abstract class AdClassResolver {
    // Counters that drive the opaque branches below
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static int[] keyTable = {};

    /**
     * A true flag gives the resolver that uses the class literal; false gives the one that looks
     * the class up by name.
     */
    static AdClassResolver create(boolean disableReflection) {
        cursorB = (cursorA + 97) % 128;
        AdClassResolver resolver;
        if (disableReflection) {
            resolver = new AdClassResolver.DirectAdClassResolver((byte) 0);
        } else {
            resolver = new AdClassResolver.ReflectiveAdClassResolver((byte) 0);
            int counter = cursorA + 89;
            cursorB = counter % 128;
            if (counter % 2 == 0) {
                ((AdClassResolver) null).hashCode();
            }
        }
        return resolver;
    }

    /**
     * The catch is for Throwable, not just ClassNotFoundException, so a NoClassDefFoundError from
     * the direct resolver also gives false instead of escaping.
     */
    final boolean probeAdClass() {
        int counter = cursorA + 33;
        cursorB = counter % 128;
        try {
            if (counter % 2 == 0) {
                this.loadClass();
                LogUtils.LogDebug(decodeString(new int[]{}, 3).intern(), decodeString(new int[]{}, 16).intern());
            } else {
                this.loadClass();
                LogUtils.LogDebug(decodeString(new int[]{}, 33).intern(), decodeString(new int[]{}, 35).intern());
            }
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(new int[]{}, 33).intern(), decodeString(new int[]{}, 40).intern());
            return false;
        }
        cursorA = (cursorB + 83) % 128;
        return true;
    }

    // Decodes packed 4-char blocks with the key table and returns the first `length` chars
    private static String decodeString(int[] packed, int length) {
        cursorA = (cursorB + 33) % 128;
        char[] block = new char[4];
        // Each int carries two chars, so the output is twice the input length; each loop step
        // reads two ints and writes four chars.
        char[] decoded = new char[packed.length << 1];
        // Each call works on its own copy of the key table, so whatever cipherChars does to the
        // key does not reach later calls.
        int[] key = keyTable.clone();
        cursorA = (cursorB + 113) % 128;
        int index = 0;
        while (index < packed.length) {
            cursorA = (cursorB + 43) % 128;
            // The high 16 bits and low 16 bits of an int become two chars; for example 0x00410042
            // becomes 'A' then 'B'.
            block[0] = (char) (packed[index] >> 16);
            block[1] = (char) packed[index];
            // Reads packed[index + 1], so packed must have an even length.
            block[2] = (char) (packed[index + 1] >> 16);
            block[3] = (char) packed[index + 1];
            CharBlockCipher.cipherChars(block, key, false);
            decoded[index << 1] = block[0];
            decoded[(index << 1) + 1] = block[1];
            decoded[(index << 1) + 2] = block[2];
            decoded[(index << 1) + 3] = block[3];
            index += 2;
        }
        return new String(decoded, 0, length);
    }

    /**
     * Returns the target class. Throwing means the class is absent, and probeAdClass reports that
     * as false.
     */
    abstract Class loadClass() throws ClassNotFoundException;

    static final class ReflectiveAdClassResolver extends AdClassResolver {
        private static int cursorA2 = 0;
        private static int cursorB2 = 1;
        private static long xorKey = 8930828068108568504L;

        private ReflectiveAdClassResolver() {
        }

        /**
         * The byte argument is ignored; it lets create build an instance while the no-argument
         * constructor stays private.
         */
        ReflectiveAdClassResolver(byte unused) {
            this();
        }

        @Override
        final Class loadClass() throws ClassNotFoundException {
            cursorB2 = (cursorA2 + 79) % 128;
            // Because the name is only resolved here, at runtime, a missing class shows up as
            // ClassNotFoundException.
            Class resolved = Class.forName(decodeString("").intern());
            cursorB2 = (cursorA2 + 61) % 128;
            return resolved;
        }

        private static String decodeString(String encoded) {
            cursorB2 = (cursorA2 + 47) % 128;
            char[] chars;
            if (encoded != null) {
                int counter = cursorB2 + 19;
                cursorA2 = counter % 128;
                chars = encoded.toCharArray();
                if (counter % 2 != 0) {
                    ((ReflectiveAdClassResolver) null).hashCode();
                }
            } else {
                chars = null;
            }
            char[] decoded = CharPermuter.permuteChars(xorKey, chars);
            // The first four chars act as the rolling key for the rest
            for (int index = 4; index < decoded.length; index++) {
                // The cast keeps only the low 16 bits. For index 5, the char is XORed with
                // decoded[1] and with 1 * xorKey.
                decoded[index] = (char) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * xorKey);
            }
            // Removes the four key chars, so a decoded array of length n gives a string of length
            // n - 4.
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    static final class DirectAdClassResolver extends AdClassResolver {
        private DirectAdClassResolver() {
        }

        DirectAdClassResolver(byte unused) {
            this();
        }

        @Override
        final Class loadClass() {
            // If the SDK is absent, this class literal fails with an Error rather than
            // ClassNotFoundException.
            return NativeAdListener.class;
        }
    }
}
