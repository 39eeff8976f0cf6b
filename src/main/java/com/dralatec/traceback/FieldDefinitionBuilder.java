/*
 * Each setter returns the builder for chaining, and build gives the FieldDefinition that
 * IAgent.getField and getFields take.
 */
package com.dralatec.traceback;

public interface FieldDefinitionBuilder {
    FieldDefinitionBuilder setTypeToFind(Class<?> type);

    FieldDefinitionBuilder searchForExactType(boolean exact);

    FieldDefinitionBuilder addModifiersToExclude(int modifiers);

    FieldDefinitionBuilder searchInSuperclass(boolean inSuperclass);

    FieldDefinition build();
}
