/*
 * Builds a device fingerprint as the uppercase hex of a hash (algorithm 3) over device identifiers
 * and a seed. generate validates its options, then appends the uppercased Android ID and/or the
 * value from DeviceIdProvider.getDeviceId, then the seed, then a string decrypted from the
 * assembled static key. legacyFingerprint instead hashes the raw Android ID, the value from
 * getHardwareId and an optional seed. In both paths a SecurityException becomes -4402, hashing and
 * other failures become -4400, and FingerprintException codes raised lower down pass through
 * unchanged.
 */
package com.cyvevex.digipass.sdk.utils.fingerprint;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoResult;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.fingerprint.source.DeviceIdProvider;

import java.util.Locale;

public class Fingerprint {
    /**
     * Four 16-byte parts that generateWith copies in order into one 64-byte key.
     */
    private static final byte[] partA = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] partB = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] partC = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] partD = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static String generate(FingerprintOptions options) throws FingerprintException {
        return generateWith(options, new DeviceIdProvider());
    }

    private static String generateWith(FingerprintOptions options, DeviceIdProvider deviceIdProvider) throws FingerprintException {
        if (options == null) throw new FingerprintException(-4406);
        String seed = options.getSeed();
        Context context = options.getContext();
        boolean useSerial = options.isUseSerial();
        boolean useImei = options.isUseImei();

        // verify context & seed validity
        if (seed == null) throw new FingerprintException(-4403);
        // Seeds shorter than 64 characters are rejected; because the checks run in this order, a
        // null seed reports -4403 even when the context is also null.
        if (seed.length() < 64) throw new FingerprintException(-4404);
        if (!useSerial && !useImei) throw new FingerprintException(-4405);
        if (context == null) throw new FingerprintException(-4401);

        try {
            StringBuilder data = new StringBuilder();

            if (useSerial) {
                String androidId = deviceIdProvider.getAndroidId(context);
                // A null ID is skipped rather than appended; Locale.US keeps the uppercasing the
                // same whatever the device language.
                if (androidId != null) data.append(androidId.toUpperCase(Locale.US));
            }

            if (useImei) {
                // This call may itself throw FingerprintException (missing phone-state permission
                // or a SecureStore failure), which the first catch rethrows with its code intact.
                String deviceId = deviceIdProvider.getDeviceId(context);
                if (deviceId != null) data.append(deviceId.toUpperCase(Locale.US));
            }

            // append the user supplied seed
            data.append(seed);

            // assemble key
            byte[] key = new byte[64];
            // The parts fill offsets 0, 16, 32 and 48; the key's hex form is then decrypted by
            // decryptToString, and the resulting text is appended after the seed before hashing.
            System.arraycopy(partA, 0, key, 0, partA.length);
            System.arraycopy(partB, 0, key, 16, partB.length);
            System.arraycopy(partC, 0, key, 32, partC.length);
            System.arraycopy(partD, 0, key, 48, partD.length);

            // hash payload
            CryptoResult result = CryptoUtils.hashData((byte) 3, data.append(CryptoUtils.decryptToString(CryptoUtils.toHex(key))).toString().getBytes("UTF-8"));
            if (result.getCode() != 0) {
                throw new FingerprintException(-4400);
            }

            // return hex representation of hashed data
            byte[] hashValue = result.getData();
            return CryptoUtils.toHex(hashValue);
        } catch(FingerprintException e) {
            // Caught first so that codes set above are not replaced by the generic -4400.
            throw e;
        } catch(SecurityException e) {
            throw new FingerprintException(-4402);
        } catch(Exception e) {
            throw new FingerprintException(-4400, e);
        }
    }

    /**
     * @deprecated - this method relies on the {@link DeviceIdProvider#getHardwareId(Context)} method.
     */
    @Deprecated
    public static String legacyFingerprint(String seed, Context context) throws FingerprintException {
        return legacyFingerprintWith(seed, context, new DeviceIdProvider());
    }

    private static String legacyFingerprintWith(String seed, Context context, DeviceIdProvider deviceIdProvider) throws FingerprintException {
        // Unlike generate, there are no seed or flag checks: the seed may be null and is then
        // simply omitted.
        if (context == null) throw new FingerprintException(-4401);

        try {
            // fetch and store the android and hw ID
            String androidId = deviceIdProvider.getAndroidId(context);
            String hardwareId = deviceIdProvider.getHardwareId(context);

            StringBuilder data = new StringBuilder();
            // IDs are appended without uppercasing or null checks, and StringBuilder writes a null
            // String as the text "null".
            data.append(androidId).append(hardwareId);
            if (seed != null) data.append(seed);

            CryptoResult result = CryptoUtils.hashData((byte) 3, data.toString().getBytes("UTF-8"));
            if (result.getCode() != 0) throw new FingerprintException(-4400);

            final byte[] hashValue = result.getData();
            return CryptoUtils.toHex(hashValue);
        } catch(FingerprintException e) {
            throw e;
        } catch(SecurityException e) {
            throw new FingerprintException(-4402);
        } catch(Exception e) {
            throw new FingerprintException(-4400, e);
        }
    }
}
