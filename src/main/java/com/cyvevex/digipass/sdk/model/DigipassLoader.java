/*
 * Turns an activation header and a stored state into a DigipassSession, and back again. Every load
 * runs readStatic first, which checks the header length, picks the short or long layout and fills
 * params plus one CryptoParams per slot through readSlot and readOptions. readDynamic then
 * overwrites the serial, the state, and each slot's option bytes and counters from the DV. The
 * slotCount taken from the SV fixes the DV length that both readDynamic expects and save writes.
 * save writes exactly the offsets readDynamic reads, so the two must change together.
 */
package com.cyvevex.digipass.sdk.model;

import com.cyvevex.digipass.sdk.response.DigipassSession;
import com.cyvevex.digipass.sdk.response.OtpEngine.ResponseCodes;

import java.nio.charset.StandardCharsets;

/**
 * Reads a session from its static vector (SV) and dynamic vector (DV), and writes the DV back.
 * <p>
 * The SV is the header of the activation message (DigipassSession.decodeHeader). Short form, 56
 * bytes, when byte 1 (the format version, params.otpType) is 0 to 7:
 * <pre>
 *  0      token flags: 80 hexMode, 40 twoBlocks, 20 twoBlocksOnSecond, 10 checkDigit, 08 locked,
 *         04 slotEnabled, 02 strict, 01 useFallback
 *  1      otpType, the format version
 *  2..4   the first 3 characters of the serial number; the activation message holds the other 7
 *  5..20  challenge: the token key block, 3DES-ECB encrypted under the first 16 bytes of
 *         SHA-1(nonce + activation code); it also seeds the PIN layer (ResponseCalculator)
 *  21     token flags: 80 passwordRequired, 40 deriveKey, 20 flagD, 10 flagG
 *  22, 23 minLength, maxLength of the PIN
 *  24     method of the PIN check value: 1 a Luhn digit, 2 a digest prefix
 *  25, 26 rounds, exponent of the PIN key derivation
 *  27     keyType: 0 locks the token once no PIN retry is left
 *  28     outputMode: the PIN retries allowed
 *  29     inputMode
 *  30, 31 modulusDigits, truncationBits of the password digits
 *  32     codeLength of the derivation code
 *  33     number of application slots, at most 2
 *  34..55 the slots, 11 bytes each, unused bytes zero
 * </pre>
 * Long form, for a version of 8 and up: bytes 0 and 1 as above, bytes 2..3 the length of the
 * header less 4 (big-endian), then bytes 2..33 of the short form and up to 8 slots.
 * <p>
 * A slot: 0 application number (pinLength); 1 flags 80 pinEnabled, 40 otpEnabled,
 * 20 challengeEnabled, 10 syncEnabled, 08 checkDigit, 04 doubleLength, 03 retryCount; 2
 * outputFormat (high nibble) and number of data fields, algorithm (low nibble); 3 responseLength
 * and hostCodeLength (nibbles); 4 the maximum length of every data field (the minimums are 0);
 * 5..10 the option bytes: 5 timeStep (high nibble), dataType (bits 3..2), separatorLength (bit 1),
 * challenge (bit 0); 6 padHighNibble and padLowNibble; 7..10 the option word (otpType), whose
 * bits 0..27 are the ApplicationFlags booleans in their declaration order and bits 28..31 digits.
 * <p>
 * The DV, 75 bytes plus 18 per slot: 0..9 serial number; 10 status (0 new, 1 active, 2 locked,
 * 3 active after a failed check); 11 retries left; 12 type, 13 version, 14 algo, 15 flags,
 * 16 keySize, 17 rounds, 18 responseMode, 19 phase, 20 level, 21 sequenceNumber; 22 flags 80 strict,
 * 40 padding, 20 verified, 10 enabled, 08 keysReady, 04 useSuffix, 02 derived; 23..26 result, the
 * PIN check value; 27..42 keyB and 43..58 keyD, the application keys encrypted under the PIN
 * layer; 59..74 encryptedSpecialKey; then per slot its option bytes (as slot bytes 5..10), which
 * the engine may change, eventCounter, startTime and lastUse (4 bytes each, big-endian).
 * A session loaded from the SV alone is new: phase and level 56, status 0. Fields that neither
 * vector holds (params digits, offset, checksum, outputLevel; slot names and times) stay 0 or empty.
 */
