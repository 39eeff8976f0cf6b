/*
 * Small static int helpers; for example, previousIndex(0, 5) steps back with wraparound as (0 + 5
 * - 1) % 5 = 4.
 */
package com.dralatec.traceback.integrations.inmobi;

public final class IntMath {
    /**
     * divide and remainder both throw ArithmeticException for a zero divisor.
     */
    public static int divide(final int dividend, final int divisor) {
        return dividend / divisor;
    }
    
    public static int remainder(final int dividend, final int divisor) {
        return dividend % divisor;
    }
    
    /**
     * Note the argument order: the result is value * factor + addend.
     */
    public static int multiplyAdd(final int value, final int addend, final int factor) {
        return value * factor + addend;
    }
    
    public static int previousIndex(final int index, final int size) {
        return (index + size - 1) % size;
    }
}
