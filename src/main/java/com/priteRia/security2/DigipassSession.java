/*
 * Opens the SDK's encrypted storage for a token session. initializeSession unwraps three fixed
 * values with the SDK cipher, derives sessionPrefix from one of them and the app context, and
 * opens the main store with a password built from that prefix. It opens a second store only when
 * the main store's flag allows it. It loads both stores' contents into maps. buildRequestPayload
 * and releaseSession depend on state set there, so initializeSession must run first.
 */
package com.priteRia.security2;

import android.content.Context;

import com.priteRia.listeners.Secrets;
import com.priteRia.utils.CodeGenerator;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.crypto.aes.AesCtrCipher;
import com.cyvevex.digipass.sdk.utils.error.SecureStorage;
import com.cyvevex.digipass.sdk.utils.error.StorageException;
import com.cyvevex.digipass.sdk.utils.fingerprint.Fingerprint;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintException;

import java.util.Map;

public class DigipassSession implements Secrets {

    /**
     * The same iteration count is passed to SecureStorage.create for both stores; a different
     * value would change how an existing store's password is processed.
     */
    private static int iterationCount = 320;
    private static String sessionKeyId = "dfms48";
    private static String optionalKeyId = "dfmf";

    public final int protocolVersion = 14;
    /**
     * Null until initializeSession sets it; both the store password and buildRequestPayload use
     * it.
     */
    public String sessionPrefix;
    private SecureStorage sessionStore;
    private SecureStorage optionalStore;
    private Context appContext;
    private Map<String, Object> sessionData;
    private Map<String, Object> optionalData;

    public DigipassSession(Context context) {
        appContext = context;
    }

    /**
     * Hex-encodes sessionPrefix and unwraps it with a fixed key, so it relies on initializeSession
     * having set the prefix.
     */
    public byte[] buildRequestPayload() {
        String localSaltStr = CodeGenerator.toHex(sessionPrefix);

        return AesCtrCipher.decryptWithTables(
                CryptoUtils.hexToBytes("949BA261A4F909499DEAE2DB98AEBAFA"),
                CryptoUtils.hexToBytes(localSaltStr)).getData();
    }

    /**
     * Returns true only when the main store has the initialized flag and it reads "true", ignoring
     * case; an absent flag returns false at once, any other value falls through to the final
     * false, and every exception also gives false.
     */
    public boolean initializeSession() {
        try {

            // Each value is unwrapped with the same lookup tables (AES-CTR, version 3.4), then
            // turned into hex before use.
            byte[] uint3_unwrapped = AesCtrCipher.decryptWithTables(
                    CryptoUtils.hexToBytes("F8D532F8A51901A52C9E8AFA62441708"),
                    CryptoUtils.hexToBytes("55C5C9A58F8194C8B1030645AB422E77270283F078705D52A50B106D62D3117A6D69A5D63132333CC02A4495F8A3DEC50FBCA6575CA9661805261965D53D545E")).getData();
            byte[] uint5_unwrapped = AesCtrCipher.decryptWithTables(
                    CryptoUtils.hexToBytes("27A7560EA2FBD99AF98E0BB0C3874378"),
                    CryptoUtils.hexToBytes("2231B9F6B4199E33222EFB3418F77D13E1DDB8F19023214D973B923C0FF911528ED408ACC648C3EC45F78246C0F175F024B10E0C2849B7FD70BE289CF826E625")).getData();
            byte[] uint7_unwrapped = AesCtrCipher.decryptWithTables(
                    CryptoUtils.hexToBytes("0FDBD508BA76A850B7332DBB4825F00A"),
                    CryptoUtils.hexToBytes("379CBB9D55C156837F7356E77011D22D735300ED58E2E5EA41DA57A186FF3622")).getData();

            String uint3_unwrapped_hex = CryptoUtils.toHex(uint3_unwrapped);
            String uint5_unwrapped_hex = CryptoUtils.toHex(uint5_unwrapped);
            String uint7_unwrapped_hex = CryptoUtils.toHex(uint7_unwrapped);

            try {
                // Set local salt
                sessionPrefix = Fingerprint.legacyFingerprint(uint5_unwrapped_hex, appContext);

                // Create DFM password
                String dfmkey = sessionPrefix + uint3_unwrapped_hex;

                sessionStore = SecureStorage.create(sessionKeyId, dfmkey, iterationCount, appContext);
                if (sessionStore.contains(PreferenceKeys.instance0InitializedKey)) {
                    boolean haveValidDFM = Boolean.valueOf(sessionStore.getString(PreferenceKeys.instance0InitializedKey));
                    if (haveValidDFM) {

                        // Loaded only after the flag check passes, so getSessionData stays null on
                        // every false path.
                        sessionData = sessionStore.getAll();

                        // Add optional field store, if applicable
                        boolean existsOptionalStore = Boolean.valueOf(sessionStore.getString(PreferenceKeys.instance0BiometricUsedKey));
                        if (existsOptionalStore) {

                            // The optional store's password is only the value derived from the
                            // uint7 hex, with no second part appended.
                            String optfmkey = Fingerprint.legacyFingerprint(uint7_unwrapped_hex,
                                    appContext);
                            optionalStore = SecureStorage.create(optionalKeyId, optfmkey, iterationCount,
                                    appContext);
                            optionalData = optionalStore.getAll();
                        }

                        return true;
                    }
                } else {
                    return false;
                }

            } catch (FingerprintException | StorageException e) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public Map<String, Object> getSessionData() {
        return sessionData;
    }

    public Map<String, Object> getOptionalData() {
        return optionalData;
    }

    public SecureStorage getSessionStore() {
        return sessionStore;
    }

    /**
     * Needs initializeSession to have reached SecureStorage.create, or sessionStore is null and
     * this throws; the optional store is cleared only if it was opened.
     */
    public void releaseSession() throws StorageException {
        // Release default store
        sessionStore.clear();
        if (null != optionalStore) {
            optionalStore.clear();
        }
    }
}
