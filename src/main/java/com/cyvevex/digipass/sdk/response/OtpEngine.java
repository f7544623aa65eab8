/*
 * Computes one-time responses for a loaded token session. generateResponse and
 * generateDerivedResponse both run validateAndPrepare, which loads the session from its static and
 * dynamic vectors, unlocks the slot key and checks the challenge, data fields, transaction data
 * and score, then passes the prepared input strings to buildResponse. buildResponse fills a
 * 16-byte input block from score, password, date, event counter and time, writes it with the data
 * fields into a MAC message, runs computeMac and turns the MAC into digits that are split into a
 * response and a host code. Session and slot objects are shared mutable state: key arrays, the
 * event counter, the last-use time and some flags change in place, are saved into the returned
 * result, and the session secrets are wiped afterwards.
 */
package com.cyvevex.digipass.sdk.response;

import com.cyvevex.digipass.sdk.model.ApplicationFlags;
import com.cyvevex.digipass.sdk.model.CryptoParams;
import com.cyvevex.digipass.sdk.model.DigipassLoader;
import com.cyvevex.digipass.sdk.model.SdkException;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.error.PairError;
import com.cyvevex.digipass.sdk.error.SdkError;
import com.cyvevex.digipass.sdk.error.TextError;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds only static methods and the nested value holders, so all state lives in the session and
 * slot objects passed between the methods.
 */
public final class OtpEngine {

	/**
	 * Substitution table used by substitute; it is indexed by a full byte value, (high nibble <<
	 * 4) + low nibble, so every index from 0 to 255 must be present.
	 */
	private static final int[] sBox = { 146, 130, 85, 35, 144, 113, 34, 99, 55, 37, 254, 255, 250, 251, 252, 253, 89,
			83, 6, 68, 121, 117, 136, 19, 100, 54, 239, 234, 235, 236, 237, 238, 52, 70, 53, 33, 87, 39, 32, 101, 119,
			3, 218, 219, 220, 221, 222, 223, 16, 120, 129, 73, 132, 1, 50, 150, 17, 2, 203, 204, 205, 206, 207, 202,
			4, 36, 0, 84, 69, 114, 135, 9, 115, 131, 188, 189, 190, 191, 186, 187, 118, 152, 18, 66, 56, 51, 148, 5,
			145, 134, 173, 174, 175, 170, 171, 172, 40, 57, 104, 71, 21, 86, 96, 23, 153, 7, 158, 159, 154, 155, 156,
			157, 38, 24, 80, 116, 147, 137, 112, 97, 49, 88, 143, 138, 139, 140, 141, 142, 22, 105, 48, 8, 67, 133,
			103, 98, 149, 72, 122, 123, 124, 125, 126, 127, 82, 102, 20, 41, 25, 151, 81, 64, 128, 65, 107, 108, 109,
			110, 111, 106, 229, 244, 163, 178, 193, 208, 233, 248, 167, 182, 92, 93, 94, 95, 90, 91, 245, 164, 179,
			194, 209, 224, 249, 168, 183, 198, 77, 78, 79, 74, 75, 76, 165, 180, 195, 210, 225, 240, 169, 184, 199,
			214, 62, 63, 58, 59, 60, 61, 181, 196, 211, 226, 241, 160, 185, 200, 215, 230, 47, 42, 43, 44, 45, 46, 197,
			212, 227, 242, 161, 176, 201, 216, 231, 246, 26, 27, 28, 29, 30, 31, 213, 228, 243, 162, 177, 192, 217,
			232, 247, 166, 11, 12, 13, 14, 15, 10 };

	/**
	 * Public entry point that returns a response and a host code, or an error code together with
	 * the saved session state and an attempt count. Thrown SdkExceptions become their own error
	 * code, and any other exception becomes -4999, so callers never see an exception.
	 */
	public static PairError generateResponse(byte[] staticVector, byte[] dynamicVector, long timeShift,
			int applicationNumber, byte[] protectedData, int protectedLength, byte[] derivationKey,
			boolean useDerivationKey, String challenge, boolean useChallenge, String[] dataFields,
			boolean useDataFields, String password, String transactionData, boolean hashDataFields, byte score,
			boolean useScore) {

		PairError result;
		try {
			// Checks the protected data against its declared length before any session is loaded,
			// so a bad length fails before the vectors are touched.
			ResponseCalculator.checkLength(protectedData, protectedLength);

			ValidationResult validation = validateAndPrepare(staticVector, dynamicVector, applicationNumber,
					protectedData, protectedLength, derivationKey, useDerivationKey, challenge, useChallenge,
					dataFields, useDataFields, transactionData, hashDataFields, password, score, useScore);
			// A non-zero code means validation failed; the result then still carries the session
			// status, the serialized session and the attempt count, but no response strings.
			if (validation.getCode() != 0) {
				// The session is serialized into the result before wipeSecrets runs on it, on this
				// path and on the success path alike.
				result = new PairError(validation.getCode(), validation.state.state.status,
						DigipassLoader.save(validation.state), validation.attempts, null, null);
				validation.state.wipeSecrets();
			} else {
				// Runs with derivation false, so the counter value is computed for a plain
				// response rather than a derived one.
				result = buildResponse(validation.state, applicationNumber, validation.values, password, timeShift,
						false, score);
				validation.state.wipeSecrets();
			}
		} catch (SdkException se) {
			// Returns only the error code, without any session state, because no session may have
			// been loaded yet.
			return new PairError(se.getErrorCode());
		} catch (Exception e) {
			return new PairError(-4999, e);
		}
		return result;
	}