public final class DigipassLoader {

    /**
     * 34 fixed bytes plus two 11-byte slots: 34 + 2 × 11 = 56.
     */
    private static final int SHORT_LENGTH = 56;
    private static final int SLOT_LENGTH = 11;
    /**
     * The fixed part of the DV ends after encryptedSpecialKey, at 59 + 16 = 75.
     */
    private static final int STATE_LENGTH = 75;
    /**
     * Six option bytes plus three 4-byte counters: 6 + 3 × 4 = 18.
     */
    private static final int SLOT_STATE_LENGTH = 18;

    private DigipassLoader() {
    }

    public static DigipassSession load(byte[] staticVector) throws SdkException {
        DigipassSession session = readStatic(staticVector);
        // Without a DV only phase and level are set here; every other state field keeps the value
        // DigipassSession starts with.
        session.state.phase = 56;
        session.state.level = 56;
        return session;
    }

    public static DigipassSession load(byte[] staticVector, byte[] dynamicVector) throws SdkException {
        DigipassSession session = readStatic(staticVector);
        // readDynamic needs the slotCount and slots that readStatic made, so the SV is always read
        // first.
        readDynamic(session, dynamicVector);
        return session;
    }

    public static DigipassSession loadWithKey(byte[] staticVector, byte[] dynamicVector, byte[] key)
            throws SdkException {
        int code = DigipassSession.checkKeyLength(key);
        // A nonzero code from the key-length check is thrown as it is, before either vector is
        // read.
        if (code != 0) {
            throw new SdkException(code);
        }
        return load(staticVector, dynamicVector);
    }

    /**
     * Writes the dynamic vector of the session.
     */
    public static byte[] save(DigipassSession session) {
        // The size follows slotCount: 2 slots give 75 + 2 × 18 = 111 bytes. The new array is zero,
        // so any byte not written stays 0.
        byte[] dv = new byte[STATE_LENGTH + SLOT_STATE_LENGTH * session.slotCount];
        byte[] serial = session.params.otpValue.getBytes(StandardCharsets.US_ASCII);
        // A serial over 10 characters is cut to 10. A shorter one leaves zeros after it, which is
        // where readDynamic stops reading: "ABC" fills bytes 0..2 and reads back as "ABC".
        System.arraycopy(serial, 0, dv, 0, Math.min(serial.length, 10));
        ResponseParams s = session.state;
        // These twelve values land at bytes 10..21 in this order, the same order in which
        // readDynamic assigns them.
        byte[] codes = {s.status, s.retries, s.type, s.version, s.algo, s.flags, s.keySize, s.rounds,
                s.responseMode, s.phase, s.level, s.sequenceNumber};
        System.arraycopy(codes, 0, dv, 10, codes.length);
        // Bit 0x01 of byte 22 is always written as 0, and readDynamic ignores it.
        dv[22] = (byte) ((s.strict ? 0x80 : 0) | (s.padding ? 0x40 : 0) | (s.verified ? 0x20 : 0)
                | (s.enabled ? 0x10 : 0) | (s.keysReady ? 0x08 : 0) | (s.useSuffix ? 0x04 : 0)
                | (s.derived ? 0x02 : 0));
        // The lengths are fixed: result must hold at least 4 bytes and each key at least 16, or
        // arraycopy throws.
        System.arraycopy(s.result, 0, dv, 23, 4);
        System.arraycopy(s.keyB, 0, dv, 27, 16);
        System.arraycopy(s.keyD, 0, dv, 43, 16);
        System.arraycopy(s.encryptedSpecialKey, 0, dv, 59, 16);
        for (int i = 0; i < session.slotCount; i++) {
            CryptoParams slot = session.getSlots()[i];
            int off = STATE_LENGTH + SLOT_STATE_LENGTH * i;
            writeOptions(slot.session, dv, off);
            // The counters follow the six option bytes at off, 4 bytes each, at off+6, off+10 and
            // off+14.
            System.arraycopy(ResponseCodes.toBytes(slot.eventCounter), 0, dv, off + 6, 4);
            System.arraycopy(ResponseCodes.toBytes(slot.startTime), 0, dv, off + 10, 4);
            System.arraycopy(ResponseCodes.toBytes(slot.lastUse), 0, dv, off + 14, 4);
        }
        return dv;
    }

