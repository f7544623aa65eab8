/*
 * Reports one screen by its id and turns it into an outgoing UpMessage of the screen type with a
 * single screen-id argument. Equality and hash depend on the id alone, so Screen objects with the
 * same id text are interchangeable in sets and maps.
 */
package com.d.a.a.a.b.message;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.sdk.mobile.android.internal.data.scan.UpMessageProvider;

public final class Screen implements UpMessageProvider {
    private final String id;

    public Screen(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.id = id;
    }

    @Override
    public UpMessage toUpMessage() {
        return new UpMessage(MessageType.SCREEN.getObfuscation(), CollectionsKt.listOf(new UpMessageArg(MessageField.SCREEN_ID.getObfuscation(), this.id)));
    }

    public String toString() {
        return "Screen(id=" + this.id + ")";
    }

    public int hashCode() {
        // Returns exactly the id's String hash, because the constructor guarantees the id is
        // non-null.
        return this.id != null?this.id.hashCode():0;
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof Screen) {
                Screen other = (Screen)o;
                if(Intrinsics.areEqual(this.id, other.id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
