/*
 * Derives and checks responses for a device session, keeping a 4-byte check value in state.result
 * and a chain of 16-byte keys in the session state. buildResult turns input data, or a value
 * derived from the session seed and serial when the data is all zero, into a check value and then
 * calls updateState, which rekeys key and keyB and fills a 16-byte output buffer. authenticate and
 * authenticateWithChallenge load a session through DigipassLoader, require it to be awaiting a
 * response, and run verifyResponse, which recomputes the check value and compares it with
 * state.result. Each returns the re-saved session inside a KeyError or DataError.
 * authenticateWithChallenge then stores a new check value from the challenge and re-encrypts keyB
 * and keyD through updateKeys.
 */
package com.cyvevex.digipass.sdk.response;

import com.cyvevex.digipass.sdk.model.DigipassLoader;
import com.cyvevex.digipass.sdk.model.SdkException;
import com.cyvevex.digipass.sdk.error.DataError;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.error.SdkError;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Each call moves a session between states: the check value in state.result, the keys key, keyB,
 * altKey and keyD, phase, level, status and retries.
 */
public final class ResponseCalculator {

	/**
	 * Pairs an SdkError code with the output buffer; buildResult leaves data null on every error
	 * path and sets it to the 16-byte strBuf on success.
	 */
	public static final class CalcResult extends SdkError {
		byte[] data;

		public CalcResult(int err, byte[] data) {
			super(err);
			this.data = data;
		}
	}

	// salt appended to the data in deriveBlock
	private static final byte[] SEED_A = new byte[16];

	// key used to decode the embedded MAC secret
	private static final byte[] SEED_B = new byte[16];

	// computes the initial state from the data
	protected static CalcResult buildResult(byte[] data, int dataLen, DigipassSession session, String challenge) {

		// Unlike computeTruncated and updateState, which test phase, this test reads level. A
		// level of 56 or any value at or below zero picks serialHex instead of serialDigest.
		boolean firstTime = (session.state.level == 56 || session.state.level <= 0);

		byte[] inBuf = OtpEngine.ResponseCodes.copy(data);
		int inLen;
		// without data the serial number derived value is used
		if (!session.params.useFallback && CryptoUtils.isAllZero(data)) {
			// serialHex drops leading zeros, since Integer.toHexString turns byte 0x05 into "5".
			// Its string is therefore 6 to 12 characters long, and inLen follows that length
			// rather than dataLen.
			String sn = firstTime ? serialHex(session) : serialDigest(session);
			inBuf = sn.getBytes();
			inLen = sn.length();
		} else {
			// Error codes: -4025 for null data, -4026 below minLength, -4027 above maxLength. For
			// example, with minLength 6 and maxLength 8, a dataLen of 5 gives -4026.
			int ret = validateInput(data, dataLen, session);
			if (ret != 0) {
				CryptoUtils.wipe(inBuf);
				return new CalcResult(ret, null);
			}
			inLen = dataLen;
		}
		// strict mode rejects sequential input
		if (!CryptoUtils.isAllZero(inBuf) && session.params.strict && CryptoUtils.isSequentialBytes(inBuf)) {
			CryptoUtils.wipe(inBuf);
			return new CalcResult(-4028, null);
		}
		// The four bytes stored here are what verifyResponse later compares against on the next
		// call.
		storeTruncated(inBuf, session);

		byte[] strBuf = new byte[16];
		// The suffix is only switched on for otpType above 7; once set, it is not cleared in this
		// class, so later MACs keep prefixing the challenge.
		if (!CryptoUtils.isEmpty(challenge) && session.params.otpType > 7) {
			session.state.useSuffix = true;
		}
		// strBuf starts all zero, so updateState treats it as empty and writes the final MAC into
		// it.
		updateState(session, data, dataLen, inBuf, inLen, strBuf, challenge);
		CryptoUtils.wipe(inBuf);

		return new CalcResult(0, strBuf);
	}

