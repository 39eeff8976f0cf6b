package com.dralatec.traceback.integrations.facebookan;

/**
 * The four substitution tables CharBlockCipher reads; left empty like the other tables.
 */
enum SubstitutionTables {
    /**
     * Single-element enum, so the JVM creates this one shared instance once, under class
     * initialisation.
     */
    INSTANCE;

    final int[][] tables = {};
}
