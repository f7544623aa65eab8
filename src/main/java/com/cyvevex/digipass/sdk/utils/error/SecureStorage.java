/*
 * Keeps an app's string and byte values under alphanumeric keys, encrypted in memory with a random
 * per-instance key and persisted to one private file per store id. The constructor validates its
 * input, then either loads and decrypts an existing file, re-encrypting each entry into the
 * in-memory maps, or starts empty; put, get, remove and clear change only memory, and initialize
 * writes the file. The file key is derived from the caller's master key and iteration count, and
 * on API 23 and up it may also be passed through an HMAC held in the Android keystore under an
 * alias hashed from the store id. Failures surface as StorageException with negative codes,
 * unexpected ones mostly as -4300.
 */
package com.cyvevex.digipass.sdk.utils.error;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoResult;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import lombok.SneakyThrows;

public class SecureStorage {

    /**
     * Separates records in the serialized store; checkValue rejects string values containing it,
     * so parsing stays unambiguous.
     */
    private static final String RECORD_SEPARATOR = CryptoUtils.decryptToString("AF7E");

    /**
     * Separates key, value and type inside one record; checkValue rejects string values that
     * contain it.
     */
    private static final String FIELD_SEPARATOR = CryptoUtils.decryptToString("AF71");

    // Key material parts (placeholder values), combined in groups of four into 64-byte buffers
    private static final byte[] key_f0 = new byte[16];
    private static final byte[] key_f1 = new byte[16];
    private static final byte[] key_f2 = new byte[16];
    private static final byte[] key_f3 = new byte[16];
    /**
     * key_f4 through key_f7 are joined only in loadStore, as the integrity key of keyed-format
     * files, while key_f0 through key_f3 are the material for the payload key of plain and keyed
     * files.
     */
    private static final byte[] key_f4 = new byte[16];
    private static final byte[] key_f5 = new byte[16];
    private static final byte[] key_f6 = new byte[16];
    private static final byte[] key_f7 = new byte[16];

    // Placeholder values
    private static final byte[] wrapKey = new byte[16];
    /**
     * textKey yields the integrity-hash key in decryptText, just as wrapKey yields the wrapping
     * key material in initialize and loadStore.
     */
    private static final byte[] textKey = new byte[16];

    /**
     * Version markers; loadStore compares them with the file's first four characters to choose the
     * key derivation and the file layout.
     */
    private static final String markerPlain = CryptoUtils.decryptToString("5DE67824");
    private static final String markerKeyed = CryptoUtils.decryptToString("5DE67827");
    private static final String markerHmac = CryptoUtils.decryptToString("5DE67826");
    private static final String baseHeader = CryptoUtils.decryptToString("5DE67821");

    /**
     * Every file saveStore writes starts with this marker, which loadStore handles in its final
     * branch together with the HMAC marker.
     */
    private static final String fileVersion = baseHeader;

    /**
     * Set by every constructor call and shared across instances; keyExists and macWithKey use it
     * as the legacy keystore alias.
     */
    private static String packageName;

    private static final String fileNamePrefix = CryptoUtils.decryptToString("3B921B4A");

    /**
     * Evaluated once at class load; keystore use is attempted only when it is true.
     */
    private static boolean hasMarshMallow = Build.VERSION.SDK_INT >= 23;

    /**
     * Provider name used for every KeyGenerator, SecretKeyFactory and KeyStore lookup in this
     * class.
     */
    private static final String KEY_STORE = CryptoUtils.decryptToString("2CB82C676B142867975AF6A413E372");

    /**
     * Only public way to build an instance; it loads an existing file at once, so it can throw
     * StorageException.
     */
    public static SecureStorage create(String storeId, String appMasterKey, int iterations, Context context) {
        return new SecureStorage(storeId, appMasterKey, iterations, context);
    }


    private final String storeId;

    /**
     * masterKey and maskBytes are the per-instance key and IV for in-memory value encryption; they
     * are never written to the file, so every load re-encrypts entries under fresh values.
     */
    private byte[] masterKey;