	// every second seed byte as hex
	private static String serialHex(DigipassSession session) {
		byte[] inBuf = session.params.challenge;

		// Reads indexes 0 to 10, so params.challenge must hold at least 11 bytes. Example: seed
		// bytes 0x0A, 0x1F at indexes 0 and 2 give "a1f" so far.
		return Integer.toHexString(inBuf[0] & 0xff)
			+ Integer.toHexString(inBuf[2] & 0xff)
			+ Integer.toHexString(inBuf[4] & 0xff)
			+ Integer.toHexString(inBuf[6] & 0xff)
			+ Integer.toHexString(inBuf[8] & 0xff)
			+ Integer.toHexString(inBuf[10] & 0xff);
	}

	// hex digest of every second seed byte and the first 10 serial bytes
	public static String serialDigest(DigipassSession session) {
		byte[] seed = session.params.challenge;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(seed[0]);
		out.write(seed[2]);
		out.write(seed[4]);
		out.write(seed[6]);
		out.write(seed[8]);
		out.write(seed[10]);
		// Takes exactly the first 10 bytes of otpValue; a shorter serial makes
		// ByteArrayOutputStream.write throw IndexOutOfBoundsException.
		out.write(session.params.otpValue.getBytes(), 0, 10);

		byte[] buf = out.toByteArray();
		// Hash mode 3 over 16 bytes; the returned hex string is twice the digest length.
		byte[] digest = CryptoUtils.hashData((byte) 3, buf).getData();
		String hex = CryptoUtils.toHex(digest);

		out.reset();
		CryptoUtils.wipe(buf);
		CryptoUtils.wipe(digest);

		return hex;
	}

	// checks the data against the allowed length range
	private static int validateInput(byte[] data, int dataLen, DigipassSession session) {
		if (data == null)
			return -4025;
		if (dataLen < session.params.minLength)
			return -4026;
		if (dataLen > session.params.maxLength)
			return -4027;

		return 0;
	}

	public static void checkLength(byte[] data, int dataLen) throws SdkException {
		// An all-zero buffer must come with dataLen 0; a non-zero one needs 1 to data.length.
		// Example: non-zero 8-byte data with dataLen 0 gives -4086, and with dataLen 9 gives
		// -4087.
		if (CryptoUtils.isAllZero(data) && dataLen < 0 || !CryptoUtils.isAllZero(data) && dataLen <= 0)
			throw new SdkException(-4086);
		if (CryptoUtils.isAllZero(data) && dataLen > 0 || !CryptoUtils.isAllZero(data) && dataLen > data.length)
			throw new SdkException(-4087);
	}

	private static void storeTruncated(byte[] buf, DigipassSession session) {
		byte[] truncated = computeTruncated(buf, session);
		// Only four bytes are copied, so state.result must hold at least four.
		System.arraycopy(truncated, 0, session.state.result, 0, 4);
	}

	// 4-byte check value: a Luhn digit for method 1, a digest prefix for method 2
	private static byte[] computeTruncated(byte[] buf, DigipassSession session) {
		boolean firstTime = session.state.phase == 56;
		byte[] out = new byte[4];

		if (session.params.method == 1) {
			// Only out[0] is set for method 1; bytes 1 to 3 stay zero. For "1234", doubling from
			// the first digit gives 2+2+6+4=14, so out[0] is 4 in both the reduced and unreduced
			// forms.
			boolean unreduced = firstTime || session.state.phase <= 0;
			long check = unreduced ? luhnChecksum(buf, false) : luhnChecksum(buf, true);
			out[0] = (byte)(check % 10);
		} else if (session.params.method == 2) {
			// Phase 56 is not below 5, so firstTime is tested separately to keep hash mode 1 on
			// the first run.
			byte algorithm = (firstTime || session.state.phase < 5) ? (byte) 1 : (byte) 3;
			byte[] digest = hashWithMode(buf, algorithm);
			System.arraycopy(digest, 0, out, 0, 4);
		}

		// For any method other than 1 or 2, out stays all zero.
		return out;
	}

