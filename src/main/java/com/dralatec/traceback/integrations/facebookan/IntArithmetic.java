/*
 * Int helpers with Java int semantics; multiplyAdd returns a*c+b, and wrapIndex steps one back
 * cyclically, so idx 0, length 5 gives 4.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class IntArithmetic {
    
    public static int divide(int a, int b) {
        return a / b;
    }
    
    public static int remainder(int a, int b) {
        return a % b;
    }
    
    public static int multiplyAdd(int a, int b, int c) {
        return a * c + b;
    }
    
    public static int wrapIndex(int idx, int length) {
        return (idx + length - 1) % length;
    }

}
