/*
 * An unchecked exception for a message field that has no wire name.
 */
package com.d.a.a.a.d.b.a;

/**
 * Thrown when a message field has no mapping to its wire name; reported as UNKNOWN_FIELD_MAPPING.
 */
public final class UnmappedFieldException extends RuntimeException {
    public UnmappedFieldException(String field) {
        // The message includes the field name.
        super("No mapping for field " + field);
    }
}
