package com.dralatec.traceback;

/**
 * What a field search looks for; built by a {@link FieldDefinitionBuilder}.
 */
public interface FieldDefinition {
}
