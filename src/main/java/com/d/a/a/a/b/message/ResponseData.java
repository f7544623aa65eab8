/*
 * Pairs a required key with an optional payload of any type and an optional list of ErrorResponse
 * entries, forming one item of a CallbackResponse. All three fields are compared with null-safe
 * equality, so two entries whose payloads and error lists are both null are equal when their keys
 * match.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class ResponseData {
    private final String responseDataKey;
    private final Object responseData;
    private final List<ErrorResponse> responseErrors;

    public ResponseData(String responseDataKey, Object responseData, List<ErrorResponse> responseErrors) {
        // Only the key is checked here. The payload and the error list may each be null, and
        // hashCode counts a null one as 0.
        Intrinsics.checkParameterIsNotNull(responseDataKey, "responseDataKey");
        this.responseDataKey = responseDataKey;
        this.responseData = responseData;
        this.responseErrors = responseErrors;
    }

    public String toString() {
        return "ResponseData(responseDataKey=" + this.responseDataKey + ", responseData=" + this.responseData + ", responseErrors=" + this.responseErrors + ")";
    }

    public int hashCode() {
        int keyHash = this.responseDataKey != null?this.responseDataKey.hashCode():0;
        Object responseData = this.responseData;
        // The hash runs key, then payload, then errors, multiplying the running result by 31 and
        // adding the next hash at each step. How the payload contributes depends on its own
        // hashCode.
        int result = keyHash * 31 + (responseData != null?responseData.hashCode():0);
        List<ErrorResponse> responseErrors = this.responseErrors;
        return result * 31 + (responseErrors != null?responseErrors.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof ResponseData) {
                ResponseData other = (ResponseData)o;
                if(Intrinsics.areEqual(this.responseDataKey, other.responseDataKey) && Intrinsics.areEqual(this.responseData, other.responseData) && Intrinsics.areEqual(this.responseErrors, other.responseErrors)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