	/**
	 * Loads the session, unlocks the slot key and checks every input, returning a ValidationResult
	 * whose code is 0 on success and whose values holds the strings that buildResponse mixes into
	 * the MAC. Null values means no challenge or data is used. The key arrays in the session are
	 * overwritten in place, so the session returned here is the one buildResponse must use.
	 */
	private static ValidationResult validateAndPrepare(byte[] staticVector, byte[] dynamicVector,
			int applicationNumber, byte[] protectedData, int protectedLength, byte[] derivationKey,
			boolean useDerivationKey, String challenge, boolean useChallenge, String[] dataFields,
			boolean useDataFields, String transactionData, boolean hashDataFields, String password, byte score,
			boolean useScore) throws SdkException {

		DigipassSession session;
		// With a derivation key the session is loaded with that key and updated through
		// updateState; without it, the plain load is used and the key is unlocked later from the
		// protected data.
		if (useDerivationKey) {
			session = DigipassLoader.loadWithKey(staticVector, dynamicVector, derivationKey);
			if (session.isAwaitingResponse()) {

				ResponseCalculator.updateState(session, null, 0, null, 0, derivationKey, null);
			} else {
				// A session that is not awaiting a response is rejected with -4031 in both
				// branches.
				return new ValidationResult(-4031, session, null, 0);
			}
		} else {
			session = DigipassLoader.load(staticVector, dynamicVector);
			if (!session.isAwaitingResponse()) {
				return new ValidationResult(-4031, session, null, 0);
			}
		}
		// Application number 100 is accepted as is; any other number must lie between 1 and
		// slotCount inclusive, e.g. with 3 slots the values 1 to 3 pass and 0 or 4 give -4032.
		if (applicationNumber != 100 && (applicationNumber <= 0 || applicationNumber > session.slotCount)) {
			return new ValidationResult(-4032, session, null, 0);
		}
		CryptoParams params = session.findSlot(applicationNumber);
		// A slot without pinEnabled cannot produce a response here and gives -4033.
		if (!params.pinEnabled) {
			return new ValidationResult(-4033, session, null, 0);
		}
		if (session.params.passwordRequired && CryptoUtils.isEmpty(password)) {
			return new ValidationResult(-4064, session, null, 0);
		}
		byte[] plainKey;
		if (!useDerivationKey) {

			// The protected data is checked with the password; a non-zero code comes back with its
			// offset as the attempt count, and on success the nonce becomes the key that decrypts
			// the slot key below.
			KeyError keyResult = ResponseCalculator.verifyResponse(protectedData, protectedLength, session, password);
			if (keyResult.getCode() != 0) {
				return new ValidationResult(keyResult.getCode(), session, null, keyResult.getOffset());
			}
			plainKey = keyResult.getNonce();
		} else {
			// Only the first 16 bytes of the derivation key are used, so it must hold at least 16
			// bytes.
			plainKey = new byte[16];
			System.arraycopy(derivationKey, 0, plainKey, 0, 16);
		}

		// Picks which stored key to unlock: the alternative key when otpEnabled, the special key
		// when pinLength is 100, otherwise the main key. computeMac later picks its key with the
		// same rules.
		byte[] targetKey = session.state.key;
		byte[] encryptedKey = session.state.keyB;
		if (params.otpEnabled) {
			targetKey = session.state.altKey;
			encryptedKey = session.state.keyD;
		} else if (params.pinLength == 100) {
			targetKey = session.state.specialKey;
			encryptedKey = session.state.encryptedSpecialKey;
		}
		// Decrypts the stored encrypted key with the unlocked key and copies its first 16 bytes
		// into the chosen session key array, after which both temporary buffers are zeroed.
		byte[] decrypted = CryptoUtils.decryptData((byte) 3, (byte) 2, plainKey, null, encryptedKey).getData();

		System.arraycopy(decrypted, 0, targetKey, 0, 16);

		CryptoUtils.wipe(decrypted);
		CryptoUtils.wipe(plainKey);
		int retryCount = params.retryCount;

		// Errors found here can still be overridden by the score checks below
		ValidationResult result;
		// Each failed check stores a result and leaves the block with break, so the score checks
		// after it still run and can replace that result.
		validation: {
			// Retry counts 2 and 3 require a challenge or data fields; with neither, they give
			// -4034 and -4038.
			if (retryCount == 2 && !useChallenge && !useDataFields) {
				result = new ValidationResult(-4034, session, null, 0);
				break validation;
			}
			if (retryCount == 3 && !useChallenge && !useDataFields) {
				result = new ValidationResult(-4038, session, null, 0);
				break validation;
			}
			String[] challengeValues = null;

			if (useChallenge) {
				if (challenge == null) {
					result = new ValidationResult(-4034, session, null, 0);
					break validation;
				}
				// The challenge length must lie within the slot bounds params.key[0] and
				// params.iv[0]; e.g. with bounds 4 and 8, a 3- or 9-character challenge gives
				// -4035.
				if (challenge.length() < params.key[0] || challenge.length() > params.iv[0]) {
					result = new ValidationResult(-4035, session, null, 0);
					break validation;
				}
				if (!matchesCharset(params, challenge)) {
					result = new ValidationResult(-4044, session, null, 0);
					break validation;
				}
				// The challenge becomes the single value used when no data fields are given.
				challengeValues = new String[] { challenge };
			}
			String[] values;
			if (useDataFields) {
				if (dataFields == null) {
					result = new ValidationResult(-4036, session, null, 0);
					break validation;
				}
				// No more data fields than params.algorithm are allowed.
				if (dataFields.length > params.algorithm) {
					result = new ValidationResult(-4037, session, null, 0);
					break validation;
				}
				// In hash mode the fields are checked one by one and then replaced by one digest
				// of their concatenation, so only a single value reaches buildResponse.
				if (hashDataFields) {
					int totalLength = 0;
					for (int index = 0; index < dataFields.length; index++) {
						String field = dataFields[index];
						if (field == null) {
							result = new ValidationResult(-4038, session, null, 0);
							break validation;
						}
						if (field.length() > 32000) {
							result = new ValidationResult(-4039, session, null, 0);
							break validation;
						}
						for (int position = 0; position < field.length(); position++) {
							char ch = field.charAt(position);
							// Accepted characters are the space, '%' to '?' (which includes the
							// digits), 'A' to 'Z', '_' and 'a' to 'z'; anything else gives -4044.
							if (ch >= ' ' && ch <= ' ' || ch >= '%' && ch <= '?' || ch >= 'A' && ch <= 'Z'
									|| ch >= '_' && ch <= '_' || ch >= 'a' && ch <= 'z') {
								continue;
							}
							result = new ValidationResult(-4044, session, null, 0);
							break validation;
						}
						totalLength += field.length();
					}
					// When every field is empty the total length is 0 and values becomes null
					// instead of the digest of an empty string.
					if (totalLength != 0) {
						StringBuffer joined = new StringBuffer();
						for (int index = 0; index < dataFields.length; index++) {
							joined.append(dataFields[index]);
						}
						values = new String[] { digestString(joined.toString()) };
					} else {
						values = null;
					}
				} else {
					boolean previousEmpty = false;
					// Walks all params.algorithm field slots, not only the fields given; each
					// given field is checked against its own length bounds and character set.
					for (int index = 0; index < params.algorithm; index++) {
						if (index < dataFields.length) {
							String field = dataFields[index];
							if (field == null) {
								result = new ValidationResult(-4038, session, null, 0);
								break validation;
							}
							if (field.length() < params.key[index] || field.length() > params.iv[index]) {
								result = new ValidationResult(-4039, session, null, 0);
								break validation;
							}
							if (!matchesCharset(params, field)) {
								result = new ValidationResult(-4044, session, null, 0);
								break validation;
							}
							// An empty field may only be followed by empty fields; e.g. fields
							// "12", "", "34" give -4065.
							if (previousEmpty && !CryptoUtils.isEmpty(field)) {
								result = new ValidationResult(-4065, session, null, 0);
								break validation;
							}
							previousEmpty = CryptoUtils.isEmpty(field);
							continue;
						}
						// A slot beyond the given fields is allowed only if its minimum length
						// params.key[index] is 0; otherwise a required field is missing and -4037
						// is returned.
						if (params.key[index] > 0) {
							result = new ValidationResult(-4037, session, null, 0);
							break validation;
						}
					}
					// In this mode the caller's array is passed on unchanged, so empty fields keep
					// their positions.
					values = dataFields;
				}
			} else {
				values = challengeValues;
			}
			// Transaction data is uppercased, followed by the first prepared value if any, and
			// digested; e.g. "pay" with values {"1234"} becomes the digest of "PAY1234", which
			// replaces all prepared values.
			if (transactionData != null) {
				if (transactionData.length() > 1024) {
					result = new ValidationResult(-4045, session, null, 0);
					break validation;
				}
				StringBuffer buffer = new StringBuffer();
				buffer.append(transactionData.toUpperCase());
				if (values != null && values.length != 0) {
					buffer.append(values[0]);
				}
				values = new String[] { digestString(buffer.toString()) };
			}
			result = new ValidationResult(0, session, values, 0);
		}
		// Score checks run after the labelled block and override any earlier result: score use
		// needs scoreEnabled on the slot, and the score must be 0 to 7 even when it is not used.
		if (useScore && !params.session.scoreEnabled) {
			return new ValidationResult(-4080, session, null, 0);
		}
		if (score < 0 || score > 7) {
			return new ValidationResult(-4081, session, null, 0);
		}
		return result;
	}

