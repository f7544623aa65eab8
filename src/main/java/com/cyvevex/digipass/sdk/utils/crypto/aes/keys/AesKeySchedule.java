/*
 * Holds one 16-byte key and XORs it over a block; transform leaves its input unchanged and returns
 * a new array of the block's length.
 */
package com.cyvevex.digipass.sdk.utils.crypto.aes.keys;

/**
 * A whitening key of the table-driven AES, applied to one 16-byte block.
 */
public class AesKeySchedule {

    // Placeholder values
    private final byte[] key = new byte[16];

    /**
     * Returns the block XORed with the key; the input is left as it is.
     */
    public byte[] transform(byte[] block) {
        byte[] out = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            // The index wraps with i % 16, so a block longer than 16 bytes reuses the key: index
            // 16 takes key[0] again.
            out[i] = (byte) (block[i] ^ key[i % key.length]);
        }
        return out;
    }
}
