package com.dralatec.traceback;

/**
 * Tells whether a field found by a field search is the one looked for.
 */
public interface ObjectFieldChecker {
    /**
     * May throw, for example when reading the field fails.
     */
    boolean check(ObjectField field) throws Exception;
}