	private static int checksumMod32(byte[] data) {
		return luhnChecksum(data, true);
	}

	// Luhn sum over the ASCII digits, doubling from the first digit
	private static int luhnChecksum(byte[] data, boolean mod32) {
		boolean doubleDigit = true;
		int checksum = 0;

		for (int i = 0; i < data.length; i++) {
			// Bytes are taken as ASCII digits; a non-digit byte still adds its offset from '0' to
			// the sum.
			int digit = data[i] - '0';
			if (doubleDigit) {
				digit <<= 1;
				if (digit > 9)
					digit -= 9;
			}
			checksum += digit;
			doubleDigit = !doubleDigit;
		}

		return mod32 ? checksum % 32 : checksum;
	}

	private static byte[] hashWithMode(byte[] data, byte mode) {
		byte[] o = OtpEngine.ResponseCodes.copy(data);
		byte[] digest = CryptoUtils.hashData(mode, data).getData();
		CryptoUtils.wipe(o);

		return digest;
	}

	// MAC with the embedded secret, decoded with SEED_B and passed on as hex
	private static byte[] computeMac(byte[] data, DigipassSession session, String challenge) {
		// The embedded secret is MACed under SEED_B, turned into hex here and decoded back to
		// bytes inside computeMacWithSecret.
		return computeMacWithSecret(data, session, challenge,
				CryptoUtils.toHex(CryptoUtils.computeMac(SEED_B,
				CryptoUtils.hexToBytes("B3ED8FB496B1FF8567B26178583EB91F01D853E5D7B8B63F75C2C50ED6FC3E80300D986DD3A70A66C65A48F02127111A7B5B260A88E0911561B6FF873F90D5D8"))
				.getData()));
	}

	public static byte[] computeMacWithSecret(byte[] data, DigipassSession session, String challenge, String secretHex) {
		// the challenge is only mixed in once the suffix is enabled
		String useChallenge = (session.state.useSuffix && !CryptoUtils.isEmpty(challenge)) ? challenge : "";
		byte[] challengeBytes = useChallenge.getBytes();
		// The whole serial and the whole seed are used here, while deriveBlock takes only 10
		// serial bytes.
		byte[] serialBytes = session.params.otpValue.getBytes();
		byte[] seed4Bytes = session.params.challenge;
		byte[] merge = CryptoUtils.hexToBytes(secretHex);

		// challenge, serial, seed and secret concatenated
		byte[] src = new byte[challengeBytes.length + serialBytes.length + seed4Bytes.length + merge.length];
		int ofs = 0;
		System.arraycopy(challengeBytes, 0, src, ofs, challengeBytes.length);
		ofs += challengeBytes.length;
		System.arraycopy(serialBytes, 0, src, ofs, serialBytes.length);
		ofs += serialBytes.length;
		System.arraycopy(seed4Bytes, 0, src, ofs, seed4Bytes.length);
		ofs += seed4Bytes.length;
		System.arraycopy(merge, 0, src, ofs, merge.length);
		// The mode-3 digest of the concatenation is passed to deriveKey together with data.
		byte[] mabBuf = CryptoUtils.hashData((byte) 3, src).getData();

		// rights = rounds * 10^exponent; rounds 3 with exponent 2 gives 300. int multiplication
		// wraps silently for large exponents. A zero product is raised to 1.
		int rights = session.params.rounds;
		for (int i = 0; i < session.params.exponent; i++) {
			rights *= 10;
		}
		if (rights == 0) {
			rights = 1;
		}

		byte[] macBuf = CryptoUtils.deriveKey((byte) 3, data, mabBuf, rights, 16).getData();

		CryptoUtils.wipe(merge);
		CryptoUtils.wipe(src);
		CryptoUtils.wipe(mabBuf);

		return macBuf;
	}


