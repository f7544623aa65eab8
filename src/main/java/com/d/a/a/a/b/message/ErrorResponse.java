/*
 * Builds an error value from a type and a message, both checked non-null in the primary
 * constructor, and gives it value-based equals and hashCode. toString labels the value Error(...),
 * not ErrorResponse.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResponse {
    private final String errorMessage;
    private final String errorType;

    public ErrorResponse(String errorType, String errorMessage) {
        Intrinsics.checkParameterIsNotNull(errorType, "errorType");
        Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ErrorResponse) && Intrinsics.areEqual(this.errorType, ((ErrorResponse) obj).errorType) && Intrinsics.areEqual(this.errorMessage, ((ErrorResponse) obj).errorMessage);
        } else {
            return true;
        }
    }

    /**
     * A 31-based fold of both fields. errorType "a" (97) with errorMessage "b" (98) gives 97*31+98
     * = 3105.
     */
    public int hashCode() {
        String str = this.errorType;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        str = this.errorMessage;
        if (str != null) {
            i = str.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Error(errorType=");
        stringBuilder.append(this.errorType);
        stringBuilder.append(", errorMessage=");
        stringBuilder.append(this.errorMessage);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    // Bit 2 of the mask replaces the error message with an empty string.
    public ErrorResponse(String errorType, String errorMessage, int mask) {
        // The replacement happens before delegation. With mask 3 (3 & 2 = 2), a null errorMessage
        // passes the non-null check as the replacement string. With mask 1 (1 & 2 = 0), the
        // message is forwarded unchanged, so a null would be rejected.
        this(errorType, (mask & 2) != 0 ? "" : errorMessage);
    }
}
