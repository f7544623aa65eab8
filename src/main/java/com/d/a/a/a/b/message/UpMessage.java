/*
 * Represents one outgoing message: a type code string and an ordered list of key-value arguments,
 * built by Heartbeat, Login, Screen and Transaction. Both parts are required, and the object is an
 * immutable value compared and hashed by type and argument list.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class UpMessage {
    private final String upMessageType;
    private final List<UpMessageArg> upMessageArgs;

    public UpMessage(String upMessageType, List<UpMessageArg> upMessageArgs) {
        Intrinsics.checkParameterIsNotNull(upMessageType, "upMessageType");
        Intrinsics.checkParameterIsNotNull(upMessageArgs, "upMessageArgs");
        this.upMessageType = upMessageType;
        // The list reference is stored as given, with no copy made here.
        this.upMessageArgs = upMessageArgs;
    }

    public final String getUpMessageType() {
        return this.upMessageType;
    }

    public String toString() {
        return "UpMessage(upMessageType=" + this.upMessageType + ", upMessageArgs=" + this.upMessageArgs + ")";
    }

    public int hashCode() {
        int typeHash = this.upMessageType != null?this.upMessageType.hashCode():0;
        List<UpMessageArg> upMessageArgs = this.upMessageArgs;
        return typeHash * 31 + (upMessageArgs != null?upMessageArgs.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof UpMessage) {
                UpMessage other = (UpMessage)o;
                // Argument lists are compared element by element in order, so the same arguments
                // in a different order make two messages unequal.
                if(Intrinsics.areEqual(this.upMessageType, other.upMessageType) && Intrinsics.areEqual(this.upMessageArgs, other.upMessageArgs)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
