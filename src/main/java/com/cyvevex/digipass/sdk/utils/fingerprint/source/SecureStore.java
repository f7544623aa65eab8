/*
 * Keeps device identifiers in private SharedPreferences, encrypted with block algorithm 3 in mode
 * 4 under a key derived from the device ID passed in. store encrypts a value and writes it as
 * uppercase hex only when its slot is empty; load reads the hex back and decrypts it with the same
 * derived key and IV. saveSerial/loadSerial and saveUuid/loadUuid bind these to two fixed
 * preference keys. Any failure becomes FingerprintException -4408 on store or -4407 on load.
 */
package com.cyvevex.digipass.sdk.utils.fingerprint.source;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoResult;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintException;

class SecureStore {
    private final String serialKey = "w5oxWeVfJcQvzU4IhZyszQ";
    private final String uuidKey = "Jj61U8yBQiwrifsukk9qgw";
    private final String prefsName = "OneSpan_DeviceBinding";

    private final Context context;
    private final String deviceId;

    /**
     * A 32-byte key, one of the lengths that validateCipherArgs accepts for block algorithm 3.
     */
    private final int keyLength = 32;
    /**
     * Used both as the key-derivation salt and as the 16-byte IV that mode 4 requires.
     */
    private final byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    SecureStore(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }

    // Store seed to share pref with key, unless a value is already stored. Used to save IMEI and serial
    private void store(String key, String seed) throws FingerprintException {

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            // A value already stored is never overwritten, so the first serial or UUID saved stays
            // in place.
            if (seed == null || sharedPreferences.getString(key, null) != null) {
                return;
            }

            byte[] hashKey = deriveKey(deviceId);
            CryptoResult cryptoResult = CryptoUtils.encryptData((byte) 3, (byte) 4, hashKey, salt, seed.getBytes());

            int cryptoErrorCode = cryptoResult.getCode();
            if (cryptoErrorCode != 0) {
                throw new FingerprintException(cryptoErrorCode);
            }
            // The ciphertext is saved as uppercase hex, and load reverses this with hexToBytes.
            sharedPreferences.edit().putString(key, CryptoUtils.toHex(cryptoResult.getData())).apply();

        } catch (Exception ex) {
            // Also wraps the crypto-code exceptions thrown above, so callers always see -4408 with
            // the original exception as the cause.
            throw new FingerprintException(-4408, ex);
        }
    }

    private String load(String key) throws FingerprintException {

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(key, null);
            if (value == null) {
                return null;
            }

            byte[] hashKey = deriveKey(deviceId);
            CryptoResult cryptoResult = CryptoUtils.decryptData((byte) 3, (byte) 4, hashKey, salt, CryptoUtils.hexToBytes(value));

            int cryptoErrorCode = cryptoResult.getCode();
            if (cryptoErrorCode != 0) {
                throw new FingerprintException(cryptoErrorCode);
            }
            // Decoded with the platform default charset, matching the getBytes() call used in
            // store.
            return new String(cryptoResult.getData());
        } catch (Exception ex) {
            throw new FingerprintException(-4407, ex);
        }
    }

    private byte[] deriveKey(String androidId) throws FingerprintException {

        // A null ID becomes empty so that CryptoUtils.deriveKey does not reject it with -4210.
        if (androidId == null) {
            androidId = "";
        }
        byte[] src = androidId.getBytes();
        byte[] hashKey = null;
        // PBKDF2 with HMAC-SHA256 through KeyDerivation, 1000 iterations; the same device ID
        // always yields the same key.
        CryptoResult result = CryptoUtils.deriveKey((byte) 3, src, salt, 1000, keyLength);
        int cryptoErrorCode = result.getCode();
        if (cryptoErrorCode != 0) {
            throw new FingerprintException(cryptoErrorCode);
        }
        hashKey = result.getData();
        return  hashKey;
    }

    void saveSerial(String serial) throws FingerprintException {
        store(serialKey, serial);
    }

    String loadSerial() throws FingerprintException {
        return load(serialKey);
    }

    void saveUuid(String uuid) throws FingerprintException {
        store(uuidKey, uuid);
    }

    String loadUuid() throws FingerprintException {
        return load(uuidKey);
    }
}
