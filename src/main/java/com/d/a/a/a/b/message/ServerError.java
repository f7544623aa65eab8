/*
 * Holds an error description made of a type, a title, a numeric status and detail text; only the
 * detail has a getter here. Equality and hash cover all four fields, and null strings count as
 * equal to each other and hash to 0.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;

public final class ServerError {
    private String type;
    private String title;
    private int status;
    private String detail;

    public final String getDetail() {
        return this.detail;
    }

    public final int hashCode() {
        int typeHash = this.type != null?this.type.hashCode():0;
        String title = this.title;
        // The status is added as a plain int. With null type, title and detail and status 2, the
        // hash is ((0*31+0)*31+2)*31+0 = 62.
        int result = (typeHash * 31 + (title != null?title.hashCode():0)) * 31 + this.status;
        String detail = this.detail;
        return result * 31 + (detail != null?detail.hashCode():0);
    }

    public final boolean equals(Object o) {
        if(this != o) {
            if(o instanceof ServerError) {
                ServerError other = (ServerError)o;
                if(Intrinsics.areEqual(this.type, other.type) && Intrinsics.areEqual(this.title, other.title) && this.status == other.status && Intrinsics.areEqual(this.detail, other.detail)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final String toString() {
        return "ServerError(type=" + this.type + ", title=" + this.title + ", status=" + this.status + ", detail=" + this.detail + ")";
    }
}
