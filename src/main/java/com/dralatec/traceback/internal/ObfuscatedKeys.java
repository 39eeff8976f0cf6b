/*
 * Holds a set of strings, each produced by decodeChars from a slice of one shared static char
 * table, and lets the prefix and suffix be replaced afterwards. withPrefix joins the current
 * prefix, one decoded char and a caller's suffix.
 */
package com.dralatec.traceback.internal;

public final class ObfuscatedKeys {
    /**
     * Each field reads its own slice by length, start offset and XOR key; e.g. suffix reads
     * table[24] through table[45].
     */
    private String prefix = decodeChars(24, 0, 0xc909).intern();
    private String suffix = decodeChars(22, 24, 0).intern();
    private String token = decodeChars(15, 46, 0x04c8).intern();
    private String key = decodeChars(10, 61, 0).intern();

    /**
     * decodeChars multiplies this by the char index, so the mask differs at each position.
     */
    private static long seed = 1180326149626809168L;

    private static char[] table = new char[]{};

    /**
     * Declared after seed and table, so both are already set when this static initializer runs.
     */
    private static String baseKey = decodeChars(15, 72, 0).intern();

    public static String getBase() {
        return baseKey;
    }

    public final String withPrefix(String suffix) {
        StringBuilder buffer = new StringBuilder();

        String prefix;

        // A null prefix, possible after setPrefix(null), is treated as empty, as is a null suffix
        // below.
        if (this.prefix != null) {
            prefix = this.prefix;
        } else {
            prefix = "";
        }

        StringBuilder builder = buffer.append(prefix).append(decodeChars(1, 71, 0xd88b).intern());

        if (suffix == null) {
            suffix = "";
        }

        return builder.append(suffix).toString();
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getSuffix() {
        return suffix;
    }

    public final void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public final String getToken() {
        return token;
    }

    // XORs a slice of the table with a position-dependent mask and the given key.
    private static String decodeChars(int length, int offset, int key) {
        char[] array = new char[length];

        for (int i = 0; i < length; i++) {
            // i * seed is a long, so the XOR runs in 64 bits and the cast keeps only the low 16.
            array[i] = (char) (table[offset + i] ^ i * seed ^ key);
        }

        return new String(array);
    }
}