	// updates the session keys and check value, fills outArr when it is empty
	protected static void updateState(DigipassSession session, byte[] initArr, int initLen, byte[] outData, int outLen, byte[] outArr, String challenge) {
		// outEmpty means the caller still needs outArr filled; callServer additionally means there
		// was no init data, so serialDigest stands in for it.
		boolean firstTime = session.state.phase == 56;
		boolean outEmpty = CryptoUtils.isAllZero(outArr);
		boolean callServer = outEmpty && CryptoUtils.isAllZero(initArr);

		if (firstTime && outEmpty) {
			byte[] tmpBuf = new byte[16];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			out.write(outData, 0, outData.length);
			// Doubles the buffer until it exceeds 10 bytes. A 4-byte input grows 8 then 16 and
			// stops, and a 1-byte input reaches 16 after four doublings. An empty outData never
			// grows, so it must not be empty here.
			for (int i = 1; i < 8; i++) {
				// The input is repeated until it holds more than 10 bytes.
				byte[] written = out.toByteArray();
				out.write(written, 0, written.length);
				if (out.size() > 10)
					break;
			}

			byte[] repeated = out.toByteArray();
			System.arraycopy(repeated, 0, tmpBuf, 0, 10);
			// Drops three characters, then copies from index 1 of the rest into offset 10. A
			// 10-character serial thus yields 6 bytes filling tmpBuf[10..15]; longer serials
			// overrun the 16-byte buffer.
			String tunnelStr = session.params.otpValue.substring(3);
			System.arraycopy(tunnelStr.getBytes(), 1, tmpBuf, 10, tunnelStr.length() - 1);
			// The loop runs rounds+1 times, re-encrypting tmpBuf under params.challenge.
			for (int i = 0; i <= session.params.rounds; i++) {
				tmpBuf = CryptoUtils.encryptData((byte) 2, (byte) 2, session.params.challenge, null, tmpBuf).getData();
			}
			out.reset();
			CryptoUtils.wipe(repeated);

			byte[] cipherKey = deriveBlock(outData, outLen, session);
			// key takes the tmpBuf-keyed decryption of keyB; keyB is then replaced by that value
			// encrypted under a block derived from outData.
			byte[] encrypted = CryptoUtils.decryptData((byte) 2, (byte) 2, tmpBuf, null, session.state.keyB).getData();
			System.arraycopy(encrypted, 0, session.state.key, 0, 16);
			System.arraycopy(CryptoUtils.encryptData((byte) 2, (byte) 2, cipherKey, null, encrypted).getData(), 0, session.state.keyB, 0, 16);
			CryptoUtils.wipe(encrypted);

			CryptoUtils.wipe(tmpBuf);
			CryptoUtils.wipe(cipherKey);
		}

		// Second stage: runs on the first call or when phase is at or below zero.
		if (firstTime || session.state.phase <= 0) {
			byte[] workInputBuf = OtpEngine.ResponseCodes.copy(initArr);
			byte[] seedKey = null;
			int seedLen = 0;
			if (callServer) {
				String hexValue = serialDigest(session);

				seedKey = hexValue.getBytes();
				seedLen = hexValue.length();
				// Without init data the check value is replaced by the truncation of the serial
				// digest.
				storeTruncated(seedKey, session);
			} else {
				seedKey = workInputBuf;
				seedLen = initLen;
			}

			if (outEmpty) {
				byte[] outKey = deriveBlock(outData, outLen, session);
				System.arraycopy(outKey, 0, outArr, 0, 16);
				CryptoUtils.wipe(outKey);
			}

			// The first 8 bytes of outArr key the decryption of keyB, which yields the new key;
			// this must happen before outArr is overwritten below.
			byte[] key3 = OtpEngine.ResponseCodes.subArray(outArr, 0, 8);
			byte[] cipherKey = CryptoUtils.decryptData((byte) 1, (byte) 2, key3, null, session.state.keyB).getData();
			CryptoUtils.wipe(key3);

			// In the callServer case outArr is replaced by the serial-digest block, so keyB is
			// encrypted under that block rather than the outData one.
			if (callServer) {
				byte[] seedBlock = deriveBlock(seedKey, seedLen, session);
				System.arraycopy(seedBlock, 0, outArr, 0, 16);
				CryptoUtils.wipe(seedBlock);
			}

			byte[] tmpBuf = CryptoUtils.encryptData((byte) 3, (byte) 2, outArr, null, cipherKey).getData();
			System.arraycopy(cipherKey, 0, session.state.key, 0, 16);
			System.arraycopy(tmpBuf, 0, session.state.keyB, 0, 16);

			CryptoUtils.wipe(cipherKey);
			CryptoUtils.wipe(seedKey);

			// For method 1 the check value becomes the mod-32 Luhn sum of initArr reduced mod 10,
			// overriding what storeTruncated stored.
			if (outEmpty && session.params.method == 1) {
				byte[] tempBuf = new byte[4];
				tempBuf[0] = (byte)(checksumMod32(initArr) % 10);
				System.arraycopy(tempBuf, 0, session.state.result, 0, 4);
			}
		}
		// Third stage: rekeys keyB and keyD with a MAC of the init data, without running
		// updateState again, since calcCipherKey is false.
		if (firstTime || session.state.phase < 3) {
			if (outEmpty) {
				byte[] workInputBuf = OtpEngine.ResponseCodes.copy(initArr);
				if (callServer) {
					String hexValue = serialDigest(session);

					workInputBuf = hexValue.getBytes();
					initLen = hexValue.length();
				}

				byte[] cipherKey = deriveBlock(workInputBuf, initLen, session);
				byte[] tempBuf = computeMac(workInputBuf, session, challenge);

				updateKeys(session, cipherKey, tempBuf, false);

				CryptoUtils.wipe(workInputBuf);
				CryptoUtils.wipe(cipherKey);
				CryptoUtils.wipe(tempBuf);
			}
		}
		// For method 2 the check value is the first four bytes of a mode-3 hash of outData.
		if (firstTime || session.state.phase < 5) {
			if (outEmpty && session.params.method == 2) {
				byte[] src  = hashWithMode(outData, (byte) 3);
				System.arraycopy(src, 0, session.state.result, 0, 4);
			}
		}

		if (outEmpty) {
			byte[] inputbuf = OtpEngine.ResponseCodes.copy(initArr);
			if (callServer) {
				inputbuf = serialDigest(session).getBytes();
			}
			// Whatever the earlier stages wrote, outArr ends holding the MAC of the init data or
			// of the serial digest.
			byte[] macData = computeMac(inputbuf, session, challenge);
			System.arraycopy(macData, 0, outArr, 0, macData.length);
			CryptoUtils.wipe(inputbuf);
			CryptoUtils.wipe(macData);
		}

		// After this, phase is 7, which fails every stage test above (56, at or below 0, below 3,
		// below 5). Later calls therefore only compute the final MAC. level is updated only for
		// otpType 7 or lower.
		session.state.phase = 7;
		if (session.params.otpType <= 7) {
			session.state.level = 7;
		}
	}