    private static DigipassSession readStatic(byte[] sv) throws SdkException {
        if (sv == null) {
            throw new SdkException(-4001);
        }
        // sv[1] is a signed byte, so only 8 to 127 select the long form; 0x80 and up read as
        // negative and are checked as the short form.
        boolean longForm = sv.length > 1 && sv[1] > 7;
        int base = longForm ? 2 : 0;
        // The long form needs at least 36 bytes and a matching length field: one slot gives 2 + 34
        // + 11 = 47 bytes, so bytes 2..3 hold 43. The short form must be exactly 56 bytes, which
        // also rejects arrays of length 0 or 1 with -4002.
        if (longForm ? sv.length < 36 || ((sv[2] & 0xff) << 8) + (sv[3] & 0xff) + 4 != sv.length
                : sv.length != SHORT_LENGTH) {
            throw new SdkException(-4002);
        }
        int count = sv[base + 33] & 0xff;
        // The slots must fit in the array: a 47-byte long form allows one slot, and a count of 2
        // would need 58 bytes, so it fails.
        if (count > (longForm ? 8 : 2) || base + 34 + SLOT_LENGTH * count > sv.length) {
            throw new SdkException(-4002);
        }
        DigipassSession session = new DigipassSession();
        OtpParams p = session.params;
        // f is sign-extended to an int, but each mask tests only the low 8 bits.
        int f = sv[0];
        p.hexMode = (f & 0x80) != 0;
        p.twoBlocks = (f & 0x40) != 0;
        p.twoBlocksOnSecond = (f & 0x20) != 0;
        p.checkDigit = (f & 0x10) != 0;
        p.locked = (f & 0x08) != 0;
        p.slotEnabled = (f & 0x04) != 0;
        p.strict = (f & 0x02) != 0;
        p.useFallback = (f & 0x01) != 0;
        p.otpType = sv[1];
        // Only the first 3 serial characters are here; readDynamic replaces otpValue with the full
        // serial from the DV.
        p.otpValue = new String(sv, base + 2, 3, StandardCharsets.US_ASCII);
        System.arraycopy(sv, base + 5, p.challenge, 0, 16);
        f = sv[base + 21];
        p.passwordRequired = (f & 0x80) != 0;
        p.deriveKey = (f & 0x40) != 0;
        p.flagD = (f & 0x20) != 0;
        p.flagG = (f & 0x10) != 0;
        p.minLength = sv[base + 22] & 0xff;
        p.maxLength = sv[base + 23] & 0xff;
        // method, keyType, outputMode, inputMode and truncationBits stay signed bytes. The lengths
        // and counts are read unsigned with & 0xff, so a byte of 200 reads as 200, not -56.
        p.method = sv[base + 24];
        p.rounds = sv[base + 25] & 0xff;
        p.exponent = sv[base + 26] & 0xff;
        p.keyType = sv[base + 27];
        p.outputMode = sv[base + 28];
        p.inputMode = sv[base + 29];
        p.modulusDigits = sv[base + 30] & 0xff;
        p.truncationBits = sv[base + 31];
        p.codeLength = sv[base + 32] & 0xff;
        // save and readDynamic size the DV from this header count.
        session.slotCount = count;
        for (int i = 0; i < count; i++) {
            session.getSlots()[i] = readSlot(sv, base + 34 + SLOT_LENGTH * i);
        }
        return session;
    }

