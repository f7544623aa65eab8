/*
 * Holds one key-value pair of an outgoing message, where the key is a field code string and the
 * value is text. Both must be non-null, which is why message builders drop absent optional fields
 * before creating an argument.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;

public final class UpMessageArg {
    private final String upMessageArgKey;
    private final String upMessageArgValue;

    public UpMessageArg(String upMessageArgKey, String upMessageArgValue) {
        Intrinsics.checkParameterIsNotNull(upMessageArgKey, "upMessageArgKey");
        // Both checks throw on null instead of storing it, so an argument never carries a missing
        // value.
        Intrinsics.checkParameterIsNotNull(upMessageArgValue, "upMessageArgValue");
        this.upMessageArgKey = upMessageArgKey;
        this.upMessageArgValue = upMessageArgValue;
    }

    public String toString() {
        return "UpMessageArg(upMessageArgKey=" + this.upMessageArgKey + ", upMessageArgValue=" + this.upMessageArgValue + ")";
    }

    public int hashCode() {
        int keyHash = this.upMessageArgKey != null?this.upMessageArgKey.hashCode():0;
        String upMessageArgValue = this.upMessageArgValue;
        // Two-field hash: key "a" (97) and value "b" (98) give 97 * 31 + 98 = 3105.
        return keyHash * 31 + (upMessageArgValue != null?upMessageArgValue.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof UpMessageArg) {
                UpMessageArg other = (UpMessageArg)o;
                if(Intrinsics.areEqual(this.upMessageArgKey, other.upMessageArgKey) && Intrinsics.areEqual(this.upMessageArgValue, other.upMessageArgValue)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