	/**
	 * Tests every character of text against the alphabet chosen by the slot flags; an empty string
	 * returns true. Without descriptorMode and sha256Mode the text is uppercased first, so
	 * lowercase letters pass as their uppercase forms.
	 */
	private static boolean matchesCharset(CryptoParams params, String text) {
		ApplicationFlags flags = params.session;
		String value;
		if (!flags.descriptorMode && !flags.sha256Mode) {
			value = text.toUpperCase();
		} else {
			value = text;
		}
		for (int index = 0; index < value.length(); index++) {
			char ch = value.charAt(index);
			if (!flags.descriptorMode && !flags.sha256Mode) {
				// Neither chainedData nor data type 1 or 2 means plain hex: only 0-9 and A-F pass,
				// so "1a2F" passes and "1G" fails.
				if (!flags.chainedData && flags.dataType != 1 && flags.dataType != 2) {
					if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'F') {
						continue;
					}
					return false;
				}
				// Otherwise '%' to '?' (digits and some punctuation), 'A' to 'Z' and '_' are
				// allowed.
				if (ch >= '%' && ch <= '?' || ch >= 'A' && ch <= 'Z' || ch == '_') {
					continue;
				}
				return false;
			}

			// In descriptor or sha256 mode, data type 1 and sha256 mode also allow lowercase
			// letters, since the text was not uppercased.
			if (flags.dataType == 1 || flags.sha256Mode) {
				if (ch >= '%' && ch <= '?' || ch >= 'A' && ch <= 'Z' || ch == '_' || ch >= 'a' && ch <= 'z') {
					continue;
				}
				return false;
			}

			// Data type 2 accepts hex digits in either case, checked on the uppercased character.
			if (flags.dataType == 2) {
				char upper = Character.toUpperCase(ch);
				if (upper >= '0' && upper <= '9' || upper >= 'A' && upper <= 'F') {
					continue;
				}
				return false;
			}

			// Any other descriptor-mode data type accepts decimal digits only.
			if (ch < '0' || ch > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reduces a string to 16 hex characters: the hash of its bytes is folded by XOR and the first
	 * 8 bytes are written as hex.
	 */
	private static String digestString(String text) {
		byte[] digest = CryptoUtils.hashData((byte) 3, text.getBytes()).getData();

		// Folds bytes 16..31 into bytes 0..15 and then bytes 8..15 into 0..7, so the digest must
		// hold at least 32 bytes.
		xorInto(digest, digest, 16, 16);

		xorInto(digest, digest, 8, 8);

		// After both folds, bytes 0..7 carry the whole digest, and 16 hex characters are exactly
		// those 8 bytes.
		return CryptoUtils.toHex(digest).substring(0, 16);
	}

	/**
	 * XORs length bytes of source, starting at offset, into target from index 0; target and source
	 * may be the same array, as in digestString.
	 */
	private static void xorInto(byte[] target, byte[] source, int offset, int length) {
		for (int index = 0; index < length; index++) {
			target[index] = (byte) (target[index] ^ source[index + offset]);
		}
	}

	/**
	 * Builds the response for an already validated session. The 16-byte input array becomes the
	 * MAC buffer: computeMac writes into it, and toDigits later reads 8 bytes for decimal or hex
	 * output and 8 further bytes for output format 2. The event counter, last-use time and, in one
	 * case, the slot flags are changed in place before the session is saved into the returned
	 * PairError.
	 */
	private static PairError buildResponse(DigipassSession session, int applicationNumber, String[] values,
			String password, long timeShift, boolean derivation, byte score) {
		CryptoParams params = session.findSlot(applicationNumber);
		ApplicationFlags flags = params.session;
		// When data goes in the high half and some field may exceed 8 characters, the slot flags
		// are rewritten in place, moving to both halves for data types 0 and 3 or to chained data
		// with separator 1 and pad nibbles 13 for types 1 and 2. The change is kept in the saved
		// session.
		if (!flags.chainedData && flags.dataInHighHalf) {
			boolean hasLongField = false;
			for (int index = 0; index < params.algorithm; index++) {
				if (params.iv[index] > 8) {
					hasLongField = true;
					break;
				}
			}
			if (hasLongField) {
				if ((flags.dataType == 0L || flags.dataType == 3L) && !flags.dataInLowHalf) {
					flags.dataInLowHalf = true;
					flags.cmacMode = true;
				}
				if ((flags.dataType == 1L || flags.dataType == 2L) && flags.dataInLowHalf) {
					flags.chainedData = true;
					flags.separatorLength = 1L;
					flags.cmacMode = true;
					flags.padLowNibble = 13L;
					flags.padHighNibble = 13L;
				}
			}
		}
		// Diversify the application key
		if (!params.otpEnabled && params.pinLength != 1 && params.pinLength != 100
				&& (session.params.deriveKey || session.params.passwordRequired)) {
			// The diversified key replaces the first 16 bytes of session.state.key, which
			// computeMac then uses.
			byte[] derived;
			// Without password use, the key material is 16 key bytes, 10 bytes of otpValue and 12
			// bytes of applicationName, so those strings must give at least 10 and 12 bytes.
			if (!session.params.passwordRequired) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				stream.write(session.state.key, 0, 16);
				stream.write(session.params.otpValue.getBytes(), 0, 10);
				stream.write(params.applicationName.getBytes(), 0, 12);
				byte[] material = stream.toByteArray();
				derived = CryptoUtils.hashData((byte) 3, material).getData();
				stream.reset();
				CryptoUtils.wipe(material);
			} else {
				StringBuffer buffer = new StringBuffer();
				// With password use, the first 10 characters of the application name are followed
				// by a two-digit sequence number, e.g. sequence 7 gives "07" and 23 gives "23".
				buffer.append(params.applicationName.substring(0, 10));
				byte sequence = session.state.sequenceNumber;
				if (sequence < 10) {
					buffer.append('0');
				}
				byte[] bytes = buffer.append(sequence).toString().getBytes();
				derived = SessionKeyDeriver.deriveSessionKey(session.state.key, bytes);
			}
			System.arraycopy(derived, 0, session.state.key, 0, 16);
			CryptoUtils.wipe(derived);
		}
		// May return null; the null checks below and in writeSha256Input then skip the password
		// contribution.
		byte[] passwordBytes = DigipassSession.computeCounterValue(session, params, password, derivation);
		byte[] input = new byte[16];
		// Current Unix time in seconds shifted by timeShift; this value feeds the date and the
		// time counter.
		long time = System.currentTimeMillis() / 1000L + timeShift;
		if (!flags.sha256Mode) {
			// With score enabled, an 8-byte block holding the score in its last byte is MACed as
			// an intermediate result directly into input bytes 0..7.
			if (flags.scoreEnabled) {
				byte[] scoreBlock = new byte[8];
				scoreBlock[7] = score;
				computeMac(session, params, input, scoreBlock, true);
			}
			// The first four password bytes are XORed into input bytes 4..7 without touching bytes
			// 0..3.
			if (passwordBytes != null) {
				byte[] middle = new byte[4];
				System.arraycopy(input, 4, middle, 0, 4);
				xorInto(middle, passwordBytes, 0, 4);
				System.arraycopy(middle, 0, input, 4, 4);
			}
			// In this mode the first 8 input bytes are MACed once more before the date, counter or
			// time is mixed in.
			if (flags.cmacMode && flags.timeBased && flags.inputLow) {
				byte[] block = new byte[8];
				System.arraycopy(input, 0, block, 0, 8);
				computeMac(session, params, input, block, true);
			}
		}
		byte digit;
		if (flags.dateMode) {
			// BCD encoded date and hour
			byte[] date = new byte[8];
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			calendar.setTime(new Date(time * 1000L));
			// Each value is packed as two decimal nibbles; e.g. month 7 gives 0x07 and day 25
			// gives 0x25, while year 2024 gives 124 and (12 << 4) + 4 = 0xC4.
			int year = calendar.get(Calendar.YEAR) - 1900;
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Seconds into the hour divided by 36 give hundredths of an hour from 0 to 99; e.g.
			// 30:00 gives 1800 / 36 = 50.
			int hourFraction = (calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) / 36;
			// The encoded date bytes are copied over the input, not XORed, so earlier score or
			// password bytes in the copied halves are replaced.
			date[3] = (byte) ((year / 10 << 4) + year % 10);
			date[4] = (byte) ((month / 10 << 4) + month % 10);
			date[5] = (byte) ((day / 10 << 4) + day % 10);
			date[6] = (byte) ((hour / 10 << 4) + hour % 10);
			date[7] = (byte) ((hourFraction / 10 << 4) + hourFraction % 10);
			if (flags.inputLow) {
				System.arraycopy(date, 4, input, 4, 4);
			}
			if (flags.inputHigh) {
				System.arraycopy(date, 0, input, 0, 4);
			}
			// With hourOnly the hour byte replaces the hour-fraction byte, so the value kept as
			// digit stays the same for the whole hour.
			if (flags.hourOnly) {
				input[7] = input[6];
			}
			// The last input byte is kept as the digit that dateMode later writes into digits[6].
			digit = input[7];
		} else {
			if (flags.eventBased) {
				// The event counter is advanced before use and wraps from 4294967295 to 0, so it
				// stays within 32 bits.
				long counter = params.eventCounter + 1L;
				if (counter == 4294967296L) {
					counter = 0L;
				}
				if (!flags.descriptorMode && !flags.sha256Mode) {
					// Outside descriptor and sha256 modes, the 4-byte big-endian counter is XORed
					// into input bytes 0..3; the new count is stored in the slot either way.
					xorInto(input, ResponseCodes.toBytes(counter), 0, 4);
				}
				params.eventCounter = counter;
			}
			if (flags.timeBased) {
				long step = flags.timeStep;
				long value;
				// hotpMode puts the time counter in input bytes 0..3; step codes above 7 count in
				// 15-second units shifted by step % 8, e.g. step 9 gives 30-second windows, and
				// smaller codes shift by step + 3, e.g. step 1 gives 16-second windows.
				if (flags.hotpMode) {
					long shift;
					if (flags.timeStep > 7L) {
						time /= 15L;
						shift = step % 8L;
					} else {
						shift = step + 3L;
					}
					value = time >> (int) shift;
					input[0] ^= (byte) (int) (value >> 24 & 0xffL);
					input[1] ^= (byte) (int) (value >> 16 & 0xffL);
					input[2] ^= (byte) (int) (value >> 8 & 0xffL);
					input[3] ^= (byte) (int) (value & 0xffL);
				} else if (flags.sha256Mode) {
					long stepCode = flags.timeStep;
					long divisor;
					// The sha256 step code chooses a divisor: 1 gives 8, 2 gives 16, 3 gives 30, 4
					// gives 32, 5 gives 60 seconds, and any other code, including 0, gives 1.
					if (stepCode != 0L) {
						if (stepCode == 1L) {
							divisor = 8L;
						} else if (stepCode == 2L) {
							divisor = 16L;
						} else if (stepCode == 3L) {
							divisor = 30L;
						} else if (stepCode == 4L) {
							divisor = 32L;
						} else if (stepCode == 5L) {
							divisor = 60L;
						} else {
							divisor = 1L;
						}
					} else {
						divisor = 1L;
					}
					value = time / (divisor == 0L ? 1L : divisor);
					input[4] ^= (byte) (int) (value >> 24 & 0xffL);
					input[5] ^= (byte) (int) (value >> 16 & 0xffL);
					input[6] ^= (byte) (int) (value >> 8 & 0xffL);
					input[7] ^= (byte) (int) (value & 0xffL);
				} else {
					// The default mode puts the time counter in bytes 4..7 with a window of
					// 2^(step + 3) seconds, e.g. step 2 gives 32 seconds.
					value = time >> (int) (step + 3L);
					input[4] ^= (byte) (int) (value >> 24 & 0xffL);
					input[5] ^= (byte) (int) (value >> 16 & 0xffL);
					input[6] ^= (byte) (int) (value >> 8 & 0xffL);
					input[7] ^= (byte) (int) (value & 0xffL);
				}
				// The last decimal digit of the time counter, e.g. 123457 gives 7, is kept for
				// display in the response.
				digit = (byte) (int) (value % 10L);
			} else {
				digit = 0;
			}
		}
		// With CMAC mode and data present, the first 8 input bytes are MACed once more after all
		// counters are mixed in.
		if (flags.cmacMode && (flags.inputHigh || flags.timeBased || flags.inputLow)
				&& (flags.chainedData || flags.dataInHighHalf || flags.dataInLowHalf)) {
			byte[] block = new byte[8];
			System.arraycopy(input, 0, block, 0, 8);
			computeMac(session, params, input, block, true);
		}
		// Records the time of use in the slot, which is saved with the session.
		params.lastUse = System.currentTimeMillis() / 1000L;
		OtpInput otpInput = new OtpInput(input, digit);
		// mac refers to the input array itself, so every write to mac below also changes
		// otpInput.data.
		byte[] mac = otpInput.data;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		boolean usesData;
		if (!flags.dataInHighHalf && !flags.dataInLowHalf && !flags.chainedData) {
			usesData = false;
		} else {
			usesData = true;
		}
		String[] fields;
		// Modes that use data need at least one field, so a missing value list becomes a single
		// empty field.
		if (usesData && values == null) {
			fields = new String[] { "" };
		} else {
			fields = values;
		}
		if (flags.sha256Mode) {
			writeSha256Input(params, passwordBytes, mac, fields, stream);
		} else if (usesData) {
			// In hotpMode the 8 input bytes lead the message; the hotp branch of computeMac later
			// reads only the part after these first 8 bytes.
			if (flags.hotpMode) {
				stream.write(mac, 0, 8);
				CryptoUtils.wipe(mac);
			}
			if (flags.descriptorMode) {
				writeDescriptor(params, fields, stream);
			} else {
				writeDataFields(session, params, mac, stream, fields);
			}
		} else {
			// Without data, the message is only the 8 input bytes.
			stream.write(mac, 0, 8);
			CryptoUtils.wipe(mac);
		}
		byte[] macInput = stream.toByteArray();
		CryptoUtils.wipe(passwordBytes);
		// The final MAC is written into bytes 0..7 of mac (4..7 in sha256 and hotp modes, with
		// bytes 0..3 zeroed), with intermediate false so the final key step in computeMac applies.
		computeMac(session, params, mac, macInput, false);
		CryptoUtils.wipe(macInput);
		// Folding XORs the low half into the high half, e.g. bytes 12 34 56 78 9A BC DE F0 give 88
		// 88 88 88 at the front.
		if (flags.foldResult) {
			mac[0] ^= mac[4];
			mac[1] ^= mac[5];
			mac[2] ^= mac[6];
			mac[3] ^= mac[7];
		}
		byte[] digits;
		// Format 2 without a shown time or event digit uses the plain digits, so no counter digit
		// is inserted.
		if (params.outputFormat == 2 && !flags.timeDigitShown && !flags.eventDigitShown) {
			digits = toDigits(params, mac);
		} else if (flags.dateMode) {
			// dateMode folds byte pairs before conversion and then feeds the date digit and digits
			// 4..6 through substitute.
			mac[2] ^= mac[0];
			mac[3] ^= mac[1];
			mac[4] ^= mac[6];
			mac[5] ^= mac[7];
			digits = toDigits(params, mac);
			if (params.outputFormat == 2) {
				System.arraycopy(digits, 2, digits, 0, 8);
			}
			// The date digit replaces digits[6] before substitution, so substitute mixes it with
			// bytes 4 and 5.
			digits[6] = otpInput.digit;
			substitute(digits);
		} else {
			digits = toDigits(params, mac);
			if (flags.timeBased && (params.outputFormat != 2 || flags.timeDigitShown)) {
				byte timeDigit = otpInput.digit;
				if (params.outputFormat == 1) {
					// Format 1 holds two hex digits per byte, so the time digit replaces the high
					// nibble of the first byte, e.g. digit 7 and 0x3A give 0x7A; format 0 stores
					// it as an ASCII digit in digits[0].
					digits[0] = (byte) ((digits[0] & 0xf) + (timeDigit << 4));
				} else if (params.outputFormat == 0) {
					digits[0] = (byte) (timeDigit + 48);
				} else if (params.outputFormat == 2 && flags.timeDigitShown) {
					digits[0] = (byte) Integer.toString(timeDigit).charAt(0);
				}
			}
			if (flags.eventBased && (params.outputFormat != 2 || flags.eventDigitShown)) {
				// The event digit is the last decimal digit of the counter stored above; it fills
				// the low nibble in format 1 or digits[1] in the ASCII formats.
				byte eventDigit = (byte) (int) (params.eventCounter % 10L);
				if (params.outputFormat == 1) {
					digits[0] = (byte) ((digits[0] & 0xf0) + eventDigit);
				} else if (params.outputFormat == 0) {
					digits[1] = (byte) (eventDigit + 48);
				} else if (params.outputFormat == 2 && flags.eventDigitShown) {
					digits[1] = (byte) Integer.toString(eventDigit).charAt(0);
				}
			}
		}
		CryptoUtils.wipe(mac);
		ResponseCodes codes = splitDigits(params, digits);
		CryptoUtils.wipe(digits);
		// The score digit is inserted first and the check digit is computed over the result, so
		// the check digit covers the score.
		String response = appendCheckDigit(params, applyScore(codes.response, score, params));
		String hostCode = codes.hostCode;
		return new PairError(0, session.state.status, DigipassLoader.save(session), 0, response, hostCode);
	}

	/**
	 * Builds the message for sha256 mode: the 8 input bytes when time based, the 4-byte event
	 * counter when event based, the password bytes (4 zero bytes if there are none) when inputLow,
	 * and then the data fields.
	 */
	private static void writeSha256Input(CryptoParams params, byte[] passwordBytes, byte[] mac, String[] fields,
			ByteArrayOutputStream stream) {
		ApplicationFlags flags = params.session;
		if (flags.timeBased) {
			stream.write(mac, 0, 8);
		}
		if (flags.eventBased) {
			byte[] counter = ResponseCodes.toBytes(params.eventCounter);
			stream.write(counter, 0, 4);
			CryptoUtils.wipe(counter);
		}
		if (flags.inputLow) {
			if (passwordBytes != null) {
				stream.write(passwordBytes, 0, passwordBytes.length);
			} else {
				stream.write(new byte[4], 0, 4);
			}
		}
		// Non-empty fields separated by a zero byte
		for (int index = 0; index < 8 && index < params.algorithm && index < fields.length
				&& fields[index].getBytes().length > 0; index++) {
			// Fields are written from index 0 and separated by one zero byte; writing stops at the
			// first empty field or after 8 fields, params.algorithm fields or the given fields,
			// whichever comes first.
			if (index != 0) {
				stream.write(0);
			}
			stream.write(fields[index].getBytes(), 0, fields[index].getBytes().length);
		}
	}

	/**
	 * Writes a descriptor message: a text header describing length, counter type, data type, field
	 * length and time period, a zero byte, the event counter, a 128-byte data area holding the
	 * first field, and for time-based slots a trailing 8-byte block.
	 */
	private static void writeDescriptor(CryptoParams params, String[] fields, ByteArrayOutputStream stream) {
		ApplicationFlags flags = params.session;
		StringBuffer buffer = new StringBuffer();
		// The header parts come from CryptoUtils.decryptToString; only the response length, 'A' or
		// 'N', and the field length are plain values.
		buffer.append(CryptoUtils.decryptToString("22951A54294C7664BD77F5FD2FD956378E"));
		buffer.append(params.responseLength);
		buffer.append(CryptoUtils.decryptToString(flags.eventBased ? "57956544" : "5787"));
		buffer.append(flags.dataType == 1L ? 'A' : 'N');
		// The maximum length of the first field is written with two digits, e.g. 8 gives "08".
		byte maxLength = params.iv[0];
		if (maxLength < 10) {
			buffer.append('0');
		}
		buffer.append(maxLength);
		if (flags.timeBased) {
			long step = flags.timeStep;
			long seconds;
			// Step codes above 7 give 15 << (step % 8) seconds, e.g. 9 gives 30; codes below 3
			// give 8 << step, e.g. 2 gives 32; codes 3 to 7 give 0, which selects a separate
			// period text.
			if (step > 7L) {
				seconds = 15 << (int) (step % 8L);
			} else if (step < 3L) {
				seconds = 8L << (int) step;
			} else {
				seconds = 0L;
			}
			String period = seconds == 0L ? CryptoUtils.decryptToString("52E977")
					: seconds < 60L ? seconds + CryptoUtils.decryptToString("3E")
					: seconds / 60L + CryptoUtils.decryptToString("20");
			buffer.append(CryptoUtils.decryptToString("4082"));
			buffer.append(period);
		}
		String descriptor = buffer.toString();
		// Writes descriptor.length() bytes of the encoded string, followed by a zero byte as
		// terminator.
		stream.write(descriptor.getBytes(), 0, descriptor.length());
		stream.write(0);
		// The counter is written as 8 bytes: four zero bytes and then the 4-byte big-endian value.
		if (flags.eventBased) {
			byte[] counter = ResponseCodes.toBytes(params.eventCounter);
			for (int index = 0; index < 4; index++) {
				stream.write(0);
			}
			stream.write(counter, 0, 4);
		}
		// Only the first field is written into the data area.
		String first = fields[0];
		byte[] block;
		if (flags.dataType == 0L) {
			if (first.length() > 16) {
				block = null;
			} else if (first.length() == 0) {
				block = new byte[16];
			} else {
				// Data type 0 treats the field as a decimal number written as big-endian hex,
				// left-aligned in 16 bytes; e.g. "255" gives FF and "256" gives hex "100", padded
				// to "1000", which gives bytes 10 00.
				String hex = new BigInteger(first, 10).toString(16).toUpperCase();
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				// A single hex digit gets a leading zero (10 gives "0A"), while any other
				// odd-length string gets a trailing zero before packing.
				byte[] packed = CryptoUtils.hexToBytes(hex.length() % 2 != 0 ? hex + "0" : hex);
				block = new byte[16];
				System.arraycopy(packed, 0, block, 0, packed.length);
			}
		} else {
			block = new byte[16];
			System.arraycopy(first.getBytes(), 0, block, 0, first.length());
		}
		stream.write(block, 0, block.length);
		// Zero bytes fill the area up to 128 bytes, e.g. 112 zeros after a 16-byte block.
		for (int index = 0; index < 128 - block.length; index++) {
			stream.write(0);
		}
		if (flags.timeBased) {
			for (int index = 0; index < 4; index++) {
				stream.write(0);
			}
			// For time-based slots, four zero bytes are followed by the first four bytes already
			// in the stream.
			stream.write(stream.toByteArray(), 0, 4);
		}
	}

	/**
	 * Writes the data fields into the MAC message as 8-byte blocks. After the first block is
	 * written, mac is zeroed, so only the first block carries the input bytes XORed in, and later
	 * blocks go in as plain data for computeMac to chain.
	 */
	private static void writeDataFields(DigipassSession session, CryptoParams params, byte[] mac,
			ByteArrayOutputStream stream, String[] fields) {
		ApplicationFlags flags = params.session;
		// carry keeps the 0 to 7 bytes of a chained field that did not fill a whole block, so they
		// are joined with the next field.
		byte[] carry = new byte[8];
		int carryLength = 0;
		for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
			String field = fields[fieldIndex];
			// An empty first field is kept as "" so that at least one block is written; empty
			// later fields are skipped.
			if (CryptoUtils.isEmpty(field)) {
				if (fieldIndex != 0) {
					continue;
				}
				field = "";
			}
			String upper = field.toUpperCase();
			byte[] block = new byte[32];
			// In chained mode the block is carry plus the uppercased field, so carry, field and
			// padding must fit in 32 bytes.
			if (flags.chainedData) {
				System.arraycopy(carry, 0, block, 0, carryLength);
				System.arraycopy(upper.getBytes(), 0, block, carryLength, upper.length());
				int length = carryLength + upper.length();
				int padding;
				// The last field, or one followed by an empty field, is padded to a multiple of 8
				// with the byte (padHighNibble << 4) + padLowNibble; e.g. a length of 5 gets 3 pad
				// bytes, and a length of 8 gets none.
				if (fieldIndex == fields.length - 1 || CryptoUtils.isEmpty(fields[fieldIndex + 1])) {
					// Pad the last field to a full block
					padding = 0;
					// Padding runs from the end of the data until the position is a multiple of 8,
					// so a total length of 0 gets no padding here.
					while (true) {
						int position = padding + length;
						if (position % 8 == 0) {
							break;
						}
						block[position] = (byte) (int) ((flags.padHighNibble << 4) + flags.padLowNibble);
						padding++;
					}
					// An empty first field in CMAC mode is replaced by a full 8-byte block in
					// which every nibble is padLowNibble, and padding is set to 8 so that block is
					// written.
					if (!flags.hotpMode && !flags.dateMode && (flags.aesMode || flags.tripleDes || !params.doubleLength)
							&& flags.cmacMode && fieldIndex == 0 && length == 0) {
						for (int position = upper.length(); position < 16; position++) {
							if ((position & 1) == 1) {
								int target = position >> 1;
								block[target] = (byte) (int) (block[target] + flags.padLowNibble);
							} else {
								block[position >> 1] = (byte) ((byte) (int) flags.padLowNibble << 4);
							}
						}
						padding = 8;
					}
				} else {
					// Fields followed by another non-empty field get separatorLength zero bytes
					// instead of padding.
					for (padding = 0; padding < flags.separatorLength; padding++) {
						block[padding + length] = 0;
					}
				}
				// For example, total 13 writes one 8-byte block and keeps 5 bytes as carry.
				int total = length + padding;
				carryLength = total % 8;
				// Each full block is XORed into mac and written, and mac is then zeroed, so only
				// the first block written carries the input bytes.
				while (total >= 8) {
					for (int index = 0; index < 8; index++) {
						mac[index] ^= block[index];
					}
					for (int index = 8; index < total; index++) {
						block[index - 8] = block[index];
					}
					total -= 8;
					stream.write(mac, 0, 8);
					CryptoUtils.wipe(mac);
				}
				// On the last field padding leaves no remainder, so carry stays empty at the end.
				if (carryLength != 0) {
					System.arraycopy(block, 0, carry, 0, total);
				}
				// If nothing has been written yet and nothing is carried, the bare input block is
				// written so the message is not empty.
				if (stream.size() == 0 && carryLength == 0) {
					stream.write(mac, 0, 8);
					CryptoUtils.wipe(mac);
				}
			} else {
				// Without chaining, each field is packed into a 16-byte block whose first 8 bytes
				// are XORed into the chosen halves of mac.
				if (flags.dataInHighHalf || flags.dataInLowHalf) {
					byte[] bytes = upper.getBytes();
					block = new byte[16];
					int dataType = (int) flags.dataType;
					// Type 0 packs hex digits left-aligned and fills the rest with padLowNibble;
					// e.g. "12" with pad nibble F gives 12 FF FF FF FF FF FF FF.
					if (dataType == 0) {
						for (int index = 0; index < bytes.length; index++) {
							block[index >> 1] ^= hexNibble(bytes[index], index);
						}
						for (int index = bytes.length; index < 16; index++) {
							block[index >> 1] ^= padNibble(flags, index);
						}
					} else if (dataType == 1) {
						packField(block, bytes, flags, (byte) (int) (flags.padLowNibble << 4));
					} else if (dataType == 2) {
						packField(block, bytes, flags, (byte) 48);
					} else if (dataType == 3) {
						// Type 3 packs hex digits right-aligned after leading pad nibbles, e.g.
						// "12" with pad F gives FF FF FF FF FF FF FF 12.
						for (int index = 0; index < 16 - bytes.length; index++) {
							block[index >> 1] ^= padNibble(flags, index);
						}
						for (int index = 16 - bytes.length; index < 16; index++) {
							int target = index >> 1;
							byte previous = block[target];
							block[target] = (byte) (hexNibble(bytes[index - (16 - bytes.length)], index) ^ previous);
						}
					}
				}
				// Only the selected halves of mac take data; the other half keeps the input bytes.
				if (flags.dataInHighHalf) {
					mac[0] ^= block[0];
					mac[1] ^= block[1];
					mac[2] ^= block[2];
					mac[3] ^= block[3];
				}
				if (flags.dataInLowHalf) {
					mac[4] ^= block[4];
					mac[5] ^= block[5];
					mac[6] ^= block[6];
					mac[7] ^= block[7];
				}
				stream.write(mac, 0, 8);
				CryptoUtils.wipe(mac);
			}
		}
		// Applies the subkey step to the last written block only, so the stream must hold at least
		// 8 bytes here.
		if (flags.cmacMode && (flags.chainedData || flags.dataInHighHalf || flags.dataInLowHalf)
				&& (flags.aesMode || flags.tripleDes || !params.doubleLength)) {
			// Subkey: encrypted zero block shifted left by one bit, reduced with 0x1b
			byte[] subkey = new byte[8];
			// Encrypts a zero block through computeMac into the same array, with intermediate
			// false, so the final key step applies.
			computeMac(session, params, subkey, subkey, false);
			byte carryBit = (byte) (subkey[0] & 0x80);
			// Shifts the 64-bit value left by one bit; carryBit keeps the bit that is shifted out.
			long shifted = (((long) (subkey[0] & 0xff) << 56) + ((long) (subkey[1] & 0xff) << 48)
					+ ((long) (subkey[2] & 0xff) << 40) + ((long) (subkey[3] & 0xff) << 32)
					+ ((long) (subkey[4] & 0xff) << 24) + ((long) (subkey[5] & 0xff) << 16)
					+ ((long) (subkey[6] & 0xff) << 8) + (subkey[7] & 0xff)) << 1;
			subkey[0] = (byte) (int) (shifted >> 56);
			subkey[1] = (byte) (int) (shifted >> 48);
			subkey[2] = (byte) (int) (shifted >> 40);
			subkey[3] = (byte) (int) (shifted >> 32);
			subkey[4] = (byte) (int) (shifted >> 24);
			subkey[5] = (byte) (int) (shifted >> 16);
			subkey[6] = (byte) (int) (shifted >> 8);
			subkey[7] = (byte) (int) shifted;
			if (carryBit != 0) {
				subkey[7] ^= 0x1b;
			}
			// The stream is rebuilt with the last 8 bytes replaced by their XOR with the subkey.
			byte[] written = stream.toByteArray();
			byte[] lastBlock = new byte[8];
			System.arraycopy(written, written.length - 8, lastBlock, 0, 8);
			xorInto(lastBlock, subkey, 0, 8);
			stream.reset();
			stream.write(written, 0, written.length - 8);
			stream.write(lastBlock, 0, 8);
		}
	}