    private static CryptoParams readSlot(byte[] sv, int off) {
        CryptoParams slot = new CryptoParams();
        slot.applicationName = "";
        slot.pinLength = sv[off];
        int f = sv[off + 1];
        slot.pinEnabled = (f & 0x80) != 0;
        slot.otpEnabled = (f & 0x40) != 0;
        slot.challengeEnabled = (f & 0x20) != 0;
        slot.syncEnabled = (f & 0x10) != 0;
        slot.checkDigit = (f & 0x08) != 0;
        slot.doubleLength = (f & 0x04) != 0;
        // These are the low two bits, so retryCount is 0 to 3.
        slot.retryCount = (byte) (f & 0x03);
        // The mask after the shift removes the sign extension: byte 0xA3 gives outputFormat 10
        // and, below, algorithm 3.
        slot.outputFormat = (byte) ((sv[off + 2] >> 4) & 0x0f);
        // A low nibble above 8 is capped at 8, so at most 8 entries of iv are written below.
        slot.algorithm = (byte) Math.min(sv[off + 2] & 0x0f, 8);
        slot.responseLength = (sv[off + 3] >> 4) & 0x0f;
        slot.hostCodeLength = sv[off + 3] & 0x0f;
        // Each of the first algorithm entries of iv gets byte 4, the one maximum length shared by
        // all data fields: algorithm 3 with byte 4 of 16 sets iv[0..2] to 16.
        for (int i = 0; i < slot.algorithm; i++) {
            slot.iv[i] = sv[off + 4];
        }
        // Slot bytes 5..10 give the option values; a later readDynamic overwrites them with the
        // DV's copy.
        readOptions(slot.session, sv, off + 5);
        return slot;
    }

    private static void readDynamic(DigipassSession session, byte[] dv) throws SdkException {
        if (dv == null) {
            throw new SdkException(-4003);
        }
        // The DV length must match the slot count read from the SV, else -4004: one slot needs 75
        // + 18 = 93 bytes.
        if (dv.length != STATE_LENGTH + SLOT_STATE_LENGTH * session.slotCount) {
            throw new SdkException(-4004);
        }
        int serialLength = 0;
        // The serial ends at the first zero byte or after 10 bytes, whichever comes first.
        while (serialLength < 10 && dv[serialLength] != 0) {
            serialLength++;
        }
        session.params.otpValue = new String(dv, 0, serialLength, StandardCharsets.US_ASCII);
        ResponseParams s = session.state;
        s.status = dv[10];
        s.retries = dv[11];
        s.type = dv[12];
        s.version = dv[13];
        s.algo = dv[14];
        s.flags = dv[15];
        s.keySize = dv[16];
        s.rounds = dv[17];
        s.responseMode = dv[18];
        s.phase = dv[19];
        s.level = dv[20];
        s.sequenceNumber = dv[21];
        int f = dv[22];
        s.strict = (f & 0x80) != 0;
        s.padding = (f & 0x40) != 0;
        s.verified = (f & 0x20) != 0;
        s.enabled = (f & 0x10) != 0;
        s.keysReady = (f & 0x08) != 0;
        s.useSuffix = (f & 0x04) != 0;
        s.derived = (f & 0x02) != 0;
        System.arraycopy(dv, 23, s.result, 0, 4);
        System.arraycopy(dv, 27, s.keyB, 0, 16);
        System.arraycopy(dv, 43, s.keyD, 0, 16);
        System.arraycopy(dv, 59, s.encryptedSpecialKey, 0, 16);
        for (int i = 0; i < session.slotCount; i++) {
            CryptoParams slot = session.getSlots()[i];
            int off = STATE_LENGTH + SLOT_STATE_LENGTH * i;
            // The DV's option bytes replace those readSlot took from the SV, so the saved options,
            // which the engine may have changed, win.
            readOptions(slot.session, dv, off);
            slot.eventCounter = ResponseCodes.toUnsignedInt(ResponseCodes.subArray(dv, off + 6, 4));
            slot.startTime = ResponseCodes.toUnsignedInt(ResponseCodes.subArray(dv, off + 10, 4));
            slot.lastUse = ResponseCodes.toUnsignedInt(ResponseCodes.subArray(dv, off + 14, 4));
        }
    }