    private byte[] maskBytes;

    /**
     * A key lives in at most one of the two maps, because each put method removes it from the
     * other map first.
     */
    private Map<String, byte[]> stringStore;

    private Map<String, byte[]> binaryStore;

    /**
     * Checks run in order: context (-4306), store id, then iterations (-4307). StorageException
     * passes through unchanged and any other exception becomes -4300.
     */
    @SneakyThrows
    private SecureStorage(String activityId, String encryptionKey, int iterations, Context context) {
        try {
            checkContext(context);
            checkStoreId(activityId);
            checkPositive(iterations);
            SecureStorage.packageName = context.getPackageName();
            this.storeId = activityId;
            // Must be set before loadStore, since parseEntries encrypts each loaded value with it.
            this.masterKey = randomBytes(32);
            this.maskBytes = randomBytes(16);
            if (hasStoredFile(activityId, context)) {
                // A true result means the keystore key's KeyInfo could not be read, so the key is
                // deleted and the file is rewritten under a new one.
                if (loadStore(encryptionKey, iterations, activityId, context)) {
                    deleteKey();
                    initialize(encryptionKey, iterations, context);
                }
            } else {
                // No file, or one shorter than a marker: start empty and write nothing until
                // initialize is called.
                stringStore = new HashMap<>();
                binaryStore = new HashMap<>();
            }
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    private String keyAlias() {
        // Hashing the store id with a fixed suffix gives the same alias on every launch, so each
        // store finds its own keystore key; the hex digest is the alias.
        CryptoResult hashData = CryptoUtils.hashData((byte) 3, (storeId + "329D2D6C").getBytes());
        if (hashData.getCode() != 0) {
            throwError(hashData.getCode());
        }
        return CryptoUtils.toHex(hashData.getData());
    }

    /**
     * Returns the data of CryptoUtils.resultForCode for the requested count and turns a nonzero
     * code into a StorageException.
     */
    private static byte[] randomBytes(int count) {
        CryptoResult result = CryptoUtils.resultForCode(count);
        if (result.getCode() != 0) {
            throwError(result.getCode());
        }
        return result.getData();
    }

    /**
     * Computes a MAC of data under the hex-decoded key; callers use it to turn wrapKey and textKey
     * into working keys.
     */
    private static byte[] transformBytes(byte[] data, String keyHex) {
        CryptoResult result = CryptoUtils.computeMac(data, CryptoUtils.hexToBytes(keyHex));
        if (result.getCode() != 0) {
            throwError(result.getCode());
        }
        return result.getData();
    }

    /**
     * Derives the file key and saves every in-memory entry. It also creates the per-store keystore
     * key when needed, so call it after changes that must persist.
     */
    @SneakyThrows
    public void initialize(String appMasterKey, int iterations, Context context) {
        try {
            checkContext(context);
            checkPositive(iterations);
            // The key is created only when the hardware test passes and the alias is absent, so an
            // existing key is reused.
            if (isHardwareBacked() && !hasDefaultKey()) {
                createKey();
            }
            byte[] wrappingKey = transformBytes(wrapKey, "D60847D9882AF9C526DD62895C7CB230845B73C0B25821EE472ADEC263F78DFDCA2A0F43CFAE941FC56F986ED000FD619A3F3D485FC1B9354F83FA600051D985");
            byte[] derivedKey = new byte[32];
            try {
                // A true result means the key's KeyInfo was unreadable; the key is recreated and
                // derivation repeated once with the new key.
                if (deriveKeyDefault(appMasterKey, iterations, wrappingKey, isDefaultKeyAvailable(), derivedKey)) {
                    deleteKey();
                    createKey();
                    deriveKeyDefault(appMasterKey, iterations, wrappingKey, isDefaultKeyAvailable(), derivedKey);
                }
            } catch (Exception e) {
                // Any keystore failure drops the key and falls back to password-only derivation,
                // so saving can still proceed.
                deleteKey();
                deriveKeyDefault(appMasterKey, iterations, wrappingKey, false, derivedKey);
            }
            // The derived and wrapping keys are wiped only after the write, because saveStore
            // needs the derived key.
            saveStore(derivedKey, context);
            CryptoUtils.wipe(derivedKey);
            CryptoUtils.wipe(wrappingKey);
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Encrypts the value under the instance key; a key that held bytes moves to the string map.
     * Only memory changes until initialize runs.
     */
    @SneakyThrows
    public void putString(String key, String value) {
        try {
            checkKey(key);
            checkValue(value);
            if (binaryStore.containsKey(key)) {
                binaryStore.remove(key);
            }
            stringStore.put(key, encrypt(value.getBytes()));
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Same as putString for raw bytes; a key that held a string moves to the byte map.
     */
    @SneakyThrows
    public void putBytes(String key, byte[] data) {
        try {
            checkKey(key);
            checkBytes(data);
            if (stringStore.containsKey(key)) {
                stringStore.remove(key);
            }
            binaryStore.put(key, encrypt(data));
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Throws -4311 when the key is in neither map.
     */
    @SneakyThrows
    public void remove(String key) {
        try {
            checkKey(key);
            if (stringStore.containsKey(key)) {
                stringStore.remove(key);
            } else if (binaryStore.containsKey(key)) {
                binaryStore.remove(key);
            } else {
                throw new StorageException(-4311);
            }
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Throws -4315 when the key holds bytes and -4311 when it is absent; the decrypted bytes are
     * decoded with the platform charset.
     */
    @SneakyThrows
    public String getString(String key) {
        try {
            checkKey(key);
            if (binaryStore.containsKey(key)) {
                throw new StorageException(-4315);
            } else if (stringStore.containsKey(key)) {
                return new String(decrypt(stringStore.get(key)));
            } else {
                throw new StorageException(-4311);
            }
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Mirror of getString: -4315 when the key holds a string, -4311 when absent.
     */
    @SneakyThrows
    public byte[] getBytes(String key) {
        try {
            checkKey(key);
            if (stringStore.containsKey(key)) {
                throw new StorageException(-4315);
            } else if (binaryStore.containsKey(key)) {
                return decrypt(binaryStore.get(key));
            } else {
                throw new StorageException(-4311);
            }
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Decrypts every entry into one map whose values are String or byte[] by origin; since a key
     * sits in only one map, nothing is overwritten. Every failure, including a StorageException
     * from decrypt, becomes -4300.
     */
    public Map<String, Object> getAll() throws StorageException {
        try {
            HashMap hashMap = new HashMap();
            for (Map.Entry<String, byte[]> entry : stringStore.entrySet()) {
                hashMap.put(entry.getKey(), new String(decrypt(entry.getValue())));
            }
            for (Map.Entry<String, byte[]> entry2 : binaryStore.entrySet()) {
                hashMap.put(entry2.getKey(), decrypt(entry2.getValue()));
            }
            return hashMap;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    @SneakyThrows
    public boolean contains(String key) {
        try {
            checkKey(key);
            return stringStore.containsKey(key) || binaryStore.containsKey(key);
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * Empties only the in-memory maps; the file keeps its entries until initialize saves again.
     */
    public void clear() throws StorageException {
        try {
            stringStore.clear();
            binaryStore.clear();
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    private static void checkContext(Context context) throws StorageException {
        if (context == null) {
            throw new StorageException(-4306);
        }
    }

    private static void checkPositive(int count) throws StorageException {
        if (count <= 0) {
            throw new StorageException(-4307);
        }
    }

    /**
     * Hyphens, underscores and dots are mapped to 'x' before the alphanumeric test, so
     * "my-store_1.a" is tested as "myxstorex1xa" and passes. Null gives -4301, bad characters
     * -4303, and length 0 or over 100 gives -4302.
     */
    private static void checkStoreId(String storeId) throws StorageException {
        if (storeId == null) {
            throw new StorageException(-4301);
        } else if (!CryptoUtils.isAlphanumeric(storeId.replace('-', 'x').replace('_', 'x').replace('.', 'x'))) {
            throw new StorageException(-4303);
        } else if (storeId.length() == 0 || storeId.length() > 100) {
            throw new StorageException(-4302);
        }
    }

    /**
     * Codes follow check order: null -4308, length outside 1 to 100 -4309, then non-alphanumeric
     * -4310. Unlike store ids, keys may not contain '-', '_' or '.'.
     */
    private static void checkKey(String str) throws StorageException {
        if (str == null) {
            throw new StorageException(-4308);
        } else if (str.length() > 100 || str.length() == 0) {
            throw new StorageException(-4309);
        } else if (!CryptoUtils.isAlphanumeric(str)) {
            throw new StorageException(-4310);
        }
    }

    /**
     * Null gives -4312; a value containing either separator gives -4314, since it would split into
     * extra fields when loaded.
     */
    private static void checkValue(String value) throws StorageException {
        if (value == null) {
            throw new StorageException(-4312);
        } else if (value.contains(RECORD_SEPARATOR) || value.contains(FIELD_SEPARATOR)) {
            throw new StorageException(-4314);
        }
    }

    /**
     * Byte values need no separator check because serializeEntries writes them as hex.
     */
    private static void checkBytes(byte[] data) throws StorageException {
        if (data == null) {
            throw new StorageException(-4312);
        }
    }

    /**
     * Encrypts with masterKey and maskBytes, so ciphertexts are readable only through this
     * instance; decrypt reverses it with the same parameters.
     */
    private byte[] encrypt(byte[] data) {
        CryptoResult result = CryptoUtils.encryptData((byte) 3, (byte) 4, masterKey, maskBytes, data);
        if (result.getCode() != 0) {
            throwError(result.getCode());
            return null;
        }
        return result.getData();
    }

    private byte[] decrypt(byte[] data) {
        CryptoResult result = CryptoUtils.decryptData((byte) 3, (byte) 4, masterKey, maskBytes, data);
        if (result.getCode() != 0) {
            throwError(result.getCode());
            return null;
        }
        return result.getData();
    }

    /**
     * Returns the hex keyed hash of data, keyed with a MAC of textKey; saveStore appends it and
     * loadStore compares it with the file's last 64 characters.
     */
    private String decryptText(byte[] data) {
        byte[] macKey = transformBytes(textKey, "8FEA624303F97DBC03ACF3C9680C9BE93B36954226569A2FDEA2381C30E904444E03723CAE2A6AC034B40891CDF204AF306F374526A4766629D127AA7D4F9A7A");
        String encoded = encodeBytes(data, macKey);
        CryptoUtils.wipe(macKey);
        return encoded;
    }

    /**
     * Hashes data under the given key and returns it as hex; a nonzero crypto code throws.
     */
    private String encodeBytes(byte[] data, byte[] key) {
        CryptoResult result = CryptoUtils.hashDataWithKey((byte) 3, key, data);
        if (result.getCode() != 0) {
            throwError(result.getCode());
            return null;
        }
        return CryptoUtils.toHex(result.getData());
    }

    /**
     * The file must exist and be at least as long as a marker, so loadStore can read the marker.
     */
    private static boolean hasStoredFile(String storeId, Context context) {
        for (String str : context.fileList()) {
            if (str.equals(fileName(storeId))) {
                File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName(storeId));
                if (file.exists() && file.length() >= markerPlain.length()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies four 16-byte parts to offsets 0, 16, 32 and 48 of a 64-byte buffer and derives from
     * it without the keystore MAC, so the return is always false.
     */
    private boolean deriveFromKeyParts(String appMasterKey, int iterations, byte[] f0, byte[] f1, byte[] f2, byte[] f3, byte[] output) throws StorageException {
        byte[] keyMaterial = new byte[64];
        System.arraycopy(f0, 0, keyMaterial, 0, f0.length);
        System.arraycopy(f1, 0, keyMaterial, 16, f1.length);
        System.arraycopy(f2, 0, keyMaterial, 32, f2.length);
        System.arraycopy(f3, 0, keyMaterial, 48, f3.length);
        return deriveKeyDefault(appMasterKey, iterations, keyMaterial, false, output);
    }

    /**
     * Writes 32 derived bytes to output. The return is true only when the keystore key was used
     * but its KeyInfo could not be read.
     */
    private boolean deriveKey(String appMasterKey, int iterations, byte[] keyMaterial, boolean withDek, boolean useLegacyDek, byte[] output) throws StorageException {
        byte[] passwordBytes = new byte[0];
        if (appMasterKey != null) {
            passwordBytes = appMasterKey.getBytes();
        }
        // A null master key becomes an empty password rather than failing; the password bytes are
        // wiped right after derivation.
        CryptoResult kds = CryptoUtils.deriveKey((byte) 3, passwordBytes, keyMaterial, iterations, 32);
        CryptoUtils.wipe(passwordBytes);
        if (kds.getCode() != 0) {
            throwError(kds.getCode());
            return true;
        }
        System.arraycopy(kds.getData(), 0, output, 0, 32);
        boolean dekMismatch = false;
        // Callers set withDek only when the chosen keystore alias exists; the derived bytes are
        // then replaced by the first 32 bytes of the keystore MAC over them, so the file key also
        // depends on that keystore entry.
        if (withDek) {
            byte[] usedDek = new byte[32];
            dekMismatch = macWithKey(output, useLegacyDek, usedDek);
            System.arraycopy(usedDek, 0, output, 0, 32);
        }
        return dekMismatch;
    }

    /**
     * Always uses the per-store alias rather than the package-name alias.
     */
    private boolean deriveKeyDefault(String appMasterKey, int iterations, byte[] keyMaterial, boolean withDek, byte[] output) throws StorageException {
        return deriveKey(appMasterKey, iterations, keyMaterial, withDek, false, output);
    }

    /**
     * Writes marker, 16-byte IV as 32 hex chars, ciphertext hex, then the 64-char hex hash;
     * loadStore and decryptPayload read these positions back.
     */
    private void saveStore(byte[] key, Context context) {
        String serialized = serializeEntries();
        byte[] iv = randomBytes(16);
        CryptoResult cryptoResult = CryptoUtils.encryptData((byte) 3, (byte) 3, key, iv, serialized.getBytes());
        if (cryptoResult.getCode() != 0) {
            throwError(cryptoResult.getCode());
            return;
        }
        String saltHex = CryptoUtils.toHex(iv);
        String byteHex = CryptoUtils.toHex(cryptoResult.getData());
        String prefix = fileVersion + saltHex + byteHex;
        // The hash covers marker, IV and ciphertext, with the whole prefix decoded from hex to
        // bytes.
        writeFile(context, prefix + decryptText(CryptoUtils.hexToBytes(prefix)));
    }

    // File layout: 4-char version marker, then hex data; all but the plain format end with a 64-char integrity hash
    @SneakyThrows
    private boolean loadStore(String appMasterKey, int iterations, String storeId, Context context) {
        // Returns what the derivation reported: true when the keystore key's KeyInfo was
        // unreadable, which makes the constructor replace the key and resave.
        boolean dekMismatch;
        String rawData = readFile(storeId, context);
        String versionMarker = rawData.substring(0, 4);
        CryptoResult decryptResult;
        // Plain files have no IV or hash: everything after the marker is ciphertext, decrypted
        // with a null IV under the key from key_f0 to key_f3.
        if (versionMarker.equals(markerPlain)) {
            byte[] plainKey = new byte[32];
            dekMismatch = deriveFromKeyParts(appMasterKey, iterations, key_f0, key_f1, key_f2, key_f3, plainKey);
            decryptResult = CryptoUtils.decryptData((byte) 3, (byte) 3, plainKey, null, CryptoUtils.hexToBytes(rawData.substring(4)));
            CryptoUtils.wipe(plainKey);
        } else {
            // Marker and data without the trailing 64-char hash, as bytes; the stored hash was
            // computed over exactly this.
            byte[] decryptedData = CryptoUtils.hexToBytes(rawData.substring(0, rawData.length() - 64));
            String integrityValue;
            byte[] payloadKey;
            // Keyed files take the payload key from key_f0 to key_f3 and hash with key_f4 to
            // key_f7, with no keystore involvement.
            if (versionMarker.equals(markerKeyed)) {
                payloadKey = new byte[32];
                dekMismatch = deriveFromKeyParts(appMasterKey, iterations, key_f0, key_f1, key_f2, key_f3, payloadKey);
                byte[] integrityKey = new byte[64];
                System.arraycopy(key_f4, 0, integrityKey, 0, key_f4.length);
                System.arraycopy(key_f5, 0, integrityKey, 16, key_f5.length);
                System.arraycopy(key_f6, 0, integrityKey, 32, key_f6.length);
                System.arraycopy(key_f7, 0, integrityKey, 48, key_f7.length);
                integrityValue = encodeBytes(decryptedData, integrityKey);
                CryptoUtils.wipe(integrityKey);
            } else {
                // Every other marker, including the one saveStore writes, uses the wrapping key;
                // the HMAC marker selects the package-name alias, others the per-store alias, and
                // the keystore MAC applies only if that alias exists on API 23 and up.
                boolean hmacFormat = versionMarker.equals(markerHmac);
                byte[] wrappingKey = transformBytes(wrapKey, "D60847D9882AF9C526DD62895C7CB230845B73C0B25821EE472ADEC263F78DFDCA2A0F43CFAE941FC56F986ED000FD619A3F3D485FC1B9354F83FA600051D985");
                payloadKey = new byte[32];
                dekMismatch = deriveKey(appMasterKey, iterations, wrappingKey, isKeyAvailable(hmacFormat), hmacFormat, payloadKey);
                integrityValue = decryptText(decryptedData);
                CryptoUtils.wipe(wrappingKey);
            }
            String storedHash = rawData.substring(rawData.length() - 64, rawData.length());
            // A mismatch throws -4316 before any decryption is tried.
            if (!integrityValue.equals(storedHash)) {
                throw new StorageException(-4316);
            }
            // decryptPayload wipes payloadKey, so it is not used again here.
            decryptResult = decryptPayload(rawData, payloadKey);
        }
        if (decryptResult.getCode() != 0) {
            throwError(decryptResult.getCode());
            return dekMismatch;
        } else {
            try {
                parseEntries(new String(decryptResult.getData()));
            } catch (StorageException ex) {
                // Files with the HMAC marker that decrypt but do not parse are retried with the
                // key derived without any keystore MAC; any other parse failure is rethrown.
                if (ex.getCode() == -4305 && versionMarker.equals(markerHmac)) {
                    byte[] fallbackKeyMaterial = transformBytes(wrapKey, "D60847D9882AF9C526DD62895C7CB230845B73C0B25821EE472ADEC263F78DFDCA2A0F43CFAE941FC56F986ED000FD619A3F3D485FC1B9354F83FA600051D985");
                    byte[] fallbackKey = new byte[32];
                    dekMismatch = deriveKeyDefault(appMasterKey, iterations, fallbackKeyMaterial, false, fallbackKey);
                    CryptoUtils.wipe(fallbackKeyMaterial);
                    decryptResult = decryptPayload(rawData, fallbackKey);
                    if (decryptResult.getCode() != 0) {
                        throwError(decryptResult.getCode());
                        return dekMismatch;
                    }
                    parseEntries(new String(decryptResult.getData()));
                } else {
                    throw ex;
                }
            }
            return dekMismatch;
        }
    }

    /**
     * Assumes the saved layout: characters 4 to 36 are the IV in hex, and the ciphertext runs up
     * to the final 64 characters. Wipes payloadKey, so callers must not reuse it.
     */
    private static CryptoResult decryptPayload(String rawData, byte[] payloadKey) {
        String saltHex = rawData.substring(4, 36);
        String cipherHex = rawData.substring(36, rawData.length() - 64);
        CryptoResult result = CryptoUtils.decryptData((byte) 3, (byte) 3, payloadKey, CryptoUtils.hexToBytes(saltHex), CryptoUtils.hexToBytes(cipherHex));
        CryptoUtils.wipe(payloadKey);
        return result;
    }

    /**
     * Rebuilds both maps from scratch, so entries from an earlier load do not survive. Each record
     * is key, value and type, with 0 for a string and 1 for hex bytes, so value 0A0B with type 1
     * stores the bytes 0x0A, 0x0B. Any failure becomes -4305.
     */
    private void parseEntries(String serializedEntries) throws StorageException {
        try {
            stringStore = new HashMap<>();
            binaryStore = new HashMap<>();
            String[] recordArray = serializedEntries.split(RECORD_SEPARATOR);
            // An empty payload splits into one empty string, which means a store with no entries.
            if (recordArray.length == 1 && recordArray[0].length() == 0) {
                return;
            }
            for (String record : recordArray) {
                String[] fieldArray = record.split(FIELD_SEPARATOR);
                if (fieldArray.length < 2) {
                    throw new StorageException(-4305);
                }
                String entryKey = fieldArray[0];
                String entryValue = fieldArray[1];
                if (Byte.parseByte(fieldArray[2]) == 0) {
                    stringStore.put(entryKey, encrypt(entryValue.getBytes()));
                } else {
                    binaryStore.put(entryKey, encrypt(CryptoUtils.hexToBytes(entryValue)));
                }
            }
        } catch (Exception e) {
            throw new StorageException(-4305);
        }
    }

    /**
     * Inverse of parseEntries: decrypts each value, writing strings as text and bytes as hex;
     * isFirst is shared by both loops, so no separator comes before the first record.
     */
    private String serializeEntries() {
        StringBuilder result = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, byte[]> entry : stringStore.entrySet()) {
            String key = entry.getKey();
            byte[] value = decrypt(entry.getValue());
            if (!isFirst) {
                result.append(RECORD_SEPARATOR);
            } else {
                isFirst = false;
            }
            result.append(key);
            result.append(FIELD_SEPARATOR);
            result.append(new String(value));
            result.append(FIELD_SEPARATOR);
            result.append(0);
        }
        for (Map.Entry<String, byte[]> entry : binaryStore.entrySet()) {
            String key = entry.getKey();
            byte[] value = decrypt(entry.getValue());
            if (!isFirst) {
                result.append(RECORD_SEPARATOR);
            } else {
                isFirst = false;
            }
            result.append(key);
            result.append(FIELD_SEPARATOR);
            result.append(CryptoUtils.toHex(value));
            result.append(FIELD_SEPARATOR);
            result.append(1);
        }
        return result.toString();
    }

    /**
     * Overwrites the store's private file; flush and sync before close so the bytes reach storage
     * before the method returns.
     */
    @SneakyThrows
    private void writeFile(Context context, String data) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName(storeId), Context.MODE_PRIVATE);
            fos.write(data.getBytes());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.getFD().sync();
                    fos.close();
                } catch (IOException ioOut) {
                    throw ioOut;
                }
            }
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the platform charset; open or
     * read failures become -4305.
     */
    @SneakyThrows
    private String readFile(String storeId, Context context) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        try {
            fis = context.openFileInput(fileName(storeId));
            while (true) {
                int read = fis.read(buffer);
                if (read == -1) {
                    break;
                }
                bao.write(buffer, 0, read);
            }
        } catch (Exception e) {
            throw new StorageException(-4305, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioOut) {
                    throw ioOut;
                }
            }
        }
        return new String(bao.toByteArray());
    }

    /**
     * Always throws: the crypto result code is appended to the message of the -4300 exception's
     * cause.
     */
    @SneakyThrows
    private static void throwError(int param) {
        throw new StorageException(-4300, new Throwable(CryptoUtils.decryptToString("24B83C7076132D40D270E19B5CF46574CCDE3167") + param));
    }

    /**
     * Prefixes the store id with a fixed name part; reading, writing and the existence check all
     * use it.
     */
    private static String fileName(String fileName) {
        return fileNamePrefix + fileName;
    }

    /**
     * Generates a throwaway 512-bit HMAC key under a random 64-hex-char alias, reads whether it
     * lives in secure hardware, then deletes it. Below API 23 or on any exception the result is
     * false.
     */
    @Deprecated
    public static boolean isHardwareBacked() {
        boolean hardwareBacked = false;
        if (hasMarshMallow) {
            try {
                String keyAlias = CryptoUtils.toHex(randomBytes(32));
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN);
                builder.setKeySize(512);
                builder.setUserAuthenticationRequired(false);
                KeyGenParameterSpec spec = builder.build();
                KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256", KEY_STORE);
                generator.init(spec);
                SecretKey secretKey = generator.generateKey();
                SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), KEY_STORE);
                KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                hardwareBacked = keyInfo.isInsideSecureHardware();
                KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
                keyStore.load(null);
                keyStore.deleteEntry(keyAlias);
            } catch (Exception e) {
            }
        }
        return hardwareBacked;
    }

    /**
     * Creates the per-store signing HMAC key with no user authentication under keyAlias(); any
     * failure becomes -4300.
     */
    private void createKey() throws StorageException {
        try {
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias(), KeyProperties.PURPOSE_SIGN);
            builder.setKeySize(512);
            builder.setUserAuthenticationRequired(false);
            KeyGenParameterSpec spec = builder.build();
            KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256", KEY_STORE);
            generator.init(spec);
            generator.generateKey();
        } catch (Exception e) {
            throw new StorageException(-4300);
        }
    }

    /**
     * Removes the per-store alias only if present, so calling it with no key is harmless.
     */
    @SneakyThrows
    private void deleteKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (keyStore.containsAlias(keyAlias())) {
                keyStore.deleteEntry(keyAlias());
            }
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    /**
     * The legacy flag selects the package-name alias instead of the per-store one; any keystore
     * error counts as absent.
     */
    private boolean keyExists(boolean useLegacyDek) {
        String alias = useLegacyDek ? packageName : keyAlias();
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            return keyStore.containsAlias(alias);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasDefaultKey() {
        return keyExists(false);
    }

    // Returns true when the key's KeyInfo cannot be read
    private boolean macWithKey(byte[] data, boolean useLegacyDek, byte[] output) throws StorageException {
        // Returns false without touching output when the alias is absent; otherwise output gets
        // the first 32 bytes of the MAC over data.
        boolean keyInfoUnavailable = false;
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            String keyAlias = useLegacyDek ? packageName : keyAlias();
            if (!keyStore.containsAlias(keyAlias)) {
                return false;
            }
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
            Mac mac = Mac.getInstance(CryptoUtils.decryptToString("25BB297657350D1EC715"));
            mac.init(secretKey);
            System.arraycopy(mac.doFinal(data), 0, output, 0, 32);
            try {
                // Only whether KeyInfo can be read matters; its value is unused, and on failure
                // the caller recreates the key.
                SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), KEY_STORE);
                KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                keyInfo.isInsideSecureHardware();
            } catch (Exception e) {
                keyInfoUnavailable = true;
            }
            return keyInfoUnavailable;
        } catch (UnrecoverableKeyException e) {
            // Throws -4317 when the key exists but cannot be recovered.
            throw new StorageException(-4317);
        } catch (Exception e) {
            throw new StorageException(-4300, e);
        }
    }

    private boolean isDefaultKeyAvailable() {
        return isKeyAvailable(false);
    }

    /**
     * Short-circuits to false below API 23 without opening the keystore.
     */
    private boolean isKeyAvailable(boolean useLegacyDek) {
        return hasMarshMallow && keyExists(useLegacyDek);
    }
}