	/**
	 * Returns the pad nibble placed for a nibble position: even positions get padLowNibble << 4
	 * (high nibble) and odd positions padLowNibble (low nibble), so two calls fill a whole byte.
	 */
	private static byte padNibble(ApplicationFlags flags, int index) {
		return (byte) (int) ((index & 1) == 0 ? flags.padLowNibble << 4 : flags.padLowNibble);
	}

	/**
	 * XORs the low 6 bits of up to 8 source bytes into target and fills the remaining positions up
	 * to 8 with padLowNibble | mask; e.g. mask 48 and pad 0xF give pad bytes 0x3F.
	 */
	private static void packField(byte[] target, byte[] source, ApplicationFlags flags, byte mask) {
		for (int index = 0; index < source.length; index++) {
			target[index] ^= (byte) (source[index] & 0x3f);
			// Stops after the eighth byte, so longer sources are cut to 8 bytes.
			if (index == 7) {
				break;
			}
		}
		for (int index = source.length; index < 8; index++) {
			target[index] ^= (byte) (int) (flags.padLowNibble | mask);
		}
	}

	/**
	 * Computes a MAC of data into output with the key chosen like validateAndPrepare: the
	 * alternative key, the special key or the main key. The sha256 and hotp modes write a 4-byte
	 * value into output bytes 4..7 after zeroing output; the block mode chains 8-byte blocks and
	 * writes output bytes 0..7. intermediate true skips the final key step for double-length keys.
	 */
	private static void computeMac(DigipassSession session, CryptoParams params, byte[] output, byte[] data,
			boolean intermediate) {
		ApplicationFlags flags = params.session;
		byte[] key = session.state.key;
		if (params.otpEnabled) {
			key = session.state.altKey;
		} else if (params.pinLength == 100) {
			key = session.state.specialKey;
		}
		// In sha256 mode the key and data are joined and zero-padded to at least 32 bytes before
		// hashing.
		if (flags.sha256Mode) {
			int length = key.length + data.length;
			byte[] buffer = new byte[length < 32 ? 32 : length];
			System.arraycopy(key, 0, buffer, 0, key.length);
			System.arraycopy(data, 0, buffer, key.length, data.length);
			byte[] hash = CryptoUtils.hashData((byte) 4, buffer).getData();
			CryptoUtils.wipe(buffer);
			byte[] truncated = new byte[4];
			byte[] digest = new byte[32];
			System.arraycopy(hash, 0, digest, 0, 32);
			// Sum of the eight big-endian words of the digest
			byte[] sum = ResponseCodes.toBytes((long) ((digest[0] & 0xff) << 24 | (digest[1] & 0xff) << 16
					| (digest[2] & 0xff) << 8 | digest[3] & 0xff)
					+ ((digest[4] & 0xff) << 24 | (digest[5] & 0xff) << 16 | (digest[6] & 0xff) << 8 | digest[7] & 0xff)
					+ ((digest[8] & 0xff) << 24 | (digest[9] & 0xff) << 16 | (digest[10] & 0xff) << 8
							| digest[11] & 0xff)
					+ ((digest[12] & 0xff) << 24 | (digest[13] & 0xff) << 16 | (digest[14] & 0xff) << 8
							| digest[15] & 0xff)
					+ ((digest[16] & 0xff) << 24 | (digest[17] & 0xff) << 16 | (digest[18] & 0xff) << 8
							| digest[19] & 0xff)
					+ ((digest[20] & 0xff) << 24 | (digest[21] & 0xff) << 16 | (digest[22] & 0xff) << 8
							| digest[23] & 0xff)
					+ ((digest[24] & 0xff) << 24 | (digest[25] & 0xff) << 16 | (digest[26] & 0xff) << 8
							| digest[27] & 0xff)
					+ ((digest[28] & 0xff) << 24 | (digest[29] & 0xff) << 16 | (digest[30] & 0xff) << 8
							| digest[31] & 0xff));
			// The sum of the eight words is kept modulo 2^32 because toBytes keeps only its low 32
			// bits.
			System.arraycopy(sum, 0, truncated, 0, 4);
			CryptoUtils.wipe(digest);
			CryptoUtils.wipe(sum);
			CryptoUtils.wipe(hash);
			// Output is zeroed before the 4-byte result goes into bytes 4..7, so bytes 0..3 end up
			// zero.
			CryptoUtils.wipe(output);
			System.arraycopy(truncated, 0, output, 4, 4);
			CryptoUtils.wipe(truncated);
			return;
		}
		if (flags.hotpMode) {
			byte[] message;
			// A single 8-byte block becomes four zero bytes followed by its first four bytes; a
			// longer message drops its first 8 bytes, which buildResponse fills with the input
			// block.
			if (data.length == 8) {
				message = new byte[8];
				System.arraycopy(data, 0, message, 4, 4);
			} else {
				int length = data.length - 8;
				message = new byte[length];
				System.arraycopy(data, 8, message, 0, length);
			}
			// The keyed hash uses 20 key bytes: output bytes 4..7 followed by the session key, so
			// the key can be at most 16 bytes.
			byte[] hmacKey = new byte[20];
			System.arraycopy(output, 4, hmacKey, 0, 4);
			System.arraycopy(key, 0, hmacKey, 4, key.length);
			byte[] hmac = CryptoUtils.hashDataWithKey((byte) 2, hmacKey, message).getData();
			CryptoUtils.wipe(output);
			// Dynamic truncation
			System.arraycopy(hmac, hmac[19] & 0xf, output, 4, 4);
			// The offset taken from the low nibble of hash byte 19 ranges from 0 to 15, and
			// clearing the top bit keeps the 4-byte value non-negative.
			output[4] &= 0x7f;
			CryptoUtils.wipe(hmacKey);
		} else {
			// Chaining starts from the first data block; each step encrypts output and then XORs
			// in the next 8 bytes, so data must be a multiple of 8 bytes.
			System.arraycopy(data, 0, output, 0, 8);
			// For 16 bytes of data the loop runs at offsets 8 and 16, encrypting twice and XORing
			// in the second block once.
			for (int offset = 8; offset <= data.length; offset += 8) {
				// In aesMode the 8 bytes are doubled into a 16-byte block, encrypted with cipher
				// type 3, and the two halves of the result are XORed back into 8 bytes.
				if (flags.aesMode) {
					byte[] block = new byte[16];
					System.arraycopy(output, 0, block, 0, 8);
					System.arraycopy(output, 0, block, 8, 8);
					byte[] encrypted = CryptoUtils.encryptData((byte) 3, (byte) 2, key, null, block).getData();
					for (int index = 0; index < 8; index++) {
						output[index] = (byte) (encrypted[index] ^ encrypted[index + 8]);
					}
				} else {
					desEncrypt(output, key);
					if (flags.tripleDes) {
						finishTripleDes(output, key);
					}
				}
				if (offset < data.length) {
					xorInto(output, data, offset, 8);
				}
			}
		}
		// Applies only to the single-key block mode: a double-length key without intermediate gets
		// finishTripleDes, otherwise extraEncryption adds one more encryption with the first 8 key
		// bytes.
		if (!flags.tripleDes && !flags.aesMode && !flags.hotpMode) {
			if (params.doubleLength && !intermediate) {
				finishTripleDes(output, key);
				return;
			}
			if (flags.extraEncryption) {
				desEncrypt(output, key);
			}
		}
	}

