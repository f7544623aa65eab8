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
	 * @param dtFromSss     The data to encrypt.
	 * @param b176Salt      The key bytes, at most 16.
	 * @return The encrypted data.
	 */
	public static byte[] deriveSessionKey(byte[] dtFromSss, byte[] b176Salt) {
		byte[] otaBuf = new byte[16];
		// A key longer than 16 bytes throws from arraycopy.
		System.arraycopy(b176Salt, 0, otaBuf, 0, b176Salt.length);

		ISO7816d4Padding padding = new ISO7816d4Padding();
		// The padding fills the block from the key length on, so a short key still gives a full
		// 16-byte block.
		if (b176Salt.length < otaBuf.length) {
			padding.addPadding(otaBuf, b176Salt.length);
		}

		return CryptoUtils.encryptData((byte) 3, (byte) 1, dtFromSss, null, otaBuf).getData();
	}

}
