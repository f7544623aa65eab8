package com.cyvevex.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the bank's activation server side: from a new token's secret it makes the serial
 * number, the activation code and, for the nonce that the app sends, the encrypted activation
 * message. It is written from this code's own reading of the message (the layout in
 * com.cyvevex.digipass.sdk.model.DigipassLoader and DigipassSession.calculateResponse), not from
 * anything published.
 * <p>
 * The message is the static vector (short form, 56 bytes) in hex, then the last 7 serial digits,
 * each after a filler "0", then one block of 20 decimal digits. The token key block in the static
 * vector is 3DES-ECB encrypted under SHA-1(nonce + activation code); the block is the first half
 * of the token key, 3DES-CBC encrypted under the key block (IV from the serial), then 3DES-ECB
 * encrypted under the same activation key.
 */
public final class ActivationServer {

    /** Format version of the static vector, 0 to 7 for its short form. */
    private static final int VERSION = 3;

    public final String serial;

    public final String activationCode;

    private final byte[] blockKey;

    private final byte[] tokenKeyHalf;

    public ActivationServer(byte[] tokenSecret) {
        byte[] digits = hash("SHA-256", tokenSecret, "serial");
        serial = decimal(digits, 10);
        activationCode = decimal(hash("SHA-256", tokenSecret, "code"), 8);
        blockKey = sub(hash("SHA-256", tokenSecret, "block"), 16);
        tokenKeyHalf = oddParity(sub(hash("SHA-256", tokenSecret, "key"), 8));
    }

    public String activationMessage(String nonce) {
        byte[] activationKey = sub(hash("SHA-1", (nonce + activationCode).getBytes(StandardCharsets.US_ASCII), ""), 16);
        byte[] sv = new byte[56];
        sv[0] = 0x04;                      // slotEnabled: both slots give derivation codes
        sv[1] = VERSION;
        System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, sv, 2, 3);
        System.arraycopy(des(Cipher.ENCRYPT_MODE, "ECB", activationKey, null, blockKey), 0, sv, 5, 16);
        sv[22] = 4;                        // PIN length 4..8
        sv[23] = 8;
        sv[24] = 2;                        // PIN check value: digest prefix
        sv[25] = 1;                        // PIN key derivation: 1 x 10^2 rounds
        sv[26] = 2;
        sv[27] = 0;                        // lock after the last retry
        sv[28] = 3;                        // 3 retries
        sv[30] = 6;                        // derivation code: 6 password digits
        sv[31] = 20;
        sv[32] = 6;
        sv[33] = 2;
        // slot 1: time-based OTP, AES, 8 decimal digits, 32-second steps
        slot(sv, 34, 1, 0x90, 0x00, 0x80, 0, 0x20, 0x00, 0x00100041);
        // slot 2: signature over up to 8 chained alphanumeric data fields of up to 24 characters
        slot(sv, 45, 2, 0x83, 0x08, 0x80, 24, 0x06, 0x00, 0x00100840);
        byte[] salt = salt(serial);
        byte[] first = des(Cipher.ENCRYPT_MODE, "CBC", blockKey, salt, tokenKeyHalf);
        byte[] block = des(Cipher.ENCRYPT_MODE, "ECB", activationKey, null, first);
        StringBuilder message = new StringBuilder(hex(sv));
        for (char c : serial.substring(3).toCharArray()) {
            message.append('0').append(c);
        }
        for (int half = 0; half < 2; half++) {
            long value = 0;
            for (int i = 0; i < 4; i++) {
                value = (value << 8) + (block[half * 4 + i] & 0xff);
            }
            message.append(String.format("%010d", value));
        }
        return message.toString();
    }

    private static void slot(byte[] sv, int off, int id, int flags, int formatAndFields, int lengths,
            int maxField, int options, int pad, int word) {
        byte[] record = {(byte) id, (byte) flags, (byte) formatAndFields, (byte) lengths, (byte) maxField,
                (byte) options, (byte) pad, (byte) (word >>> 24), (byte) (word >>> 16), (byte) (word >>> 8),
                (byte) word};
        System.arraycopy(record, 0, sv, off, record.length);
    }

    private static byte[] salt(String serial) {
        byte[] v = serial.getBytes(StandardCharsets.US_ASCII);
        return new byte[] {v[0], v[1], v[2], (byte) (v[3] + v[4]), (byte) (v[5] + v[6]), (byte) (v[7] + v[8]), v[8], v[9]};
    }

    private static byte[] des(int mode, String chaining, byte[] key16, byte[] iv, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key16, 0, key24, 0, 16);
            System.arraycopy(key16, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/" + chaining + "/NoPadding");
            SecretKeySpec key = new SecretKeySpec(key24, "DESede");
            if (iv == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hash(String algorithm, byte[] data, String label) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest(label.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decimal(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < length; i++) {
            sb.append((bytes[i] & 0xff) % 10);
        }
        return sb.toString();
    }

    private static byte[] sub(byte[] bytes, int length) {
        byte[] out = new byte[length];
        System.arraycopy(bytes, 0, out, 0, length);
        return out;
    }

    private static byte[] oddParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            int b = key[i] & 0xfe;
            key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
        }
        return key;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
