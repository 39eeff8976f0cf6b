/*
 * Small integer helpers; wrapDecrement steps an index back by one with wraparound, so index 0 with
 * length 5 gives 4.
 */
package com.dralatec.traceback.integrations.mopub;

public final class IntMath {
    public static int divide(int n, int d) { return n/d; }
    public static int remainder(int n, int d) { return n%d; }
    public static int multiplyAdd(int row, int column, int size) { return row * size + column; }

    public static int wrapDecrement(int idx, int length) {
        return (idx + length - 1) % length;
    }
}