	/**
	 * Encrypts the first 8 bytes of block in place with cipher type 1 and the first 8 key bytes.
	 */
	private static void desEncrypt(byte[] block, byte[] key) {
		byte[] desKey = ResponseCodes.subArray(key, 0, 8);
		byte[] input;
		if (block.length == 16) {
			input = ResponseCodes.subArray(block, 0, block.length / 2);
		} else {
			input = new byte[8];
			System.arraycopy(block, 0, input, 0, 8);
		}
		byte[] encrypted = CryptoUtils.encryptData((byte) 1, (byte) 2, desKey, null, input).getData();
		System.arraycopy(encrypted, 0, block, 0, encrypted.length);
		CryptoUtils.wipe(desKey);
	}

	/**
	 * Decrypts the first 8 bytes of block with key bytes 8..15 and encrypts them again with bytes
	 * 0..7; after desEncrypt this gives encrypt, decrypt, encrypt with the first, second and first
	 * key halves.
	 */
	private static void finishTripleDes(byte[] block, byte[] key) {
		byte[] firstKey = ResponseCodes.subArray(key, 0, 8);
		byte[] secondKey = ResponseCodes.subArray(key, 8, 8);
		byte[] input;
		if (block.length == 16) {
			input = ResponseCodes.subArray(block, 0, block.length / 2);
		} else {
			input = new byte[8];
			System.arraycopy(block, 0, input, 0, 8);
		}
		byte[] encrypted = CryptoUtils.encryptData((byte) 1, (byte) 2, firstKey, null,
				CryptoUtils.decryptData((byte) 1, (byte) 2, secondKey, null, input).getData()).getData();
		System.arraycopy(encrypted, 0, block, 0, encrypted.length);
		CryptoUtils.wipe(firstKey);
		CryptoUtils.wipe(secondKey);
	}

