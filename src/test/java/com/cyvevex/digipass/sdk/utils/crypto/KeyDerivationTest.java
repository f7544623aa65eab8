/*
 * Pins CryptoUtils and SessionKeyDeriver to the standard JCE algorithms. Each test computes the
 * expected bytes with javax.crypto and compares them with the library's output. It then checks the
 * error codes that come back in CryptoResult for refused selectors or arguments.
 */
package com.cyvevex.digipass.sdk.utils.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyvevex.digipass.sdk.response.SessionKeyDeriver;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class KeyDerivationTest {

    @Test
    public void deriveKeyIsPbkdf2WithHmacSha256() throws Exception {
        byte[] salt = "salt".getBytes(StandardCharsets.US_ASCII);
        // PBEKeySpec takes its length in bits, so the 40-byte key becomes 320 bits; the iteration
        // count is also 320.
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("passwd".toCharArray(), salt, 320, 40 * 8)).getEncoded();
        CryptoResult result = CryptoUtils.deriveKey((byte) 3, "passwd".getBytes(StandardCharsets.US_ASCII), salt, 320, 40);
        assertEquals(0, result.getCode());
        assertArrayEquals(expected, result.getData());
        // Selector 2 is refused with -4201, and zero iterations are refused with -4212 even under
        // selector 3.
        assertEquals(-4201, CryptoUtils.deriveKey((byte) 2, salt, salt, 1, 32).getCode());
        assertEquals(-4212, CryptoUtils.deriveKey((byte) 3, salt, salt, 0, 32).getCode());
    }

    @Test
    public void sessionKeyIsTheAesBlockOfThePaddedData() throws Exception {
        byte[] key = CryptoUtils.hexToBytes("000102030405060708090A0B0C0D0E0F");
        byte[] data = CryptoUtils.hexToBytes("1122334455");
        // The expected block is the five data bytes, one 0x80 byte, then ten zero bytes to fill
        // 16, encrypted once with AES in ECB mode.
        byte[] block = CryptoUtils.hexToBytes("11223344558000000000000000000000");
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertArrayEquals(aes.doFinal(block), SessionKeyDeriver.deriveSessionKey(key, data));
    }

    @Test
    public void cipherModesMatchTheStandardOnes() throws Exception {
        byte[] key = CryptoUtils.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
        byte[] iv = CryptoUtils.hexToBytes("00112233445566778899AABBCCDDEEFF");
        byte[] data = "twenty bytes of dat".getBytes(StandardCharsets.US_ASCII);
        Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
        ctr.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        // The pair 3 and 4 must match AES in CTR mode on this 19-byte input, a length that is not
        // a multiple of the 16-byte block.
        assertArrayEquals(ctr.doFinal(data), CryptoUtils.encryptData((byte) 3, (byte) 4, key, iv, data).getData());
        byte[] cfb = CryptoUtils.encryptData((byte) 3, (byte) 3, key, iv, data).getData();
        // The pair 3 and 3 is only checked to decrypt back to the input.
        assertArrayEquals(data, CryptoUtils.decryptData((byte) 3, (byte) 3, key, iv, cfb).getData());
        byte[] block = CryptoUtils.encryptData((byte) 2, (byte) 2, key, null, new byte[16]).getData();
        Cipher tdes = Cipher.getInstance("DESede/CBC/NoPadding");
        // The 16-byte key is extended to 24 bytes by repeating its first 8 bytes, and the library
        // call's null IV is matched by an all-zero IV.
        tdes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtils.hexToBytes(
                "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF"), "DESede"),
                new javax.crypto.spec.IvParameterSpec(new byte[8]));
        assertArrayEquals(tdes.doFinal(new byte[16]), block);
        // Eight bytes under the pair 1 and 2 give -4204, mode 1 under selector 3 gives -4206, and
        // CTR decryption with a null IV gives -4232.
        assertEquals(-4204, CryptoUtils.encryptData((byte) 1, (byte) 2, key, null, new byte[8]).getCode());
        assertEquals(-4206, CryptoUtils.encryptData((byte) 3, (byte) 1, key, null, data).getCode());
        assertEquals(-4232, CryptoUtils.decryptData((byte) 3, (byte) 4, key, null, data).getCode());
    }

    @Test
    public void hmacTakesTheKeyFirst() {
        // RFC 2202, HMAC-SHA1 test case 2
        CryptoResult mac = CryptoUtils.hashDataWithKey((byte) 2, "Jefe".getBytes(StandardCharsets.US_ASCII),
                "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII));
        // The key is the second argument and the message the third; with the two swapped, the
        // digest would not match this value.
        assertEquals("EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79", CryptoUtils.toHex(mac.getData()));
    }
}
