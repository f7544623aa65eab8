package com.cyvevex.digipass.sdk.utils.fingerprint.source;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintException;

import java.util.UUID;

public class DeviceIdProvider {

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The result is stored under the UUID key on every call, but store keeps only the first value
     * written.
     */
    public String getDeviceId(Context context) throws FingerprintException {
        String androidId = getAndroidId(context);
        SecureStore secureStore = new SecureStore(context, androidId);

        String seed;

        // Above API level 28 the serial is not read; a stored or new UUID is used instead
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            seed = resolveUuid(secureStore);
        } else {
            // getSerial can throw a SecurityException. We handle that in getSerialNumber().
            seed = getSerialNumber(context);
            if (seed == null || seed.equals(Build.UNKNOWN)) {
                // fallback to UUID if no serial is available or it is "unknown"
                seed = resolveUuid(secureStore);
            }
        }
        // A new UUID must be saved here, or every call would return a different value.
        secureStore.saveUuid(seed);
        return seed;
    }

    private String getSerialNumber(Context context) throws FingerprintException {
        String seed = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seed = Build.getSerial();
            } else {
                seed = Build.SERIAL;
            }
        } catch (SecurityException e) {
            // A SecurityException leads to -4402 only when READ_PHONE_STATE is not granted;
            // otherwise null is returned.
            checkPhoneStatePermission(context);
        }
        return seed;
    }

    /**
     * A new random UUID is not stored here, and the caller must save it.
     */
    private String resolveUuid(SecureStore secureStore) throws FingerprintException {
        // Reuse the stored UUID, or generate a new one.
        String uuid = secureStore.loadUuid();
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public String getHardwareId(Context context) throws FingerprintException {
        String androidId = getAndroidId(context);
        SecureStore secureStore = new SecureStore(context, androidId);
        String seed;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above API level 28 the IMEI is not read. Load a saved seed if it exists
            seed = secureStore.loadSerial();
        } else {
            // Reading the IMEI can throw a SecurityException. We handle that in readImei.
            seed = readImei(context);
            // If no IMEI is read and none was saved, null is returned.
            if (seed == null) { // could not read IMEI. fall back on saved seed.
                seed = secureStore.loadSerial();
            } else { // save the IMEI if it was captured successfully.
                secureStore.saveSerial(seed);
            }
        }

        return seed;
    }

    private String readImei(Context context) throws FingerprintException {
        String seed = null;
        try {
                final TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Slot 0 is read on API level 23 and above.
                    seed = systemService.getDeviceId(0);
                } else {
                    seed = systemService.getDeviceId();
                }
            } catch (SecurityException e) {
                checkPhoneStatePermission(context);
            }
        return seed;
    }

    // Throws -4402 when the phone state permission is not granted
    private void checkPhoneStatePermission(Context context) throws FingerprintException {
        // Only a denied permission throws, and a granted one returns normally.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            throw new FingerprintException(-4402);
    }
}
