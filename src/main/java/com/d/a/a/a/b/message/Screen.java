package com.d.a.a.a.b.message;

import c.a.i;
import c.f.b.g;
import com.d.a.a.a.b.provider.UpMessageProvider;

/**
 * The smallest up message: one screen id argument under the screen type code.
 */
public final class Screen implements UpMessageProvider {
    private final String id;

    public Screen(String id) {
        g.b(id, "id");
        this.id = id;
    }

    @Override
    public UpMessage toUpMessage() {
        return new UpMessage(MessageType.SCREEN.getObfuscation(), i.a(new UpMessageArg(MessageField.SCREEN_ID.getObfuscation(), this.id)));
    }

    public String toString() {
        return "Screen(id=" + this.id + ")";
    }

    public int hashCode() {
        // The hash is just the id's hash, consistent with equals comparing only the id.
        return this.id != null?this.id.hashCode():0;
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof Screen) {
                Screen other = (Screen)o;
                if(g.a(this.id, other.id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