	// iterated hash over data, serial and SEED_A, cut to 16 bytes
	private static byte[] deriveBlock(byte[] data, int len, DigipassSession session) {
		// The buffer is data, then 10 serial bytes, then SEED_A; a len of 6 gives 32 bytes. data
		// must hold at least len bytes.
		byte[] workInputBuf = new byte[len + 10 + 16];
		byte[] tempBuf = OtpEngine.ResponseCodes.copy(data);

		System.arraycopy(tempBuf, 0, workInputBuf, 0, len);
		System.arraycopy(session.params.otpValue.getBytes(), 0, workInputBuf, len, 10);
		System.arraycopy(SEED_A, 0, workInputBuf, len + 10, 16);

		// rounds+1 mode-3 hashes; the first 16 bytes of the last digest become the block.
		int total = session.params.rounds + 1;
		for (int i = 0; i < total; i++) {
			workInputBuf = CryptoUtils.hashData((byte) 3, workInputBuf).getData();
		}

		byte[] cipherKey = new byte[16];
		System.arraycopy(workInputBuf, 0, cipherKey, 0, 16);
		CryptoUtils.wipe(workInputBuf);
		CryptoUtils.wipe(tempBuf);

		return cipherKey;
	}

	// loads the session and verifies the data
	public static KeyError authenticate(byte[] deviceKey, byte[] deviceInfo, byte[] data, int dataLen, String challenge) {
		KeyError e;

		try {
			checkLength(data, dataLen);

			DigipassSession session = DigipassLoader.load(deviceKey, deviceInfo);
			// A session not awaiting a response is rejected with -4031, but still saved and
			// returned.
			if (!session.isAwaitingResponse()) {
				session.wipeSecrets();
				return new KeyError(-4031, session.state.status, DigipassLoader.save(session), 0, null);
			}

			e = verifyResponse(data, dataLen, session, challenge);
			session.wipeSecrets();

		} catch (SdkException e1) {
			e = new KeyError(e1.getErrorCode());

		} catch (Exception e1) {
			e = new KeyError(-4999, e1);
		}

		return e;
	}