    private static void readOptions(ApplicationFlags a, byte[] b, int off) {
        // Byte off holds four packed values: 0x3A gives timeStep 3, dataType 2, separatorLength 1
        // and challenge 0.
        a.timeStep = (b[off] >> 4) & 0x0f;
        a.dataType = (b[off] >> 2) & 0x03;
        a.separatorLength = (b[off] >> 1) & 0x01;
        a.challenge = (byte) (b[off] & 0x01);
        a.padHighNibble = (b[off + 1] >> 4) & 0x0f;
        a.padLowNibble = b[off + 1] & 0x0f;
        System.arraycopy(b, off + 2, a.otpType, 0, 4);
        // The four bytes form one 32-bit word: bytes 60 00 00 03 give 0x60000003, which sets
        // timeBased and eventBased and, below, digits 6.
        long word = ResponseCodes.toUnsignedInt(a.otpType);
        boolean[] bit = new boolean[28];
        for (int i = 0; i < bit.length; i++) {
            // bit[i] is bit i of the word; its index is the flag's position in the assignments
            // below and in writeOptions.
            bit[i] = ResponseCodes.hasFlags(word, 1L << i);
        }
        a.timeBased = bit[0];
        a.eventBased = bit[1];
        a.dateMode = bit[2];
        a.hourOnly = bit[3];
        a.hotpMode = bit[4];
        a.sha256Mode = bit[5];
        a.aesMode = bit[6];
        a.tripleDes = bit[7];
        a.extraEncryption = bit[8];
        a.foldResult = bit[9];
        a.cmacMode = bit[10];
        a.chainedData = bit[11];
        a.dataInHighHalf = bit[12];
        a.dataInLowHalf = bit[13];
        a.descriptorMode = bit[14];
        a.inputLow = bit[15];
        a.inputHigh = bit[16];
        a.timeDigitShown = bit[17];
        a.eventDigitShown = bit[18];
        a.scoreEnabled = bit[19];
        a.outputMode = bit[20];
        a.inputMode = bit[21];
        a.restricted = bit[22];
        a.hexMode = bit[23];
        a.slotEnabled = bit[24];
        a.hidden = bit[25];
        a.forced = bit[26];
        a.offset = bit[27];
        // The unsigned shift keeps only the top 4 bits, 0 to 15.
        a.digits = word >>> 28;
    }

    private static void writeOptions(ApplicationFlags a, byte[] b, int off) {
        // This is the inverse of the first reads in readOptions, with each value masked to its
        // width: timeStep 3, dataType 2, separatorLength 1 and challenge 0 give 0x3A again.
        b[off] = (byte) ((a.timeStep & 0x0f) << 4 | (a.dataType & 0x03) << 2 | (a.separatorLength & 0x01) << 1
                | a.challenge & 0x01);
        b[off + 1] = (byte) ((a.padHighNibble & 0x0f) << 4 | a.padLowNibble & 0x0f);
        // The flags must be listed in the same order as readOptions' bit[0..27]. The word is built
        // only from these flags and digits; a.otpType is not read.
        boolean[] bit = {a.timeBased, a.eventBased, a.dateMode, a.hourOnly, a.hotpMode, a.sha256Mode, a.aesMode,
                a.tripleDes, a.extraEncryption, a.foldResult, a.cmacMode, a.chainedData, a.dataInHighHalf,
                a.dataInLowHalf, a.descriptorMode, a.inputLow, a.inputHigh, a.timeDigitShown, a.eventDigitShown,
                a.scoreEnabled, a.outputMode, a.inputMode, a.restricted, a.hexMode, a.slotEnabled, a.hidden,
                a.forced, a.offset};
        // digits is a long, so shifting by 28 can't overflow: digits 8 gives 0x80000000.
        long word = (a.digits & 0x0f) << 28;
        for (int i = 0; i < bit.length; i++) {
            if (bit[i]) {
                word |= 1L << i;
            }
        }
        System.arraycopy(ResponseCodes.toBytes(word), 0, b, off + 2, 4);
    }
}
