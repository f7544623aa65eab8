/*
 * Holds the reply to one callback: the callback's numeric id and the list of ResponseData entries
 * that answer it. It is an immutable value whose equality and hash cover both fields.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class CallbackResponse {
    private final long responseCallbackId;
    private final List<ResponseData> response;

    public CallbackResponse(long responseCallbackId, List<ResponseData> response) {
        // The list must not be null, but the id has no range check, so zero and negative ids are
        // accepted.
        Intrinsics.checkParameterIsNotNull(response, "response");
        this.responseCallbackId = responseCallbackId;
        this.response = response;
    }

    public final long getResponseCallbackId() {
        return this.responseCallbackId;
    }

    public String toString() {
        return "Response(responseCallbackId=" + this.responseCallbackId + ", response=" + this.response + ")";
    }

    public int hashCode() {
        long callbackId = this.responseCallbackId;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For id 4294967297
        // (high half 1, low half 1) the halves cancel and this part of the hash is 0.
        int callbackIdHash = (int)(callbackId ^ callbackId >>> 32);
        List<ResponseData> response = this.response;
        return callbackIdHash * 31 + (response != null?response.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof CallbackResponse) {
                CallbackResponse other = (CallbackResponse)o;
                if(this.responseCallbackId == other.responseCallbackId && Intrinsics.areEqual(this.response, other.response)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
