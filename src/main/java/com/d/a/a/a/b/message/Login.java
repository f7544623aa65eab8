/*
 * Records a login attempt as a user name and a success value, both required text, and turns it
 * into an outgoing UpMessage of the login type. The success value is passed through unchanged, so
 * the caller chooses its text form.
 */
package com.d.a.a.a.b.message;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.sdk.mobile.android.internal.data.scan.UpMessageProvider;

public final class Login implements UpMessageProvider {
    private final String userName;
    private final String success;

    public Login(String userName, String success) {
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(success, "success");
        this.userName = userName;
        this.success = success;
    }

    @Override
    public UpMessage toUpMessage() {
        // The argument order is fixed, with the user-name entry first and the success entry
        // second. UpMessage equality compares lists in order, so swapping them would make
        // otherwise equal messages differ.
        return new UpMessage(MessageType.LOGIN.getObfuscation(), CollectionsKt.listOf(new UpMessageArg[]{new UpMessageArg(MessageField.LOGIN_USER_NAME.getObfuscation(), this.userName), new UpMessageArg(MessageField.LOGIN_SUCCESS.getObfuscation(), this.success)}));
    }

    public String toString() {
        return "Login(userName=" + this.userName + ", success=" + this.success + ")";
    }

    public int hashCode() {
        // Standard two-field hash: the user name's hash times 31, plus the success value's hash.
        int userNameHash = this.userName != null?this.userName.hashCode():0;
        String success = this.success;
        return userNameHash * 31 + (success != null?success.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof Login) {
                Login other = (Login)o;
                if(Intrinsics.areEqual(this.userName, other.userName) && Intrinsics.areEqual(this.success, other.success)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
