/*
 * Validates and evaluates hex-encoded application data and returns either device details or a
 * response calculation. Each DigipassSession holds one loaded application: configuration in
 * params, mutable response state in state, up to eight per-slot CryptoParams and a special slot
 * reached by index 100. getDeviceInfo loads a session through DigipassLoader and copies its fields
 * into a ResponseState. calculateResponse splits the input with parseInput, then computeResult
 * opens a session and obtains a seed. It then checks the response's format and check digits,
 * unwraps PIN-protected blocks, derives and verifies block keys, raises slot counters, stores the
 * encrypted result in state and serializes it through stateResult. computeResult calls wipeSecrets
 * before its normal returns.
 */
package com.cyvevex.digipass.sdk.response;

import com.cyvevex.digipass.sdk.model.CryptoParams;
import com.cyvevex.digipass.sdk.model.DigipassLoader;
import com.cyvevex.digipass.sdk.model.OtpParams;
import com.cyvevex.digipass.sdk.model.ResponseParams;
import com.cyvevex.digipass.sdk.model.SdkException;
import com.cyvevex.digipass.sdk.error.BytesError;
import com.cyvevex.digipass.sdk.error.ResponseState;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

public final class DigipassSession {
    /**
     * Static configuration of the loaded application. Several steps below branch on otpType (7 or
     * less counts as short format), hexMode, checkDigit and twoBlocks.
     */
    public OtpParams params = new OtpParams();
    /**
     * Mutable per-session state, including the status, retry count and stored keys. stateResult
     * passes the session to DigipassLoader.save, so changes made here travel back to the caller.
     */
    public ResponseParams state = new ResponseParams();
    /**
     * Fixed capacity of eight. The loops in this class read only the first slotCount entries, and
     * updateCounters buffers at most eight slot ids.
     */
    private CryptoParams[] slots = new CryptoParams[8];
    /**
     * Returned by findSlot(100) instead of a search of the slots array. getDeviceInfo reports it
     * separately through setExtraError.
     */
    public CryptoParams specialSlot = new CryptoParams();
    /**
     * Number of valid entries at the start of slots. Every loop in this class uses it as its bound
     * instead of slots.length.
     */
    public int slotCount;

    /**
     * Overwrites the key material held in state and the challenge key held in params. In
     * verifyChallenge it runs before stateResult, so the blob saved in that path is taken after
     * the wipe.
     */
    public final void wipeSecrets() {
        CryptoUtils.wipe(state.seed);
        CryptoUtils.wipe(state.keyB);
        CryptoUtils.wipe(state.iv);
        CryptoUtils.wipe(state.keyD);
        CryptoUtils.wipe(params.challenge);
        CryptoUtils.wipe(state.mac);
        CryptoUtils.wipe(state.hash);
        CryptoUtils.wipe(state.salt);
        CryptoUtils.wipe(state.sessionKey);
    }

    /**
     * Status 1 is set by verifyChallenge when the check passes, or for formats above 7. Status 3
     * is set when the check fails with no retries left and keyType is not 0.
     */
    public final boolean isAwaitingResponse() {
        return state.status == 1 || state.status == 3;
    }

