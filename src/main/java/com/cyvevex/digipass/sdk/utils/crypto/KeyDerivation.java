package com.cyvevex.digipass.sdk.utils.crypto;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Key derivation function helper class.
 * <p>
 * Implementation of PBKDF2 specification.
 * </p>
 */
public class KeyDerivation {

    /**
     * The PRF is reused across calls, so one instance must not be used by two threads at once.
     */
    private final Mac prf;

    private final int blockSize;

    /**
     * Key derivation function constructor.
     */
    public KeyDerivation() {
        this.prf = new HMac(new SHA256Digest());
        this.blockSize = this.prf.getMacSize();
        // Scratch space of one PRF block, overwritten on every PRF output.
        this.buffer = new byte[blockSize];
    }

    /**
     * Derive a new key.
     *
     * @param password password used to derive a symmetric key.
     * @param salt optional salt used when generating a symmetric key.
     * @param iterations iteration count.
     * @param derivedKeyLength expected output key length, in bytes.
     *
     * @return a new symmetric key.
     */
    public byte[] derive(byte[] password, byte[] salt, int iterations, int derivedKeyLength) {
        // This is a rounded-up division; for example, 32 bytes with a 32-byte block gives 1 block,
        // and 33 bytes gives 2.
        int numBlocks = (derivedKeyLength + blockSize - 1) / blockSize;

        byte[] buf = new byte[blockSize * numBlocks];

        byte[] intBuf = new byte[4];

        for (int i = 1; i <= numBlocks; i++) {
            // Block numbers start at 1 and are written big-endian.
            asInteger(i, intBuf);

            processBlock(password, salt, iterations, intBuf, buf, (i - 1) * blockSize);
        }

        byte[] key = new byte[derivedKeyLength];

        // Extra bytes in the last block are dropped.
        System.arraycopy(buf, 0, key, 0, key.length);
        return key;
    }

    /**
     * Save the int into the 4 bytes array.
     */
    private void asInteger(int i, byte[] buf) {
        buf[0] = (byte)(i >>> 24);
        buf[1] = (byte)(i >>> 16);
        buf[2] = (byte)(i >>> 8);
        buf[3] = (byte)i;
    }

    /**
     * Internal processing of the block.
     * <p>
     * This method computes a block of derived key.
     * </p>
     *
     * @param password password to derive a symmetric key.
     * @param salt optional random salt used with the password.
     * @param iterations iteration count.
     * @param blockIndex block index.
     * @param out output array of bytes.
     * @param outOff offset of the derived bytes to generate, in the array of bytes.
     */
    private void processBlock(byte[] password, byte[] salt, int iterations, byte[] blockIndex, byte[] out, int outOff) {

        KeyParameter param = new KeyParameter(password);

        this.prf.init(param);

        if (salt != null) {
            this.prf.update(salt, 0, salt.length);
        }

        this.prf.update(blockIndex, 0, blockIndex.length);
        // U1 = PRF(password, salt || INT(i)), which seeds both the output block and the running U
        // value.
        this.prf.doFinal(buffer, 0);

        System.arraycopy(buffer, 0, out, outOff, buffer.length);

        // Each later U is the PRF of the one before it, XORed into the output, so iterations below
        // 2 give just U1.
        for (int count = 1; count < iterations; count++) {

            this.prf.init(param);
            this.prf.update(buffer, 0, buffer.length);
            this.prf.doFinal(buffer, 0);

            for (int j = 0; j != buffer.length; j++) {
                out[outOff + j] ^= buffer[j];
            }
        }
    }

    private byte[] buffer;
}