	/**
	 * Turns the MAC into digit bytes according to outputFormat: ASCII decimal digits for format 0,
	 * packed decimal digits or ASCII digits for format 2, and raw MAC bytes for format 1. Format 0
	 * changes mac in place.
	 */
	private static byte[] toDigits(CryptoParams params, byte[] mac) {
		ApplicationFlags flags = params.session;
		byte[] digits = new byte[16];
		byte format = params.outputFormat;
		int index = 0;
		// Each nibble of 10 or more is reduced by offset, e.g. 0xAF becomes 0x05 with offset 10
		// and 0x49 with offset 6, and then written as two ASCII digits.
		if (format == 0) {
			// Decimalize every nibble
			int offset;
			if (flags.dateMode) {
				offset = 6;
			} else {
				offset = 10;
			}
			for (int position = 0; position < 8; position++) {
				if ((mac[position] & 0xff) >= 160) {
					mac[position] -= offset << 4;
				}
				if ((mac[position] & 0xf) >= 10) {
					mac[position] -= offset;
				}
			}
			for (; index < 8; index++) {
				int position = index << 1;
				digits[position] = (byte) ((mac[index] >> 4 & 0xf) + 48);
				digits[position + 1] = (byte) ((mac[index] & 0xf) + 48);
			}
		} else if (params.outputFormat == 2) {
			byte[] half = ResponseCodes.subArray(mac, 0, mac.length / 2);
			if (half.length % 4 != 0) {
				throw new IllegalArgumentException(CryptoUtils.decryptToString("2FAF3C70775D2D5E8042DCF011E4647283CE6E67D4AD87DCCDF14F3558F22A0C95C8AB8A"));
			}
			String hex = CryptoUtils.toHex(half);
			StringBuffer buffer = new StringBuffer();
			int end;
			for (int start = 0; start < hex.length(); start = end) {
				end = start + 8;
				// Each 8-hex-character group is written as a decimal number padded to 10 digits,
				// so two groups give 20 digits.
				String decimal = Long.toString(Long.parseLong(hex.substring(start, end), 16));
				for (int padding = 0; padding < 10 - decimal.length(); padding++) {
					buffer.append('0');
				}
				buffer.append(decimal);
			}
			// Dropping the first 4 of the 20 digits leaves 16 decimal digits.
			String number = buffer.toString().substring(4);
			// Without shown digits the 16 digits are packed two per byte into 8 bytes; otherwise
			// they stay as 16 ASCII digits so a counter digit can be written over one of them.
			if (!flags.eventDigitShown && !flags.timeDigitShown) {
				digits = new byte[8];
				System.arraycopy(CryptoUtils.hexToBytes(number), 0, digits, 0, 8);
			} else {
				System.arraycopy(number.getBytes(), 0, digits, 0, 16);
			}
		} else if (params.outputFormat == 1) {
			// Format 1 copies 8 MAC bytes into a 16-byte array, so bytes 8..15 stay zero.
			System.arraycopy(mac, 0, digits, 0, 8);
		}
		return digits;
	}

