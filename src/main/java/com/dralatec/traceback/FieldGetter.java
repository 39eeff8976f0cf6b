package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * Gives the fields of an object that a field search looks at.
 */
public interface FieldGetter {
    /**
     * Which of target's fields are returned is up to the implementation.
     */
    Field[] get(Object target);
}
