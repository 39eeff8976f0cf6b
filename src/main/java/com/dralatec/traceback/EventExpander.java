package com.dralatec.traceback;

/**
 * Handed in with an activity listener config; the core keeps it with that config.
 */
public interface EventExpander {
}