	protected static KeyError verifyResponse(byte[] data, int dataLen, DigipassSession session, String challenge) {
		boolean firstTime = session.state.phase == 56 || session.state.phase <= 0;
		byte[] inArr = OtpEngine.ResponseCodes.copy(data);
		int inLen = 0;

		// For otpType 7 or lower, input is validated when fallback is on or data is non-zero.
		// Above 7, keysReady alone decides, so empty data is allowed only until
		// authenticateWithChallenge has run.
		if (session.params.otpType <= 7 ?
			session.params.useFallback || !CryptoUtils.isAllZero(data)
			: session.state.keysReady) {
			int ret = validateInput(data, dataLen, session);
			if (ret != 0) {
				CryptoUtils.wipe(inArr);
				return errorResult(ret, session);
			}
			inLen = dataLen;
		} else {
			// data must be empty here, the serial derived value is used instead
			if (!CryptoUtils.isAllZero(data)) {
				CryptoUtils.wipe(inArr);
				return errorResult(-4066, session);
			}
			// Uses the same serial derivation as buildResult, but firstTime here comes from phase
			// rather than level.
			String str = firstTime ? serialHex(session) : serialDigest(session);
			inLen = str.length();
			inArr = str.getBytes();
		}

		byte[] tIn = computeTruncated(inArr, session);
		boolean ok = true;
		for (int i = 0; i < 4; i++) {
			if (tIn[i] != session.state.result[i]) {
				ok = false;
				break;
			}
		}
		if (!ok) {
			// Each mismatch spends one retry and returns -4029 with the remaining count. At zero
			// retries, keyType 0 locks the session with status 2 and -4030; any other keyType sets
			// status 3 and continues to rekey.
			if (session.state.retries != 0) {
				session.state.retries--;
				CryptoUtils.wipe(inArr);
				return new KeyError(-4029, session.state.status,
						DigipassLoader.save(session), session.state.retries, null);
			}
			if (session.params.keyType == 0) {
				session.wipeSecrets();
				session.state.status = 2;
				CryptoUtils.wipe(inArr);
				return errorResult(-4030, session);
			}
			session.state.status = 3;

		} else {
			session.state.status = 1;
			// A match sets status 1 and resets the retry budget to params.outputMode.
			session.state.retries = session.params.outputMode;
		}

		byte[] strBuf = new byte[16];
		// data goes in as initArr and the checked input as outData; the filled strBuf is returned
		// as the last KeyError argument.
		updateState(session, data, dataLen, inArr, inLen, strBuf, challenge);
		CryptoUtils.wipe(inArr);

		return new KeyError(0, session.state.status,
			DigipassLoader.save(session), 0, strBuf);
	}