	/**
	 * Mixes digit bytes 4 to 6 over six rounds: each byte goes through sBox, and the three bytes
	 * are then rotated right by one nibble.
	 */
	private static void substitute(byte[] digits) {
		byte[] nibbles = new byte[2];
		for (int round = 0; round < 6; round++) {
			for (int index = 0; index < 3; index++) {
				int position = index + 4;
				nibbles[0] = (byte) ((digits[position] & 0xf0) >> 4);
				nibbles[1] = (byte) (digits[position] & 0xf);
				// The index (high << 4) + low is the unsigned byte value, which covers 0 to 255.
				digits[position] = (byte) sBox[(nibbles[0] << 4) + nibbles[1]];
			}
			// Rotate bytes 4..6 right by one nibble
			byte lowNibble = (byte) (digits[6] & 0xf);
			digits[6] = (byte) (((digits[5] & 0xf) << 4) + ((digits[6] & 0xf0) >> 4));
			digits[5] = (byte) (((digits[4] & 0xf) << 4) + ((digits[5] & 0xf0) >> 4));
			digits[4] = (byte) ((lowNibble << 4) + ((digits[4] & 0xf0) >> 4));
		}
	}

	/**
	 * Cuts the digits down to responseLength + hostCodeLength characters and splits them into
	 * response and host code.
	 */
	private static ResponseCodes splitDigits(CryptoParams params, byte[] digits) {
		ApplicationFlags flags = params.session;
		int length = params.responseLength + params.hostCodeLength;
		ResponseCodes codes;
		// Format 1 turns each byte into hex; outside dateMode every byte gives two characters,
		// e.g. 0x07 gives "07".
		if (params.outputFormat == 1) {
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < digits.length; index++) {
				String hex = Integer.toHexString(digits[index] & 0xff);
				if (!flags.dateMode && hex.length() == 1) {
					buffer.append('0');
				}
				buffer.append(hex);
			}
			String text = buffer.toString().toUpperCase();
			// dateMode takes the characters that end at position 14, e.g. length 8 gives
			// characters 6 to 13; otherwise the first length characters are used.
			codes = splitString(params, flags.dateMode && length < 14 ? text.substring(14 - length, 14)
					: text.substring(0, length));
		} else if (params.outputFormat == 0) {
			codes = splitString(params, flags.dateMode && length < 14 ? new String(digits, 14 - length, length)
					: new String(digits, 0, length));
		} else {
			int responseLength = params.responseLength;
			int hostCodeLength = params.hostCodeLength;
			int total = responseLength + hostCodeLength;
			String hostCode;
			String response;
			// Packed digits are read as hex and the last total characters are used, host code
			// first.
			if (!flags.eventDigitShown && !flags.timeDigitShown) {
				String hex = CryptoUtils.toHex(digits);
				String tail = hex.substring(hex.length() - total);
				hostCode = tail.substring(0, hostCodeLength);
				response = tail.substring(hostCodeLength);
			} else {
				String text = new String(digits, 0, total);
				if (flags.dateMode) {
					hostCode = text.substring(0, hostCodeLength);
					response = text.substring(hostCodeLength);
				} else {
					response = text.substring(0, responseLength);
					hostCode = text.substring(responseLength);
				}
			}
			codes = new ResponseCodes(response, hostCode);
		}
		return codes;
	}

	/**
	 * Splits text into response and host code: in dateMode the host code comes first, otherwise
	 * the response comes first.
	 */
	private static ResponseCodes splitString(CryptoParams params, String text) {
		ApplicationFlags flags = params.session;
		int responseLength = params.responseLength;
		int hostCodeLength = params.hostCodeLength;
		String hostCode;
		String response;
		if (flags.dateMode) {
			hostCode = text.substring(0, hostCodeLength);
			response = text.substring(hostCodeLength);
		} else {
			response = text.substring(0, responseLength);
			hostCode = text.substring(responseLength);
		}
		return new ResponseCodes(response, hostCode);
	}

	/**
	 * Appends a check digit when the slot asks for one: decimal for formats 0 and 2, hex for
	 * format 1.
	 */
	private static String appendCheckDigit(CryptoParams params, String text) {
		if (params.checkDigit) {
			byte format = params.outputFormat;
			boolean decimal = true;
			if (format == 1) {
				decimal = false;
			}
			byte[] bytes = text.getBytes();
			// For decimal output the result is an ASCII digit, so subtracting 48 gives its value,
			// e.g. '7' gives 7; for hex the character goes through hexValue and is written in
			// upper case.
			int check = DigipassSession.computeCheckDigit(bytes, bytes.length, decimal);
			if (decimal) {
				check -= 48;
				text = text + check;
			} else {
				text = text + Integer.toHexString(ResponseCodes.hexValue((byte) check)).toUpperCase();
			}
		}
		return text;
	}

	/**
	 * Replaces the third response character with a score digit computed from the other characters,
	 * so the response must have at least 3 characters.
	 */
	private static String applyScore(String response, byte score, CryptoParams params) {
		if (!params.session.scoreEnabled) {
			return response;
		}
		// The third character carries the score
		int sum = 0;
		// Every other character is read as hex; e.g. "123456" with score 5 gives 1+2+4+5+6 = 18,
		// 18 + 5 = 23, and 23 % 10 = 3, so the response stays "123456".
		for (int index = 0; index < response.length(); index++) {
			if (index != 2) {
				sum += Integer.parseInt(response.substring(index, index + 1), 16);
			}
		}
		int total = sum + score;
		// Format 1 uses modulo 16 and the decimal formats use modulo 10.
		int scoreDigit = params.outputFormat != 0 && params.outputFormat != 2 ? total % 16 : total % 10;
		return response.substring(0, 2) + Integer.toHexString(scoreDigit).toUpperCase()
				+ response.substring(3, response.length());
	}

	/**
	 * Public entry point for a derived code: the challenge is always used (null becomes ""), data
	 * fields, transaction data and score are not, and the MAC response is then combined digit by
	 * digit with the counter value computed from the password. Errors come back as codes in the
	 * TextError.
	 */
	public static TextError generateDerivedResponse(byte[] staticVector, byte[] dynamicVector, long timeShift,
			int applicationNumber, byte[] protectedData, int protectedLength, byte[] derivationKey,
			boolean useDerivationKey, String challenge, String password) {
		try {
			ResponseCalculator.checkLength(protectedData, protectedLength);
			ValidationResult validation = validateAndPrepare(staticVector, dynamicVector, applicationNumber,
					protectedData, protectedLength, derivationKey, useDerivationKey,
					challenge == null ? "" : challenge, true, null, false, null, false, password, (byte) 0, false);
			int code = validation.getCode();
			String derivedCode = null;
			if (code != 0) {
				validation.state.wipeSecrets();
				return textResult(validation.getCode(), validation.state, null, validation.attempts);
			}
			DigipassSession session = validation.state;
			CryptoParams params = session.findSlot(applicationNumber);
			// Stops with -4063 when hasAllowedSlots rejects the session.
			if (!DigipassSession.hasAllowedSlots(session, params.otpEnabled)) {
				validation.state.wipeSecrets();
				return textResult(-4063, session, null, 0);
			}
			byte type = DigipassSession.classifySlotMode(params);
			// Only slot kinds other than 5, and kind 3 only when params.algorithm is 1 or less,
			// lead on to the derived path; all others give -4063 at the end of the method.
			if (type != 5 && (type != 3 || params.algorithm <= 1)) {
				if (CryptoUtils.isEmpty(password)) {
					validation.state.wipeSecrets();
					return textResult(-4064, session, null, 0);
				}
				// Runs with derivation true and score 0; the first pair value is then used as the
				// response text.
				PairError response = buildResponse(session, applicationNumber, validation.values, password,
						timeShift, true, (byte) 0);
				if (validation.getCode() == 0) {
					String responseText = response.getFirst();
					CryptoParams slot = session.findSlot(applicationNumber);
					// The counter value is read as an unsigned 32-bit number in decimal and
					// left-padded with zeros to codeLength; e.g. 1234 with length 6 gives
					// "001234".
					String passwordDigits = Long.toString(ResponseCodes.toUnsignedInt(
							DigipassSession.computeCounterValue(session, slot, password, true)));
					if (session.params.codeLength != 0) {
						int missing = session.params.codeLength - passwordDigits.length();
						if (missing > 0) {
							for (int index = 0; index < missing; index++) {
								passwordDigits = "0" + passwordDigits;
							}
						}
					}
					// A check digit at the end of the response is excluded from the digits used
					// below.
					int usable;
					if (slot.checkDigit) {
						usable = responseText.length() - 1;
					} else {
						usable = responseText.length();
					}
					// Add the response digits to the password digits modulo 10
					String combined = "";
					for (int index = 0; index < passwordDigits.length(); index++) {
						int position;
						if (index < usable) {
							position = index;
						} else {
							position = index % usable;
						}
						String character = responseText.substring(position, position + 1);
						int value = slot.outputFormat == 1 ? Integer.parseInt(character, 16)
								: Integer.parseInt(character);
						// Each password digit is added to the response digit at the same position,
						// wrapping around the usable digits, modulo 10; e.g. "1234" and "987654"
						// give "0000".
						combined = combined + (passwordDigits.charAt(index) - 48 + value) % 10;
					}
					// The derived code is the combined digits followed by the usable response
					// digits, e.g. "0000987654", plus a new check digit when the slot needs one.
					derivedCode = appendCheckDigit(slot, combined + responseText.substring(0, usable));
					session.state.derived = true;
				}
				TextError result = textResult(validation.getCode(), session, derivedCode, 0);
				validation.state.wipeSecrets();
				return result;
			}
			validation.state.wipeSecrets();
			return textResult(-4063, session, null, 0);
		} catch (SdkException se) {
			return new TextError(se.getErrorCode());
		} catch (Exception e) {
			return new TextError(-4999, e);
		}
	}

	/**
	 * Builds a TextError with the session status, the serialized session and the given value.
	 */
	private static TextError textResult(int code, DigipassSession session, String value, int attempts) {
		return new TextError(code, session.state.status, DigipassLoader.save(session), attempts, value);
	}

	/**
	 * Turns an ASCII hex digit into a nibble: characters above '9' lose 55 ('A' gives 10), others
	 * lose 48; even positions go to the high nibble.
	 */
	private static byte hexNibble(byte value, int index) {
		int offset;
		if (value > 57) {
			offset = 55;
		} else {
			offset = 48;
		}
		return (byte) ((index & 1) == 0 ? value - offset << 4 : value - offset);
	}

	/**
	 * Pairs a response with a host code and holds static byte, hex and decimal helpers used
	 * throughout the engine.
	 */
	public static final class ResponseCodes {
		String response;
		String hostCode;

		public ResponseCodes(String response, String hostCode) {
			this.response = response;
			this.hostCode = hostCode;
		}

		/**
		 * Converts a decimal string to hex in 10-digit chunks from the right, each chunk padded to
		 * 8 hex characters; leading digits that remain are converted without padding. E.g.
		 * "00000000255" gives "000000FF" plus "0", so "0000000FF".
		 */
		public static String decimalToHex(String text) {
			StringBuffer buffer = new StringBuffer();
			int chunk = 0;
			while (chunk < text.length() / 10) {
				int length = text.length();
				chunk++;
				int start = length - chunk * 10;
				String hex = toHexString(Long.parseLong(text.substring(start, start + 10)));
				int padding;
				for (padding = 0; padding < 8 - hex.length(); padding++) {
					buffer.insert(0, '0');
				}
				// The chunk is inserted after the zeros just added, so it stays right-aligned in
				// its 8 characters; chunks above 0xFFFFFFFF give 9 characters and no padding.
				buffer.insert(padding, hex);
			}
			// The leading digits that remain are put at the front without padding.
			int rest = text.length() % 10;
			if (rest != 0) {
				buffer.insert(0, toHexString(Long.parseLong(text.substring(0, rest))));
			}
			return buffer.toString();
		}

		/**
		 * Reads exactly 4 bytes as a big-endian unsigned value from 0 to 4294967295; null or any
		 * other length throws IllegalArgumentException.
		 */
		public static long toUnsignedInt(byte[] bytes) {
			if (bytes == null) {
				throw new IllegalArgumentException(CryptoUtils.decryptToString("2FAF3C70775D2D5E8042DCF01FF07968CCD82B2585AD8BD0D5F8"));
			}
			if (bytes.length != 4) {
				throw new IllegalArgumentException(CryptoUtils.decryptToString("2FAF3C70775D2D5E8042DCF00FF86D6383C17E3494AD87C099A0"));
			}
			return ((long) (bytes[0] & 0xff) << 24) + ((long) (bytes[1] & 0xff) << 16)
					+ ((long) (bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);
		}

		/**
		 * Writes value in upper-case hex, taking 4 bits at a time from the right; the unsigned
		 * shift means a negative value gives 16 characters.
		 */
		private static String toHexString(long value) {
			char[] alphabet = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
					'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
			char[] chars = new char[64];
			int position = 64;
			do {
				position--;
				chars[position] = alphabet[(int) (0xfL & value)];
				value >>>= 4;
			} while (value != 0L);
			return new String(chars, position, 64 - position);
		}

		/**
		 * Returns a new array with the same bytes, or null for null.
		 */
		public static byte[] copy(byte[] bytes) {
			if (bytes == null) {
				return null;
			}
			byte[] result = new byte[bytes.length];
			System.arraycopy(bytes, 0, result, 0, bytes.length);
			return result;
		}

		/**
		 * Copies length bytes from offset; the offset must be inside the array, so offset equal to
		 * the length throws even for a zero length.
		 */
		public static byte[] subArray(byte[] bytes, int offset, int length) {
			if (bytes == null || offset < 0 || offset >= bytes.length || length < 0 || offset + length > bytes.length) {
				throw new IllegalArgumentException(CryptoUtils.decryptToString("24B83E746814280C8242D7B111F46363D1DF"));
			}
			byte[] result = new byte[length];
			System.arraycopy(bytes, offset, result, 0, length);
			return result;
		}

		/**
		 * Maps '0'-'9', 'a'-'f' and 'A'-'F' to 0..15 and any other character to -1.
		 */
		public static byte hexValue(byte character) {
			int value;
			if (character >= 48 && character <= 57) {
				value = character - 48;
			} else {
				int base = 97;
				if (character < 97 || character > 102) {
					base = 65;
					if (character < 65 || character > 70) {
						return -1;
					}
				}
				value = character - base + 10;
			}
			return (byte) value;
		}

		/**
		 * True only when every bit of mask is set in value.
		 */
		public static boolean hasFlags(long value, long mask) {
			return (value & mask) == mask;
		}

		/**
		 * Writes the low 32 bits of value in big-endian order; higher bits are dropped, e.g.
		 * 4294967296 gives four zero bytes.
		 */
		public static byte[] toBytes(long value) {
			return new byte[] { (byte) (int) (value >> 24), (byte) (int) (value >> 16), (byte) (int) (value >> 8),
					(byte) (int) value };
		}
	}

	/**
	 * Holds the input block and the time or date digit taken while it was built.
	 */
	public static final class OtpInput {
		byte[] data;
		byte digit;

		public OtpInput(byte[] data, byte digit) {
			this.data = data;
			this.digit = digit;
		}
	}

	/**
	 * Carries a validation code together with the loaded session, the prepared values and an
	 * attempt count, so callers can save or use the session whatever the code is.
	 */
	public static final class ValidationResult extends SdkError {
		DigipassSession state;
		String[] values;
		int attempts;

		public ValidationResult(int code, DigipassSession state, String[] values, int attempts) {
			super(code);
			this.state = state;
			this.values = values;
			this.attempts = attempts;
		}
	}

}
