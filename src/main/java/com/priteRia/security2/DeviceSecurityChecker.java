/*
 * Returns true only when the SDK reports fingerprint support and at least one enrolled
 * fingerprint; a FingerprintException counts as false.
 */
package com.priteRia.security2;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.prompt.FingerprintException;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintHelper;

public class DeviceSecurityChecker {

    public static boolean isDeviceSecure(Context context) {
        try {
            // The && skips the enrolment check on hardware without support.
            if(FingerprintHelper.isSupported(context) && FingerprintHelper.hasEnrolledFingerprint(context)){
                return true;
            }
        } catch (FingerprintException e) {
            // A failed check counts as not secure
        }

        return false;
    }

}