	// verifies the current data, then replaces it with the new data
	public static DataError authenticateWithChallenge(byte[] deviceKey, byte[] deviceInfo,
			byte[] data, int dataLen, byte[] challenge, int challengeLen, String suffix) {
		DataError dpError;

		try {
			checkLength(data, dataLen);
			checkLength(challenge, challengeLen);

			DigipassSession session = DigipassLoader.load(deviceKey, deviceInfo);
			if (!session.isAwaitingResponse()) {
				session.wipeSecrets();
				return new DataError(-4031, session.state.status, DigipassLoader.save(session));
			}

			// suffix is used as the MAC challenge string for both verification and the new data.
			KeyError e = verifyResponse(data, dataLen, session, suffix);
			if (e.getCode() != 0) {
				dpError = new DataError(e.getCode(), session.state.status, DigipassLoader.save(session), e.getOffset());

			} else {
				int ret = validateInput(challenge, challengeLen, session);
				if (ret != 0) {
					dpError = new DataError(ret, session.state.status, DigipassLoader.save(session));

				} else if (session.params.strict &&
					(CryptoUtils.isSequentialBytes(challenge) || Arrays.equals(challenge, data))) {

					dpError = new DataError(-4028, session.state.status, DigipassLoader.save(session));

				} else {
					storeTruncated(challenge, session);

					byte[] outbuf = computeMac(challenge, session, suffix);

					// With calcCipherKey true, updateKeys first runs updateState with the nonce as
					// outArr. keysReady then makes later verifyResponse calls validate data for
					// otpType above 7.
					updateKeys(session, e.getNonce(), outbuf, true);
					session.state.keysReady = true;

					dpError = new DataError(0, session.state.status, DigipassLoader.save(session));
					CryptoUtils.wipe(outbuf);
				}
			}
			session.wipeSecrets();

		} catch (SdkException e1) {
			dpError = new DataError(e1.getErrorCode());

		} catch (Exception e1) {
			dpError = new DataError(-4999, e1);
		}

		return dpError;
	}

	// re-encrypts keyB and keyD with the new MAC, key and altKey keep the decrypted values
	private static void updateKeys(DigipassSession session, byte[] nonce, byte[] outbuf, boolean calcCipherKey) {
		if (calcCipherKey) {
			// A non-zero nonce counts as a filled outArr, so the updateState stages that need an
			// empty output buffer are skipped.
			updateState(session, null, 0, null, 0, nonce, null);
		}

		// key and altKey receive keyB and keyD decrypted under the nonce; keyB and keyD are then
		// re-encrypted under outbuf.
		byte[] tempBuf = CryptoUtils.decryptData((byte) 3, (byte) 2, nonce, null, session.state.keyB).getData();
		System.arraycopy(tempBuf, 0, session.state.key, 0, 16);
		byte[] tempBuf2 = CryptoUtils.decryptData((byte) 3, (byte) 2, nonce, null, session.state.keyD).getData();
		System.arraycopy(tempBuf2, 0, session.state.altKey, 0, 16);
		System.arraycopy(CryptoUtils.encryptData((byte) 3, (byte) 2, outbuf, null, tempBuf).getData(), 0, session.state.keyB, 0, 16);
		System.arraycopy(CryptoUtils.encryptData((byte) 3, (byte) 2, outbuf, null, tempBuf2).getData(), 0, session.state.keyD, 0, 16);

		CryptoUtils.wipe(tempBuf);
		CryptoUtils.wipe(tempBuf2);
	}

	private static KeyError errorResult(int code, DigipassSession session) {
		// The session is still saved into the error, with no offset and no nonce.
		return new KeyError(code, session.state.status, DigipassLoader.save(session), 0, null);
	}
}
