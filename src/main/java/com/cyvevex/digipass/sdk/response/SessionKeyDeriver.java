package com.cyvevex.digipass.sdk.response;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

import org.bouncycastle.crypto.paddings.ISO7816d4Padding;

/**
 * Encrypts data under a key padded to one 16-byte block.
 */
public final class SessionKeyDeriver {

	private static final byte[] KEY_A = new byte[16];

	private static final byte[] KEY_B = new byte[16];

	private static final byte[] KEY_C = new byte[16];

	private static final byte[] KEY_D = new byte[16];

	/**
	 * Encrypts the data with the given key, padded to 16 bytes.
	 * @param data     The data to encrypt.
	 * @param key      The key bytes, at most 16.
	 * @return The encrypted data.
	 */
	public static byte[] deriveSessionKey(byte[] data, byte[] key) {
		byte[] paddedKey = new byte[16];
		// A key longer than 16 bytes throws from arraycopy.
		System.arraycopy(key, 0, paddedKey, 0, key.length);

		ISO7816d4Padding padding = new ISO7816d4Padding();
		// The padding fills the block from the key length on, so a short key still gives a full
		// 16-byte block.
		if (key.length < paddedKey.length) {
			padding.addPadding(paddedKey, key.length);
		}

		return CryptoUtils.encryptData((byte) 3, (byte) 1, data, null, paddedKey).getData();
	}

}
