package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field bound to the object that holds it.
 */
public interface ObjectField<T> {
    /**
     * getValue and setValue act on the bound object through the field.
     */
    T getValue();

    void setValue(T value);

    Field getField();
}
