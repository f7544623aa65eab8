/*
 * Static BouncyCastle wrappers that report failures as codes. hash and hmac return a CryptoResult
 * and check the algorithm id, then the key, then the data, so an unknown id is reported ahead of a
 * null argument. cipher returns plain bytes and turns any RuntimeException into a CryptoException
 * with -4299. resultForCode returns fresh random bytes from one SecureRandom shared by all calls.
 */
package com.cyvevex.digipass.sdk.utils.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

/**
 * The primitives behind CryptoUtils, on BouncyCastle.
 * <p>
 * Hash ids: 1 MD5, 2 SHA-1, 3 SHA-256, 4 SHA-512. Block cipher ids: 1 DES, 2 triple DES (16 or 24
 * byte key), 3 AES. Mode ids: 1 ECB, 2 CBC, 3 CFB over the full block (any data length), 4 CTR.
 * A missing IV is all zero. CryptoUtils checks the arguments before {@link #cipher} is called.
 * </p>
 */
final class CryptoEngine {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoEngine() {
    }

    private static Digest digest(byte algorithm) {
        switch (algorithm) {
            case 1: return new MD5Digest();
            case 2: return new SHA1Digest();
            case 3: return new SHA256Digest();
            case 4: return new SHA512Digest();
            // Unknown ids give null, which hash and hmac report as -4201.
            default: return null;
        }
    }

    static CryptoResult hash(byte algorithm, byte[] data) {
        Digest digest = digest(algorithm);
        if (digest == null) {
            return new CryptoResult(-4201);
        }
        if (data == null) {
            return new CryptoResult(-4205);
        }
        // The output length follows the algorithm: 16 bytes for MD5, 20 for SHA-1, 32 for SHA-256
        // and 64 for SHA-512.
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return new CryptoResult(0, out);
    }

    static CryptoResult hmac(byte algorithm, byte[] key, byte[] data) {
        Digest digest = digest(algorithm);
        if (digest == null) {
            return new CryptoResult(-4201);
        }
        if (key == null) {
            return new CryptoResult(-4203);
        }
        if (data == null) {
            return new CryptoResult(-4205);
        }
        HMac mac = new HMac(digest);
        // As HMAC defines, a key longer than the digest's block is hashed first, so keys of any
        // length are accepted.
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return new CryptoResult(0, out);
    }

    static byte[] cipher(boolean encrypt, byte blockAlg, byte modeAlg, byte[] key, byte[] iv, byte[] data)
            throws CryptoException {
        try {
            // Any block id other than 1 or 2 falls through to AES.
            BlockCipher engine = blockAlg == 1 ? new DESEngine()
                    : blockAlg == 2 ? new DESedeEngine() : AESEngine.newInstance();
            int blockSize = engine.getBlockSize();
            CipherParameters keyParam = new KeyParameter(key);
            // A missing IV becomes zeros of the block size: 8 bytes for DES and triple DES, 16 for
            // AES.
            CipherParameters ivParam = new ParametersWithIV(keyParam, iv != null ? iv : new byte[blockSize]);
            byte[] out = new byte[data.length];
            // CFB, with feedback of blockSize × 8 bits, and CTR run as stream ciphers, so out is
            // as long as data and no padding or block multiple is needed.
            if (modeAlg == 3 || modeAlg == 4) {
                StreamCipher stream = modeAlg == 3
                        ? CFBBlockCipher.newInstance(engine, blockSize * 8)
                        : SICBlockCipher.newInstance(engine);
                stream.init(encrypt, ivParam);
                stream.processBytes(data, 0, data.length, out, 0);
            } else {
                // Any mode other than 2, 3 or 4 runs the bare engine as ECB, which takes the key
                // alone with no IV.
                BlockCipher block = modeAlg == 2 ? CBCBlockCipher.newInstance(engine) : engine;
                block.init(encrypt, modeAlg == 2 ? ivParam : keyParam);
                // Only whole blocks are processed; a trailing partial block makes processBlock
                // throw, which becomes -4299 below.
                for (int i = 0; i < data.length; i += blockSize) {
                    block.processBlock(data, i, out, i);
                }
            }
            return out;
        } catch (RuntimeException e) {
            // This covers BouncyCastle failures, such as a wrong key length or too short an input,
            // as well as a null key or null data.
            throw new CryptoException(-4299);
        }
    }

    /**
     * Gives count random bytes.
     */
    static CryptoResult resultForCode(int count) {
        // A count of zero or less is -4209; otherwise exactly count bytes are returned.
        if (count <= 0) {
            return new CryptoResult(-4209);
        }
        byte[] out = new byte[count];
        RANDOM.nextBytes(out);
        return new CryptoResult(0, out);
    }
}
