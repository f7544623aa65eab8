package com.cyvevex.digipass.sdk.utils.crypto;

import com.cyvevex.digipass.sdk.utils.crypto.aes.AesCtrCipher;
import com.cyvevex.digipass.sdk.utils.crypto.aes.keys.AesKeySchedule;

import java.io.UnsupportedEncodingException;

/**
 * Set of utility methods for cryptography related operations.
 */
public final class CryptoUtils
{
    public static boolean isNumeric(String s)
    {
        byte[] str = null;

        if (null != s) {
            str = s.getBytes();
        }
        // Null and empty strings count as numeric, because isDigitsOnly treats all-zero input as
        // true.
        boolean isNumeric = isDigitsOnly(str);

        // The temporary bytes are wiped after the check.
        wipe(str);

        return isNumeric;
    }

    public static boolean isDigitsOnly(byte[] str)
    {
        // A null, empty or all-zero array returns true before any digit is checked.
        if (isAllZero(str))
        {
            return true;
        }

        for (int i = 0; i < str.length; i++)
        {
            char c = (char)str[i];

            if (c < '0' || c > '9')
            {
                return false;
            }
        }

        return true;
    }

    public static boolean isHexString(String str)
    {
        // An empty or null string counts as hex.
        if (isEmpty(str))
        {
            return true;
        }

        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);

            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f'))
                return false;
        }

        return true;
    }

    public static boolean isAlphanumeric(String str)
    {
        // An empty or null string counts as alphanumeric.
        if (isEmpty(str))
        {
            return true;
        }

        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);

            if ((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z'))
                return false;
        }

        return true;
    }

    public static boolean isAllZero(byte[] str)
    {
        if (str == null || str.length == 0)
        {
            return true;
        }

        for (int i = 0; i < str.length; i++)
        {
            if (str[i] != 0)
            {
                return false;
            }
        }

        return true;
    }

    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * Wipe content of a byte array.
     *
     * @param data the byte array to wipe.
     */
    public static void wipe(byte[] data)
    {
        if (data != null)
        {
            for (int i = 0; i < data.length; i++)
            {
                data[i] = 0x00;
            }
        }
    }

    public static String toHex(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        else
        {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < data.length; i++)
            {
                // Masking with 0xFF avoids negative values; for example, byte -1 becomes "ff"
                // rather than "ffffffff".
                String s = Integer.toHexString(data[i] & 0xFF);
                if (s.length() == 1)
                {
                    sb.append('0');
                }
                sb.append(s);
            }

            return sb.toString().toUpperCase();
        }
    }

    private static byte hexDigitValue(char c)
    {
        // No input check is done, so a non-hex character gives a meaningless value.
        if (c >= 'a')
        {
            return (byte)(c - 'a' + 10);
        }
        else if (c >= 'A')
        {
            return (byte)(c - 'A' + 10);
        }
        else
        {
            return (byte)(c - '0');
        }
    }

    public static int parseHexInto(String hex, byte[] buf, int bufOff)
    {
        // An odd trailing character is ignored; for example, "ABC" gives one byte, 0xAB.
        int result = hex.length() / 2;

        for (int i = 0; i < result; i++)
        {
            byte msn = hexDigitValue(hex.charAt(i * 2));
            byte lsn = hexDigitValue(hex.charAt((i * 2) + 1));
            buf[bufOff++] = (byte)((msn << 4) + lsn);
        }

        return result;
    }

    public static byte[] hexToBytes(String hex)
    {
        if (hex == null)
        {
            return null;
        }
        else
        {
            byte[] buf = new byte[hex.length() / 2];

            parseHexInto(hex, buf, 0);

            return buf;
        }
    }

    /**
     * Hash data with a given hash algorithm.
     *
     * @param algorithm the algorithm to use.
     * @param data the data to hash.
     *
     * @return the result.
     *
     * @see CryptoResult#CryptoResult(int, byte[])
     */
    public static CryptoResult hashData(byte algorithm, byte[] data)
    {
        return CryptoEngine.hash(algorithm, data);
    }

    /**
     * Compute HMAC for a given hash algorithm.
     *
     * @param algorithm the algorithm to use.
     * @param key the key to use when computing HMAC.
     * @param data the input data to compute HMAC on.
     *
     * @return the result.
     *
     * @see CryptoResult#CryptoResult(int, byte[])
     */
    public static CryptoResult hashDataWithKey(byte algorithm, byte[] key, byte[] data)
    {
        return CryptoEngine.hmac(algorithm, key, data);
    }

    /**
     * Derives a symmetric key with the specified algorithm, from the specified data (password).
     *
     * @param algorithm the algorithm to use, only value 3 is supported.
     * @param password the password data.
     * @param salt the salt data.
     * @param rounds number of hash rounds.
     * @param bytes number of resulting bytes to return.
     *
     * @return the result.
     *
     * @see CryptoResult#CryptoResult(int)
     */
    public static CryptoResult deriveKey(byte algorithm,
                                         byte[] password,
                                         byte[] salt,
                                         int rounds,
                                         int bytes)
    {
        // Checks run in order, so only the first failing one sets the code.
        if (algorithm != 3)
        {
            return new CryptoResult(-4201);
        }

        if (password == null)
        {
            return new CryptoResult(-4210);
        }

        if (salt == null)
        {
            return new CryptoResult(-4211);
        }

        if (rounds <= 0)
        {
            return new CryptoResult(-4212);
        }

        // Only zero is rejected, and a negative length would fail on the array allocation.
        if (bytes == 0)
        {
            return new CryptoResult(-4209);
        }

        KeyDerivation kd = new KeyDerivation();

        byte[] value = kd.derive(password, salt, rounds, bytes);

        return new CryptoResult(0, value);
    }

    /**
     * Encrypt data with given parameters.
     *
     * @param blockAlg the block cipher algorithm to use
     * @param modeAlg the mode of operation to use
     * @param key the key used to encrypt data.
     * @param vectorOrValue the IV used with input data.
     * @param data the data to encrypt.
     *
     * @return the result.
     *
     * @see CryptoResult#CryptoResult(int, byte[])
     */
    public static CryptoResult encryptData(byte blockAlg, byte modeAlg, byte[] key, byte[] vectorOrValue, byte[] data)
    {
        // Bad arguments return a code and the cipher is never called.
        int result = validateCipherArgs(blockAlg, modeAlg, key, vectorOrValue, data);
        if (result != 0)
        {
            return new CryptoResult(result);
        }

        try
        {
            byte[] filtered = runCipher(true, blockAlg, modeAlg, key, vectorOrValue, data);
            return new CryptoResult(result, filtered);
        }
        catch (CryptoException e)
        {
            // Cipher failures come back as a code, not as an exception.
            return new CryptoResult(e.getCode());
        }
    }

    /**
     * Decrypt data with given parameters.
     *
     * @param blockAlg the block cipher algorithm to use
     * @param modeAlg the mode of operation to use
     * @param key the key used to decrypt data.
     * @param vectorOrValue the IV used with input data.
     * @param data the data to decrypt.
     *
     * @return the result.
     *
     * @see CryptoResult#CryptoResult(int, byte[])
     */
    public static CryptoResult decryptData(byte blockAlg, byte modeAlg, byte[] key, byte[] vectorOrValue, byte[] data)
    {
        int result = validateCipherArgs(blockAlg, modeAlg, key, vectorOrValue, data);
        if (result != 0)
        {
            return new CryptoResult(result);
        }

        try
        {
            byte[] filtered = runCipher(false, blockAlg, modeAlg, key, vectorOrValue, data);
            return new CryptoResult(result, filtered);
        }
        catch (CryptoException e)
        {
            return new CryptoResult(e.getCode());
        }
    }

    /**
     * Checks key and data, then the algorithm, then sizes, then the CTR IV; the first failure
     * wins.
     */
    private static int validateCipherArgs(byte blockAlg, byte modeAlg, byte[] key, byte[] vectorOrValue, byte[] data)
    {
        if (key == null)
        {
            return -4203;
        }
        else if (data == null)
        {
            return -4205;
        }

        // check crypto algorithm parameters
        if (blockAlg != 2
                && blockAlg != 1
                && blockAlg != 3)
        {
            return -4201;
        }
        else if (modeAlg != 1
                && modeAlg != 2
                && modeAlg != 3
                && modeAlg != 4)
        {
            return -4202;
        }
        else if (blockAlg == 1)
        {
            // Algorithm 1 takes only 8-byte keys; modes 3 and 4 allow any data length, and other
            // modes need a multiple of 8.
            if (key.length != 8)
            {
                return -4204;
            }
            else if (modeAlg != 3
                    && modeAlg != 4
                    && data.length % 8 != 0)
            {
                return -4206;
            }
            else if ((modeAlg == 2
                    || modeAlg == 4
                    || modeAlg == 3)
                    && vectorOrValue != null
                    && vectorOrValue.length != 8)
            {
                return -4207;
            }
        }
        else if (blockAlg == 2)
        {
            // Algorithm 2 takes 16- or 24-byte keys, with the same 8-byte block rules.
            if (key.length != 16 && key.length != 24)
            {
                return -4204;
            }
            else if (modeAlg != 3
                    && modeAlg != 4
                    && data.length % 8 != 0)
            {
                return -4206;
            }
            else if ((modeAlg == 2
                    || modeAlg == 4
                    || modeAlg == 3)
                    && vectorOrValue != null
                    && vectorOrValue.length != 8)
            {
                return -4207;
            }
        }
        else
        {
            // Algorithm 3 takes 16-, 24- or 32-byte keys, with 16-byte blocks and IVs.
            if (key.length != 16 && key.length != 24 && key.length != 32)
            {
                return -4204;
            }
            else if (modeAlg != 3
                    && modeAlg != 4
                    && data.length % 16 != 0)
            {
                return -4206;
            }
            else if ((modeAlg == 2
                    || modeAlg == 4
                    || modeAlg == 3)
                    && vectorOrValue != null
                    && vectorOrValue.length != 16)
            {
                return -4207;
            }
        }

        // Mode 4 is the only mode that needs an IV; the others may run with none.
        if (modeAlg == 4 && vectorOrValue == null)
        {
            return -4232;
        }

        return 0;
    }

    private static byte[] runCipher(boolean enc, byte blockAlg, byte modeAlg, byte[] key, byte[] vectorOrValue, byte[] data)
            throws CryptoException
    {
        return CryptoEngine.cipher(enc, blockAlg, modeAlg, key, vectorOrValue, data);
    }

    private static final byte[] keyPart1 = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPart2 = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPart3 = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPart4 = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] ivPart1 = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] ivPart2 = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Decrypts hex text with a fixed key and IV in mode 4, returning null on any crypto failure.
     */
    public static String decryptToString(String encryptedStr) {

        // first create the key material
        final byte[] keyBytes = new byte[32];
        System.arraycopy(keyPart1, 0, keyBytes, 0, keyPart1.length);
        System.arraycopy(keyPart2, 0, keyBytes, 8, keyPart2.length);
        System.arraycopy(keyPart3, 0, keyBytes, 16, keyPart3.length);
        System.arraycopy(keyPart4, 0, keyBytes, 24, keyPart4.length);

        // create the IV
        final byte[] vector = new byte[16];

        // Two 8-byte parts make up the 16-byte IV.
        System.arraycopy(ivPart1, 0, vector, 0, ivPart1.length);
        System.arraycopy(ivPart2, 0, vector, 8, ivPart2.length);

        // decrypt and return the correct string or null on failure
        final CryptoResult result = CryptoUtils.decryptData((byte) 3, (byte) 4, keyBytes, vector, CryptoUtils.hexToBytes(encryptedStr));

        final int code = result.getCode();
        if (code != 0) {
            return null;
        } else {
            try {
                return new String(result.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }

    public static boolean isValidString(String s) {
        byte[] str = null;

        if (null != s) {
            str = s.getBytes();
        }

        // The length counts characters, while str counts bytes, and the two differ for non-ASCII
        // text.
        int str_length = 0;

        if (null != s) {
            str_length = s.length();
        }

        // The result is true for empty or unchecked input, and for sequences.
        boolean isValidString = isValidPayload(str, str_length);

        wipe(str);

        return isValidString;
    }

    private static boolean isInvalidLength(byte[] str, int length) {
        // A negative length is invalid for empty data, and a length below 1 is invalid for
        // non-empty data.
        if (isAllZero(str) && length < 0) {
            return true;
        } else if (!isAllZero(str) && length < 1) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isOverLength(byte[] str, int length) {
        // Any positive length is over the limit for empty data; otherwise the length must not
        // exceed the byte count.
        if (isAllZero(str) && length > 0) {
            return true;
        } else if (!isAllZero(str) && length > str.length) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPayload(byte[] str, int length) {
        // Empty or all-zero data is accepted straight away.
        if (isAllZero(str)) {
            return true;
        }

        // lengths below 4 or outside the data are not checked further
        if (length < 4 || isInvalidLength(str, length) || isOverLength(str, length)) {
            return true;
        }

        // true for a simple incremental or decremental sequence
        return isSequentialBytes(str);
    }

    public static boolean isSequentialBytes(byte[] str) {

      // Returning here also keeps the array from being empty when diff is sized below.
      if (isAllZero(str)) {
          return true;
      }

      int sLength = 0;

      sLength = str.length;


      int[] diff = new int[sLength - 1];
      // check differences


      for (int i = 0; i < diff.length; i++) {

          diff[i] = str[i] - str[i + 1];
          // For digit-only input, differences wrap modulo 10; for example, 9 then 0 gives -9,
          // which becomes 1, so "7890" counts as one step of -1.
          if (!isDigitsOnly(str)) {
              continue;
          }

          if (diff[i] > 5) {
              diff[i] = diff[i] - 10;
          } else if (diff[i] <= -5) {
              diff[i] = diff[i] + 10;
          }

      }

      // check if all the diff are the same. if not, return false;
      for (int i = 0; i < diff.length - 1; i++) {
          if (diff[i] != diff[i + 1]) {
              return false;
          }
      }

      return true;
  }

    /**
     * Transform data with pre-allocated key structures.
     *
     * @param blockCipherAlgorithm
     *            The block cipher algorithm to use.
     * @param modeAlgorithm
     *            The mode of operation to use.
     * @param encryptionKey
     *            Pre-allocated AES key structure for encryption.
     * @param decryptionKey
     *            Pre-allocated AES key structure for decryption.
     * @param counterAndIv
     *            The initial IV to use.
     * @param data
     *            The data to transform.
     * 
     * @return the result.
     * @see CryptoResult#CryptoResult(int)
     */
    public static CryptoResult ctrTransform(
            byte blockCipherAlgorithm,
            byte modeAlgorithm,
            AesKeySchedule encryptionKey,
            byte[][][][] ek0,
            byte[][][][] ek1,
            byte[][][][][] ek2,
            byte[][][][][] ek3,
            byte[][][][][][] ek4,
            byte[][][][][] ek5,
            byte[][][][][][] ek6,
            byte[][][][] ek7,
            byte[][][][][] ek8,
            AesKeySchedule decryptionKey,
            byte[][][][] dk0,
            byte[] counterAndIv,
            byte[] data)
    {
        return AesCtrCipher.ctrTransform(
                blockCipherAlgorithm,
                modeAlgorithm,
                encryptionKey,
                ek0,
                ek1,
                ek2,
                ek3,
                ek4,
                ek5,
                ek6,
                ek7,
                ek8,
                decryptionKey,
                dk0,
                counterAndIv,
                data);
    }

    /**
     * Delegates to AesCtrCipher.decrypt, the method this call uses.
     */
    public static CryptoResult computeMac(byte[] key, byte[] data)
    {
        return AesCtrCipher.decrypt(key, data);
    }

    public static CryptoResult resultForCode(int code) {
        return CryptoEngine.resultForCode(code);
    }
}
