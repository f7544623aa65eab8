package com.priteRia.security2;

import android.content.Context;

/**
 * Reports whether the device passes both checks of the utility class, treating a checker exception
 * as not secure.
 */
public class DeviceSecurityChecker {

    public static boolean isDeviceSecure(Context context) {
        try {
            // Both checks must pass; the second runs only when the first returned true.
            if(com.cyvevex.digipass.sdk.utils.a.a_2.a(context) && com.cyvevex.digipass.sdk.utils.a.a_2.b(context)){
                return true;
            }
        } catch (com.cyvevex.digipass.sdk.utils.a.c_2 e) {
            // A failed check counts as not secure
        }

        return false;
    }

}
