package com.dralatec.traceback.integrations.inmobi;

/**
 * The four substitution tables SymmetricBlockCipher reads. They belong to the SDK's hidden strings
 * and are blank in this tree, like its other tables.
 */
enum SubstitutionTables {
    /**
     * Single-element enum, so the JVM creates this one shared instance once, under class
     * initialisation.
     */
    INSTANCE;

    final int[][] tables = {};
}
