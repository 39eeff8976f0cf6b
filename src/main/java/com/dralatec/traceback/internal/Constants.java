package com.dralatec.traceback.internal;

/**
 * Holds static keys only and is never instantiated.
 */
public final class Constants {
    /** The key of an event's impression extras, which a filtered copy leaves out. */
    public static String FILTERED_KEY = Constants.class.getName() + ".filtered";

    private Constants() {
    }
}