    /**
     * computeResult derives a second block key only when this returns true and the status is 1.
     * Without it, the upper half of the 16-byte response stays zero.
     */
    private boolean hasPendingSlot() {
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].syncEnabled) return true;
        }
        return false;
    }

    /**
     * A null argument yields an empty ResponseData. Fields are copied one to one, except maxLength
     * and hint, which are derived.
     */
    private static ResponseState.ResponseData toSlotInfo(CryptoParams cryptoParams) {
        ResponseState.ResponseData p = new ResponseState.ResponseData();
        if (cryptoParams != null) {
            p.setType(cryptoParams.pinLength);
            p.setTitle(cryptoParams.applicationName);
            p.setVisible(cryptoParams.pinEnabled);
            p.setEditable(cryptoParams.otpEnabled);
            p.setCounter(cryptoParams.eventCounter);
            p.setHeight(cryptoParams.timeWindow);
            p.setBold(cryptoParams.challengeEnabled);
            p.setAlign(cryptoParams.algorithm);
            p.setImageData(cryptoParams.key);
            p.setThumbnail(cryptoParams.iv);
            p.setStartTime(cryptoParams.startTime);
            p.setEndTime(cryptoParams.endTime);
            p.setChecked(cryptoParams.session.offset);
            p.setSelected(cryptoParams.session.slotEnabled);
            p.setStyle(cryptoParams.outputFormat);
            p.setIndent(cryptoParams.session.otpType);
            long v = cryptoParams.session.digits;
            // With hexMode and more than 7 digits, the value is 0x0F shifted by digits mod 8;
            // otherwise it is 0x08 shifted by digits. Example: 6 digits without hexMode gives 8<<6
            // = 512, and 9 digits in hexMode gives 15<<1 = 30.
            p.setMaxLength(cryptoParams.session.hexMode && v > 7 ? 0x0F << (int) (v % 8) : 0x08 << (int) v);
            // Retry counts 1 to 4 each select a stored hint string. Any other value leaves the
            // hint unset.
            switch (cryptoParams.retryCount) {
                case 1:
                    p.setHint(CryptoUtils.decryptToString("3F99"));
                    break;
                case 2:
                    p.setHint(CryptoUtils.decryptToString("2E84"));
                    break;
                case 3:
                    p.setHint(CryptoUtils.decryptToString("3E91"));
                    break;
                case 4:
                    p.setHint(CryptoUtils.decryptToString("209B"));
                    break;
            }
            p.setHidden(cryptoParams.session.hidden);
        }
        return p;
    }

    /**
     * Slots are matched by their pinLength value, which serves as the slot id. The first match
     * wins, and null comes back when no valid slot carries that id.
     */
    public final CryptoParams findSlot(int index) {
        if (index == 100) {
            return specialSlot;
        } else {
            for (int i = 0; i < slotCount; i++) {
                if (slots[i].pinLength == index) {
                    return slots[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the backing array itself, so callers see and change the live slots. Only indexes
     * below slotCount hold entries.
     */
    public final CryptoParams[] getSlots() {
        return slots;
    }

    /**
     * Checks the validity of the key, i.e. not null and size 16.
     *
     * @param k key to check
     */
    public static int checkKeyLength(byte[] k) {
        // prepareKeyMaterial calls this on the session key and turns a non-zero code into its
        // error result.
        if (k == null) {
            return -4007;
        } else if (k.length != 16) {
            return -4008;
        } else {
            return 0;
        }
    }

    /**
     * Get the application details.
     *
     * @param k   Application key
     * @param d   Sensitive data of the encrypted application.
     * @param inp Hexadecimal input data, used when neither key nor data is given.
     * @return App details object
     */
    public static ResponseState getDeviceInfo(byte[] k, byte[] d, String inp) {
        // Every failure is turned into a ResponseState carrying an error code. This method does
        // not throw.
        ResponseState result;
        DigipassSession session;
        try {
            // With neither key nor data given, the hex input is checked first. Only its decoded
            // header is loaded, so text after the header is ignored here.
            if (k == null && d == null) {
                int code = checkInputFormat(inp);
                if (code != 0) {
                    throw new SdkException(code);
                }
                session = DigipassLoader.load(decodeHeader(inp));
            } else if (d == null) {
                session = DigipassLoader.load(k);
            } else {
                session = DigipassLoader.load(k, d);
            }
            result = new ResponseState(0);
            result.setMode(session.params.otpType);
            result.setCount(session.params.minLength);
            result.setLabel(session.params.otpValue);
            result.setEnabled(session.params.flagD);
            result.setActive(session.state.strict);
            result.setDigits(session.params.digits);
            result.setSize(session.params.maxLength);
            result.setReady(session.params.flagG);
            result.setKind(session.params.method);
            result.setPending(session.params.keyType == 0);
            result.setInputMode(session.params.inputMode);
            result.setType(session.state.type);
            result.setTimeout(session.params.outputMode);
            result.setPriority(session.state.retries);
            // false asks about the non-OTP slots. The flag is true only when at least one of them
            // qualifies and none fails.
            result.setSent(hasAllowedSlots(session, false));
            result.setReceived(session.params.twoBlocks);
            result.setEncrypted(session.params.twoBlocksOnSecond);
            result.setSigned(session.params.hexMode);
            result.setComplete(session.params.checkDigit);
            // Seconds since the Unix epoch, the same unit that secondsUntil uses.
            result.setTimestamp(System.currentTimeMillis() / 1000);
            result.setPayload(session.params.challenge);
            result.setVersion(session.params.offset);
            result.setFlags(session.params.checksum);
            result.setLevel(session.params.outputLevel);
            result.setStateVersion(session.state.version);
            result.setStatusCode(session.state.flags);
            result.setErrorCode(session.state.algo);
            result.setPadding(session.state.padding);
            result.setBusy(session.state.verified);
            result.setLocked(session.params.locked);
            result.setExtraError(toSlotInfo(session.specialSlot));
            result.setKeyType(session.params.truncationBits);
            result.setKeyLength(session.state.keySize);
            result.setKeyFormat(session.state.rounds);
            result.setKeyUsage(session.state.responseMode);
            result.setVerified(session.state.enabled);
            CryptoParams[] s;
            ResponseState.ResponseData[] o;
            // Sized by slotCount, so the array has one entry per valid slot and none for unused
            // capacity.
            ResponseState.ResponseData[] rArr = new ResponseState.ResponseData[session.slotCount];
            s = session.slots;
            o = rArr;
            for (int i = 0; i < session.slotCount; i++) {
                o[i] = toSlotInfo(s[i]);
            }
            result.setEntries(rArr);
        } catch (SdkException sdkException) {
            result = new ResponseState(sdkException.getErrorCode());
        } catch (Exception exception) {
            result = new ResponseState(-4999, exception);
        }
        return result;
    }

    /**
     * Positive when t lies in the future. Example: t equal to the current second plus 60 returns
     * 60, and a time already past gives a negative value.
     */
    public static long secondsUntil(long t) {
        return t - (System.currentTimeMillis() / 1000);
    }

    /**
     * Returns -4017 for null, -4019 for non-hex text and -4018 for text too short or of a wrong
     * length. Otherwise it returns 0.
     */
    private static int checkInputFormat(String inp) {
        if (inp == null) {
            return -4017;
        } else if (!CryptoUtils.isHexString(inp)) {
            return -4019;
        } else if (inp.length() <= 4) {
            return -4018;
        } else if ((byte) (inp.charAt(3) - 0x30) <= 7) {
            if (inp.length() != 146 && inp.length() != 142 && inp.length() != 166 && inp.length() != 158)
                return -4018;
        } else if (inp.length() < 205 || inp.length() > 1964) {
            return -4018;
        }
        return 0;
    }

    /**
     * key here is the optional software id that calculateResponse passes in. The result carries
     * the decoded header plus two strings cut from the text that follows it.
     */
    private static ParsedInput parseInput(String input, String pin, String optionalPin, byte[] key) {
        int code = checkInputFormat(input);
        if (code == 0) {
            if ((byte) (input.charAt(3) - 0x30) <= 7) {
                // A short-format key must be exactly 56 bytes, while a long-format key may be 80
                // to 306 bytes. A null key passes both checks.
                if (key != null && key.length != 56)
                    code = -4005;
            } else if (key != null && (key.length < 80 || key.length > 306)) {
                code = -4005;
            }
            if (code == 0) {
                int len = 0;
                // The two PINs together may hold at most 512 characters. Empty or null values
                // count as zero.
                len += CryptoUtils.isEmpty(pin) ? 0 : pin.length();
                len += CryptoUtils.isEmpty(optionalPin) ? 0 : optionalPin.length();
                if (len > 512) {
                    code = -4022;
                }
            }
        }
        if (code == 0) {
            try {
                byte[] t = decodeHeader(input);

                // When the second header byte exceeds 7, the code field is 7 hex characters taken
                // as they are. Otherwise it is 14 characters of which every second one, starting
                // at index 1, is kept.
                int cipherIndex = 2, cipherSkip = 1;
                if (t[1] > 7) {
                    cipherIndex = 1;
                    cipherSkip = 0;
                }
                // The code field starts right after the header's hex text. Example: a 56-byte
                // header ends at character 112, so the short layout reads characters 112 to 125
                // and keeps those at 113, 115 and so on up to 125, which makes 7.
                int cipherOffset = t.length << 1;
                int cipherLen = cipherIndex * 7;
                if (input.length() < cipherOffset + cipherLen) throw new SdkException(-4018);
                String cipher = input.substring(cipherOffset, cipherOffset + cipherLen);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < cipherLen; i += cipherIndex) {
                    sb.append(cipher.charAt(i + cipherSkip));
                }
                cipher = sb.toString();

                // The remaining text starts where the code field ends: 14 or 7 characters past the
                // header. That is the response string computeResult validates.
                int nameIndex = 14;
                if (t[1] > 7) {
                    nameIndex = 7;
                }
                nameIndex += (t.length << 1);
                if (input.length() < nameIndex) throw new SdkException(-4018);
                String name = input.substring(nameIndex);

                return new ParsedInput(code, t, cipher, name);
            } catch (SdkException sdkException) {
                return new ParsedInput(sdkException.getErrorCode());
            }
        }
        return new ParsedInput(code);
    }

    private static byte[] decodeHeader(String inp) throws SdkException {
        // Short format has a fixed 56-byte header. Long format reads a big-endian length from
        // bytes 2 and 3 and adds 4. Example: bytes 2 and 3 of 0x00 and 0xC8 give 200+4 = 204
        // bytes, that is 408 hex characters.
        int decodedLen = (byte) (inp.charAt(3) - 0x30) >= 8 ? (((CryptoUtils.hexToBytes(inp.substring(0, 8))[2] & 0xFF) << 8) + (CryptoUtils.hexToBytes(inp.substring(0, 8))[3] & 0xFF) + 4) : 56;
        if (inp.length() < (decodedLen << 1)) throw new SdkException(-4018);
        return CryptoUtils.hexToBytes(inp.substring(0, decodedLen << 1));
    }

    /**
     * Calculate a checkdigit based on a decoded buffer and an input size.
     *
     * @param buf     Decoded buffer
     * @param len     Size of the input to consider. Starts at the beginning of the buffer.
     * @param decimal true for a base-10 check digit, false for base 16
     * @return Checkdigit computed or -1
     */
    public static byte computeCheckDigit(byte buf[], int len, boolean decimal) {
        // Returns -1 for a null buffer, for len larger than the buffer, or for any byte hexValue
        // rejects. Otherwise it returns the ASCII check character.
        if (buf != null && buf.length >= len) {
            byte base = (byte) (decimal ? 10 : 16);
            byte correction = (byte) (base + 1);
            byte total = base;
            byte val;
            // Each step adds the digit value, reduces total to at most base, doubles it and
            // reduces it below or equal to base+1. The values stay small enough for a byte.
            for (int i = 0; i < len; i++) {
                val = OtpEngine.ResponseCodes.hexValue(buf[i]);
                if (val < 0) return -1;
                total += val;
                if (total > base) total -= base;
                total <<= 1;
                if (total > correction) total -= correction;
            }
            // Worked example, decimal with one digit of value 1. total goes 10, then 11, reduced
            // to 1, doubled to 2. 11-2 gives 9, so the character '9' is returned.
            total = (byte) (correction - total);
            if (total == base) total = 0;
            // Values 0 to 9 become '0' to '9'. In base 16, the values 10 to 15 become 'A' to 'F'
            // by adding 'A' and then subtracting 10.
            if (total < 10) {
                total += (byte) 0x30;
            } else {
                total += (byte) 0x41;
                total -= 10;
            }
            return total;
        } else
            return -1;
    }

    /**
     * The tests run in order, so the first match wins. Algorithm 0 gives 1. Algorithm 1 with
     * matching first key and iv bytes, or any forced slot, gives 2. A positive algorithm with a
     * zero first key byte and a zero challenge gives 4. Anything else gives 3.
     */
    public static byte classifySlotType(CryptoParams slot) {
        byte t = 3;
        // && binds tighter than ||, so the forced flag alone is enough to select type 2, whatever
        // the algorithm.
        if (slot.algorithm == 0)
            t = 1;
        else if (slot.algorithm == 1 && slot.key[0] == slot.iv[0] || slot.session.forced)
            t = 2;
        else if (slot.algorithm > 0 && slot.key[0] == 0 && slot.session.challenge == 0x00)
            t = 4;
        return t;
    }

    public static byte classifySlotMode(CryptoParams slot) {
        byte t;
        if (slot.session.inputMode == true)
            return 5;
        // The otpType is read as unsigned with bit 0x2000000 cleared, so values that differ only
        // in that bit classify the same. Values outside the listed sets fall through to
        // classifySlotType.
        long a = OtpEngine.ResponseCodes.toUnsignedInt(slot.session.otpType) & ~0x2000000;
        if (a == 0x5200 || a == 0xE801)
            t = 1;
        else if (a == 0xFF || a == 0xB00D0)
            t = 2;
        else if (a == 0x0FD300 || a == 0x070000 || a == 0x075000 || a == 0x030000 || a == 0x035000 || a == 0x530000 || a == 0x605000)
            t = 3;
        else
            t = classifySlotType(slot);
        return t;
    }

    public static boolean hasAllowedSlots(DigipassSession appli, boolean forOtp) {
        boolean result = false;
        if (appli.params.slotEnabled) {
            byte mode;
            CryptoParams[] slots = appli.getSlots();
            CryptoParams s;
            for (int i = 0; i < appli.slotCount; i++) {
                s = slots[i];
                // Only slots whose otpEnabled equals forOtp are judged, and the others are
                // skipped.
                if (forOtp && s.otpEnabled || !forOtp && !s.otpEnabled) {
                    mode = classifySlotMode(s);
                    // The non-short-circuit & evaluates every term. A slot passes when its mode is
                    // 1 to 4, it is neither restricted nor hexMode, and outputMode is set.
                    result = (mode == 2 | mode == 1 | mode == 4 | mode == 3) & !s.session.restricted & !s.session.hexMode & s.session.outputMode;
                    if (!result)
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Computes the counter value derived from the given data, or null when none applies.
     */
    public static byte[] computeCounterValue(DigipassSession session, CryptoParams slot, String dataS, boolean slotAllowed) {
        byte[] result = null;
        boolean hasAllowedSlots = hasAllowedSlots(session, slot.otpEnabled);
        // The data is skipped only when the slot is not allowed and the padding-plus-allowed-slots
        // route also fails. A locked session ignores this skip.
        boolean skip = !slotAllowed && !(session.state.padding && hasAllowedSlots);
        if (!CryptoUtils.isEmpty(dataS) && (session.params.locked || !skip)) {
            // The first four bytes of the hash, read as an unsigned 32-bit number, start the
            // value.
            long d = OtpEngine.ResponseCodes.toUnsignedInt(OtpEngine.ResponseCodes.subArray(CryptoUtils.hashData((byte) 3, dataS.getBytes()).getData(), 0, 4));
            if (session.params.modulusDigits == 0) {
                // Keeps the top truncationBits bits, or 5 fewer when locked. Example: 20 bits
                // unlocked shifts right by 12, and 20 bits locked shifts right by 17.
                d >>= 32 - session.params.truncationBits + (session.params.locked ? 5 : 0);
            }
            // When locked, the 5 bits given up above are refilled with keySize. The width before
            // any modulus therefore stays at truncationBits.
            if (session.params.locked) d = (d << 5) + session.state.keySize;
            // A non-zero modulusDigits replaces the truncation with a decimal remainder. Example:
            // 6 digits reduce the value modulo 1,000,000.
            if (session.params.modulusDigits != 0) {
                long divisor = 1;
                for (int i = 0; i < session.params.modulusDigits; i++) {
                    divisor *= 10;
                }
                d %= divisor;
            }
            result = OtpEngine.ResponseCodes.toBytes(d);
        }
        return result;
    }

    /**
     * Derives the block key from the serial number and the stored challenge key.
     * Encrypts when isUp is set, decrypts otherwise.
     */
    private static byte[] deriveKey(DigipassSession session, byte[] keyValue, boolean isUp) {
        byte[] result;
        byte[] varConfig = session.params.otpValue.getBytes();
        // Builds an 8-byte salt from the first ten bytes of otpValue, with pairs summed and byte 8
        // used twice. otpValue must hold at least ten bytes, or the indexing throws. The byte sums
        // wrap modulo 256.
        byte[] salt = {varConfig[0], varConfig[1], varConfig[2],
                (byte) (varConfig[3] + varConfig[4]),
                (byte) (varConfig[5] + varConfig[6]),
                (byte) (varConfig[7] + varConfig[8]),
                varConfig[8], varConfig[9]};
        if (isUp) {
            result = CryptoUtils.encryptData((byte) 2, (byte) 2, session.params.challenge, salt, keyValue).getData();
            // Only short-format sessions pass the encrypted result through DESParameters.setOddParity.
            if (session.params.otpType <= 7) {
                org.bouncycastle.crypto.params.DESParameters.setOddParity(result);
            }
        } else {
            result = CryptoUtils.decryptData((byte) 2, (byte) 2, session.params.challenge, salt, keyValue).getData();
        }
        return result;
    }

    private static BytesError verifyChallenge(byte[] keyValue, DigipassSession session) {
        // Only formats up to 7 are checked. Later formats go straight to status 1.
        if (session.params.otpType < 8) {
            boolean result = true;
            // The comparison runs against a copy passed through DESParameters.setOddParity, so keyValue itself stays
            // untouched.
            byte[] expected = new byte[keyValue.length];
            // Each byte of the derived key must already have DES odd parity for the check to pass.
            System.arraycopy(keyValue, 0, expected, 0, keyValue.length);
            org.bouncycastle.crypto.params.DESParameters.setOddParity(expected);
            for (int i = 0; i < keyValue.length; i++) {
                if (keyValue[i] != expected[i]) {
                    result = false;
                    break;
                }
            }
            CryptoUtils.wipe(expected);
            // With status 0 or outputMode 0, the method returns -4023 without saving state.
            if (!result) {
                if (session.state.status == 0) return errorResult(-4023);
                if (session.params.outputMode == 0) {
                    return errorResult(-4023);
                } else if (session.state.retries > 0) {
                    session.state.retries--;
                    return stateResult(-4023, session, session.state.retries);
                } else if (session.params.keyType == 0) {
                    session.wipeSecrets();
                    session.state.status = 2;
                    return stateResult(-4024, session, 0);
                } else {
                    // With no retries left and keyType not 0, the status becomes 3 and null is
                    // returned, so computeResult continues as if the check had passed.
                    session.state.status = 3;
                }
            } else {
                session.state.status = 1;
            }
        }
        else session.state.status = 1;
        return null;
    }

    private static int updateCounters(String startingData, DigipassSession session, boolean authenticatedChallenge, boolean isResyncAuth) {
        if (!CryptoUtils.isEmpty(startingData)) {
            // The buffer holds one id per qualifying slot, at most eight.
            byte[] slotCounts = new byte[8];
            int slotCountsLen = 0;
            CryptoParams slot;
            CryptoParams[] slots = session.getSlots();
            for (int i = 0; i < session.slotCount; i++) {
                slot = slots[i];
                // A slot qualifies when it has pinEnabled and session.slotEnabled set and its
                // otpEnabled matches isResyncAuth.
                if (slot.pinEnabled && slot.session.slotEnabled && ((isResyncAuth && slot.otpEnabled) || (!isResyncAuth && !slot.otpEnabled))) {
                    slotCounts[slotCountsLen] = slot.pinLength;
                    slotCountsLen++;
                }
            }
            // The data opens with one hex length digit per qualifying slot. Data shorter than that
            // header returns -4014.
            if (startingData.length() < slotCountsLen) {
                return -4014;
            }
            String optS = startingData.substring(0, slotCountsLen);
            startingData = startingData.substring(slotCountsLen);
            int optI = 0, optCount = 0;
            long slotCount;
            // Length digits are consumed in slot order while optCount tracks the end of each
            // field. Example: header "23" followed by "ABCDE" reads "AB" (171) for the first slot
            // and "CDE" (3294) for the second.
            while (optI < slotCountsLen) {
                optCount = optCount + Integer.parseInt("" + optS.charAt(optI), 16);
                // In the short format with PIN-decoded data, a field that runs past the end stops
                // parsing and keeps the earlier updates. In every other case it returns -4014.
                if (optCount > startingData.length()) {
                    if (session.params.otpType <= 7 && authenticatedChallenge) {
                        break;
                    } else {
                        return -4014;
                    }
                }
                slotCount = Long.parseLong(startingData.substring(optCount - Integer.parseInt("" + optS.charAt(optI), 16), optCount), 16);
                // A slot's startTime only rises: a parsed counter that is not larger leaves it as
                // it was. findSlot finds the slot because its id came from the same array.
                if (slotCount > session.findSlot(slotCounts[optI]).startTime)
                    session.findSlot(slotCounts[optI]).startTime = slotCount;
                optI++;
            }
        }
        return 0;
    }

    /**
     * Calculate the response code of the specified input data for the specified Digipass.
     *
     * @param input                   input data
     * @param challenge               response data to check
     * @param pin                     Pin code
     * @param optionalPin             Optional second pin
     * @param key                     application key
     * @param keyType                 key type
     * @param sessionKey              Key came from a previous operation
     * @param isResynchronizationAuth whether the session key is used directly
     * @param useTwoBlocksOnSecond    whether the second block configuration applies
     * @param padding                 Additional parameter for the calculation
     * @param softwareId              optional key data of the application
     */
    public static BytesError calculateResponse(String input, String challenge, String pin, String optionalPin, byte[] key, int keyType, byte[] sessionKey, boolean isResynchronizationAuth, boolean useTwoBlocksOnSecond, String padding, byte[] softwareId) {
        BytesError ok = null;
        ParsedInput parsed;
        try {
            // The key is checked before any input parsing.
            ResponseCalculator.checkLength(key, keyType);
            // softwareId takes part in the key-length checks of parseInput and is later used as
            // vKey when the session opens.
            parsed = parseInput(input, pin, optionalPin, softwareId);
            if (parsed.code != 0) return errorResult(parsed.code);
            // The parsed code field becomes computeResult's input, and the remaining text becomes
            // its output. The decoded header serves as the application data.
            ok = computeResult(parsed.prefix, parsed.suffix, challenge, pin, optionalPin, key, keyType, sessionKey, isResynchronizationAuth, useTwoBlocksOnSecond, padding, parsed.bytes, softwareId);
        } catch (SdkException sdkException) {
            ok = errorResult(sdkException.getErrorCode());
        } catch (Exception exception) {
            ok = exceptionResult(exception);
        }
        return ok;
    }

    private static BytesError computeResult(String input, String output, String challenge, String pin, String optionalPin, byte[] key, int keyType, byte[] sessionKey, boolean isResync, boolean isChallenge, String padding, byte[] applicationData, byte[] vKey) throws SdkException {
        String outputS = output;
        DigipassSession session = openSession(applicationData, vKey, input);
        // A locked session is wiped and refused with -4078 before any key material is prepared.
        if (!session.params.locked) {
            ResponseCalculator.CalcResult resultSeed = prepareKeyMaterial(session, key, keyType, sessionKey, isResync, padding);
            if (resultSeed.getCode() != 0) {
                session.wipeSecrets();
                return errorResult(resultSeed.getCode());
            }

            byte[] seed = resultSeed.data;
            int result = 0;
            // The flag is true when either PIN is present. It selects the PIN-protected paths
            // below.
            boolean hasBothBlocks = !CryptoUtils.isEmpty(pin) || !CryptoUtils.isEmpty(optionalPin);
            // The expected response length is 16 or 20 characters per block, doubled for two
            // blocks and plus one with a check digit. Example: decimal, two blocks and a check
            // digit need 41 characters.
            int bufferBytes = session.params.hexMode ? 16 : 20;
            int length = bufferBytes * (isChallenge ? (session.params.twoBlocksOnSecond ? 2 : 1) : (session.params.twoBlocks ? 2 : 1)) + (session.params.checkDigit ? 1 : 0);
            if (output.length() != length) {
                result = -4012;
            } else if (session.params.hexMode ? !CryptoUtils.isHexString(output) : !CryptoUtils.isNumeric(output)) {
                result = -4013;
            } else if (session.params.checkDigit && !checkChecksum((input.length() == 10 ? input.substring(3) : input) + output, session.params.hexMode)) {
                result = -4023;
            } else if (!CryptoUtils.isEmpty(challenge)) {
                // A challenge of the wrong format returns -4021 when a PIN is given and -4015
                // otherwise.
                if (session.params.hexMode ? !CryptoUtils.isHexString(challenge) : !CryptoUtils.isNumeric(challenge)) {
                    result = hasBothBlocks ? -4021 : -4015;
                } else if (session.params.otpType < 8 && hasBothBlocks) {
                    // no check digit verification in this case
                } else {
                    String theChallenge = challenge;
                    // A decimal short-format challenge is converted to hex, and its check digit is
                    // then verified in base 16.
                    if (!session.params.hexMode && session.params.otpType <= 7)
                        theChallenge = OtpEngine.ResponseCodes.decimalToHex(challenge);
                    if (!checkChecksum(theChallenge, session.params.hexMode || session.params.otpType <= 7)) {
                        result = -4016;
                    }
                }
            }
            // Every validation failure wipes the session and the seed before returning its code.
            if (result != 0) {
                session.wipeSecrets();
                CryptoUtils.wipe(seed);
                return errorResult(result);
            } else {
                if (session.params.checkDigit) outputS = output.substring(0, output.length() - 1);
                // A long-format challenge loses its check character before conversion. A
                // short-format one loses it only after decimalToHex, because its check was taken
                // on the hex form.
                if (!CryptoUtils.isEmpty(challenge) && session.params.otpType >= 8)
                    challenge = challenge.substring(0, challenge.length() - 1);
                if (!session.params.hexMode) {
                    outputS = OtpEngine.ResponseCodes.decimalToHex(outputS);
                    if (!CryptoUtils.isEmpty(challenge)) {
                        challenge = OtpEngine.ResponseCodes.decimalToHex(challenge);
                    }
                }
                if (!CryptoUtils.isEmpty(challenge) && session.params.otpType <= 7)
                    challenge = challenge.substring(0, challenge.length() - 1);
            }
            ResponseResult data = null;
            InputPair io = new InputPair(outputS, challenge);
            outputS = io.primary;
            String challenge2 = io.secondary;
            // Without any PIN, the response and challenge pass on unchanged.
            if ((CryptoUtils.isEmpty(pin) ? 0 : pin.length()) + (CryptoUtils.isEmpty(optionalPin) ? 0 : optionalPin.length()) == 0) {
                data = new ResponseResult(0, outputS, challenge2);
            } else {
                // Key derived from the PIN values
                byte[] hash = CryptoUtils.hashData((byte) 2, ((CryptoUtils.isEmpty(optionalPin) ? "" : optionalPin) + (CryptoUtils.isEmpty(pin) ? "" : pin)).getBytes()).getData();
                byte[] key2 = new byte[16];
                System.arraycopy(hash, 0, key2, 0, 16);
                CryptoUtils.wipe(hash);
                // Older versions update the stored challenge key and decrypt each block separately
                if (session.params.otpType <= 7) {
                    // The short format unwraps the stored challenge key with the PIN key and
                    // writes it back into params. deriveKey later uses that unwrapped key.
                    byte[] challengeKey = CryptoUtils.decryptData((byte) 2, (byte) 1, key2, null, session.params.challenge).getData();
                    System.arraycopy(challengeKey, 0, session.params.challenge, 0, challengeKey.length);
                    CryptoUtils.wipe(challengeKey);
                    // Each block is 16 hex characters, that is 8 bytes. The second block is
                    // decrypted only under the two-block setting that applies to the current mode.
                    String firstBlock = decryptBlock(outputS, key2, (byte) 1, 0, 16);
                    outputS = (isChallenge ? session.params.twoBlocksOnSecond : session.params.twoBlocks) ? firstBlock + decryptBlock(outputS, key2, (byte) 1, 16, 16) : firstBlock;
                } else {
                    // The long format decrypts the whole response in one call, with mode 2.
                    outputS = decryptBlock(outputS, key2, (byte) 2, 0, outputS.length());
                }
                // Decoding the challenge can fail with -4020. That is returned below after the
                // usual wipes.
                CodeResult codeResult = decodeDigits(session, challenge2, key2, isChallenge);
                CryptoUtils.wipe(key2);
                if (codeResult.code != 0) {
                    CryptoUtils.wipe(key2);
                    data = new ResponseResult(codeResult.code);
                } else {
                    challenge2 = codeResult.value;
                    CryptoUtils.wipe(key2);
                    codeResult.value = null;
                    data = new ResponseResult(0, outputS, challenge2);
                }
            }
            if (data.code != 0) {
                session.wipeSecrets();
                CryptoUtils.wipe(seed);
                io.primary = null;
                io.secondary = null;
                return errorResult(data.code);
            }
            BytesError out;
            boolean inputEmpty = CryptoUtils.isAllZero(key);

            // Only the first 8 response bytes feed the first key derivation and its parity check.
            byte[] bytesResponses = CryptoUtils.hexToBytes(data.first);
            byte[] truncatedResponse1 = new byte[8];
            System.arraycopy(bytesResponses, 0, truncatedResponse1, 0, 8);
            byte[] derivedKeys = deriveKey(session, truncatedResponse1, false);
            out = verifyChallenge(derivedKeys, session);
            if (out != null) {
                CryptoUtils.wipe(bytesResponses);
                CryptoUtils.wipe(truncatedResponse1);
                CryptoUtils.wipe(derivedKeys);
            } else {
                // The first derived key fills the low bytes. The rest stays zero unless a second
                // key is derived below.
                byte[] response = new byte[16];
                System.arraycopy(derivedKeys, 0, response, 0, derivedKeys.length);
                if (session.hasPendingSlot() && session.state.status == 1) {
                    boolean useSecondBlock = isChallenge ? session.params.twoBlocksOnSecond : session.params.twoBlocks;

                    byte[] truncatedResponse2 = new byte[8];
                    if (useSecondBlock) {
                        System.arraycopy(bytesResponses, 8, truncatedResponse2, 0, 8);
                    }
                    byte[] sKeyShort = useSecondBlock ? truncatedResponse2 : truncatedResponse1;

                    // With two blocks, the second block is decrypted. With one block, the first
                    // block is encrypted instead, which yields a different key from the same
                    // bytes.
                    byte[] derivedKeys2 = deriveKey(session, sKeyShort, !useSecondBlock);
                    out = verifyChallenge(derivedKeys2, session);
                    if (out != null) {
                        CryptoUtils.wipe(bytesResponses);
                        CryptoUtils.wipe(truncatedResponse1);
                        CryptoUtils.wipe(derivedKeys);
                        CryptoUtils.wipe(response);
                        CryptoUtils.wipe(truncatedResponse2);
                        CryptoUtils.wipe(derivedKeys2);
                    } else {
                        // The second key is placed right after the first. Their combined length
                        // must fit in the 16-byte response.
                        System.arraycopy(derivedKeys2, 0, response, derivedKeys.length, derivedKeys2.length);
                        CryptoUtils.wipe(truncatedResponse2);
                        CryptoUtils.wipe(derivedKeys2);
                    }
                }
                if (out == null) {
                    // Counters are raised only after the key checks succeed. The decoded challenge
                    // holds the length digits and counter fields.
                    int error = updateCounters(data.second, session, hasBothBlocks, isChallenge);
                    if (error != 0) {
                        CryptoUtils.wipe(bytesResponses);
                        CryptoUtils.wipe(truncatedResponse1);
                        CryptoUtils.wipe(derivedKeys);
                        CryptoUtils.wipe(response);
                        out = errorResult(error);
                    } else {
                        // The response is encrypted under the seed, and its first 16 bytes are
                        // kept.
                        byte[] encrypted = CryptoUtils.encryptData((byte) 3, (byte) 2, seed, null, response).getData();
                        // The encrypted result goes into keyD in challenge mode and into keyB
                        // otherwise. Only 16 bytes are stored.
                        System.arraycopy(encrypted, 0, (isChallenge ? session.state.keyD : session.state.keyB), 0, 16);
                        session.state.type = session.params.inputMode;
                        // After a successful check, the retry count returns to the configured
                        // value.
                        session.state.retries = session.params.outputMode;
                        session.state.strict = !inputEmpty;
                        // stateResult saves the session here, before the wipe at the end of the
                        // method.
                        out = stateResult(0, session, 0);

                        CryptoUtils.wipe(bytesResponses);
                        CryptoUtils.wipe(truncatedResponse1);
                        CryptoUtils.wipe(derivedKeys);
                        CryptoUtils.wipe(response);
                    }
                }
            }
            // Only a successful result carries applicationData back.
            if (out.getCode() == 0) out.setKey(applicationData);
            // DigipassLoader.save already ran inside any stateResult. Moving this wipe before it
            // would change what save reads.
            session.wipeSecrets();
            CryptoUtils.wipe(seed);
            io.primary = null;
            io.secondary = null;
            data.first = null;
            data.second = null;
            return out;
        } else {
            session.wipeSecrets();
            return errorResult(-4078);
        }
    }

    /**
     * Provides the seed either from the given session key or from the calculator.
     */
    static ResponseCalculator.CalcResult prepareKeyMaterial(DigipassSession session, byte[] key, int keyType, byte[] sessionKey, boolean useSessionKey, String padding) {
        byte[] seed;
        // With a session key, the key must be exactly 16 bytes. A copy becomes the seed, and the
        // key is also handed to updateState.
        if (useSessionKey) {
            int code = checkKeyLength(sessionKey);
            if (code != 0) {
                return new ResponseCalculator.CalcResult(code, null);
            }
            seed = new byte[16];
            System.arraycopy(sessionKey, 0, seed, 0, 16);
            ResponseCalculator.updateState(session, null, 0, null, 0, sessionKey, null);
        } else {
            // Otherwise the calculator derives the seed from the key and keyType. Its error codes
            // pass through unchanged.
            ResponseCalculator.CalcResult calcResult = ResponseCalculator.buildResult(key, keyType, session, padding);
            if (calcResult.getCode() != 0) {
                return calcResult;
            }
            seed = calcResult.data;
        }
        return new ResponseCalculator.CalcResult(0, seed);
    }

    /**
     * Open application after loading.
     *
     * @param key  application data
     * @param vKey optional key data; null when the data is loaded alone
     * @param code serial number or its suffix
     * @throws SdkException
     */
    static DigipassSession openSession(byte[] key, byte[] vKey, String code) throws SdkException {
        DigipassSession session;
        // Loading without vKey sets the version, algo and flags fields to fixed values. algo is 0
        // for short formats and 7 otherwise.
        if (vKey == null) {
            session = DigipassLoader.load(key);
            session.state.version = 0x07;
            if (session.params.otpType <= 7)
                session.state.algo = 0x00;
            else
                session.state.algo = 0x07;
            session.state.flags = 0x07;
        } else session = DigipassLoader.load(key, vKey);
        // A 10-character code replaces otpValue. A shorter code keeps the stored first three
        // characters, so the 7-character code field from parseInput makes ten.
        if (code.length() == 10)
            session.params.otpValue = code;
        else
            session.params.otpValue = session.params.otpValue.substring(0, 3) + code;
        return session;
    }

    /**
     * Check a checkDigit in a buffer
     *
     * @param buf
     * @param forHex
     * @return
     */
    private static boolean checkChecksum(String buf, boolean forHex) {
        boolean y = false;
        // The last character is compared with the check digit computed over all the characters
        // before it. forHex false selects base 10.
        if (buf.charAt(buf.length() - 1) == (char) computeCheckDigit(buf.substring(0, buf.length() - 1).getBytes(), buf.length() - 1, !forHex))
            y = true;
        return y;
    }

    /**
     * Decrypts a part of a hexadecimal string and returns it as hexadecimal.
     */
    private static String decryptBlock(String hex, byte[] key, byte mode, int offset, int length) {
        // Reads length characters from offset. Example: offset 16 and length 16 decode characters
        // 16 to 31 into 8 bytes.
        byte[] block = CryptoUtils.hexToBytes(hex.substring(offset, length + offset));
        byte[] decrypted = CryptoUtils.decryptData((byte) 2, mode, key, null, block).getData();
        String result = CryptoUtils.toHex(decrypted);
        CryptoUtils.wipe(block);
        CryptoUtils.wipe(decrypted);
        return result;
    }

    /**
     * Decode input data with the given key.
     *
     * @param session
     * @param input
     * @param key
     * @param useSlotCounters
     * @return
     */
    private static CodeResult decodeDigits(DigipassSession session, String input, byte[] key, boolean useSlotCounters) {
        byte t;
        String result = null;
        if (!CryptoUtils.isEmpty(input)) {
            // In challenge mode, one length digit leads the data. Otherwise there is one digit for
            // each slot that is pinEnabled, non-OTP and slotEnabled.
            if (useSlotCounters) {
                t = 1;
            } else {
                CryptoParams slot;
                CryptoParams[] slots = session.getSlots();
                {
                    byte count = 0;
                    for (int i = 0; i < session.slotCount; i++) {
                        slot = slots[i];
                        if (slot.pinEnabled && !slot.otpEnabled && slot.session.slotEnabled) {
                            count++;
                        }
                    }
                    t = count;
                }
            }
            // Input shorter than its length digits yields the default CodeResult, -4020.
            if (input.length() < t) {
                return new CodeResult();
            } else {
                String dataSlotCountsS = input.substring(0, t);
                String encoded = input.substring(t);
                // Odd-length hex gets a trailing '0' so it can be decoded. The extra character is
                // removed again after decryption.
                boolean padded = encoded.length() % 2 != 0;
                byte[] theData = CryptoUtils.hexToBytes(padded ? encoded + "0" : encoded);
                // Short-format data must decode to exactly 32 bytes, that is 64 hex characters.
                if (session.params.otpType <= 7 && theData.length != 32) {
                    CryptoUtils.wipe(theData);
                    return new CodeResult();
                }
                byte[] decrypted = CryptoUtils.decryptData((byte) 2, (session.params.otpType <= 7 ? (byte) 2 : (byte) 3), key, null, theData).getData();
                String decoded = CryptoUtils.toHex(decrypted);
                if (padded) {
                    decoded = decoded.substring(0, decoded.length() - 1);
                }
                // The result keeps the length digits, followed by the decrypted fields they size.
                // Decrypted characters past the last field are dropped.
                StringBuffer sb = new StringBuffer(dataSlotCountsS);
                int b = 0, c = 0;
                while (b < t) {
                    int end = Integer.parseInt(dataSlotCountsS.charAt(b) + "", 16) + c;
                    // When a field runs past the decrypted text, the short format returns the
                    // original input with code 0, while later formats fail with -4020.
                    if (end > decoded.length()) {
                        CryptoUtils.wipe(theData);
                        CryptoUtils.wipe(decrypted);
                        if (session.params.otpType <= 7) {
                            return new CodeResult(0, input);
                        } else {
                            return new CodeResult();
                        }
                    }
                    sb.append(decoded.substring(c, end));
                    b++;
                    c = end;
                }
                result = sb.toString();
                CryptoUtils.wipe(theData);
                CryptoUtils.wipe(decrypted);
            }
        }
        // Empty input gives code 0 with a null value. updateCounters then does nothing for it.
        return new CodeResult(0, result);
    }

    /**
     * Unexpected exceptions map to -4999 and keep the cause.
     */
    private static BytesError exceptionResult(Throwable e) {
        BytesError bytesError = new BytesError(-4999, e);
        return bytesError;

    }

    private static BytesError errorResult(int errorCode) {
        BytesError bytesError = new BytesError(errorCode);
        return bytesError;
    }

    /**
     * Carries the current status, the serialized session and extra information, such as the
     * retries left after a failed check.
     */
    private static BytesError stateResult(int errorCode, DigipassSession session, int errorInfo) {
        BytesError bytesError = new BytesError(errorCode, session.state.status, DigipassLoader.save(session), errorInfo);
        return bytesError;
    }

    /**
     * Holds parseInput's outcome. prefix is the code field and suffix the response text that
     * follows it, and both are null when code is non-zero.
     */
    static final class ParsedInput {
        int code;
        byte[] bytes;
        String prefix;
        String suffix;

        public ParsedInput(int r) {
            this(r, null, null, null);
        }

        public ParsedInput(int r, byte[] s, String o, String p) {
            code = r;
            bytes = s;
            prefix = o;
            suffix = p;
        }
    }

    /**
     * Holds the response and the challenge so computeResult can null both references once it is
     * done.
     */
    static final class InputPair {
        String primary;
        String secondary;

        public InputPair(String p, String s) {
            primary = p;
            secondary = s;
        }
    }

    static final class CodeResult {
        int code;
        String value;

        /**
         * The default result signals a decoding failure with -4020 and no value.
         */
        public CodeResult() {
            this(-4020, null);
        }

        public CodeResult(int e, String r) {
            code = e;
            value = r;
        }
    }

    /**
     * On success, first holds the decrypted response hex and second the decoded challenge.
     * computeResult nulls both after use.
     */
    static final class ResponseResult {
        int code;
        String first;
        String second;

        public ResponseResult(int e) {
            this(e, null, null);
        }

        public ResponseResult(int e, String s, String t) {
            code = e;
            first = s;
            second = t;
        }
    }
}
