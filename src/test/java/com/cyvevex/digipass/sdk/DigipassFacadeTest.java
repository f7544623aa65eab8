/*
 * Runs the token operations of DigipassFacade against an ActivationServer. Before each test the
 * server's activation message, code and nonce are turned into a key and a state blob, and every
 * later call takes both. Calls that change the state return a new blob through getData, and that
 * blob must be passed to the next call for retry counts and PIN changes to carry over. Time-based
 * results are pinned to a chosen 32-second step through midStep, so they do not depend on when the
 * test runs.
 */
package com.cyvevex.digipass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvevex.digipass.sdk.error.BytesError;
import com.cyvevex.digipass.sdk.error.DataError;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.error.PairError;
import com.cyvevex.digipass.sdk.error.ResponseState;
import com.cyvevex.digipass.sdk.error.TextError;
import com.cyvevex.server.ActivationServer;

import org.junit.Before;
import org.junit.Test;

public class DigipassFacadeTest {

    private static final String NONCE = "8C1F0A77";
    private static final String PIN = "4821";
    private static final String FP = "5E0F0C4B9A1D7F3E2C6B8A9D0E1F2A3B4C5D6E7F8091A2B3C4D5E6F708192A3B";

    /**
     * JUnit creates a new instance for each test method, so every test gets its own server,
     * message and activation.
     */
    private final ActivationServer server = new ActivationServer("token-7".getBytes());
    private final String message = server.activationMessage(NONCE);
    private byte[] sv;
    private byte[] dv;

    /**
     * Stores the activation key in sv and the returned state in dv; a nonzero code here fails the
     * test before its own steps run.
     */
    @Before
    public void activate() {
        BytesError keys = DigipassFacade.createResponseFromStrings(message, null, server.activationCode, NONCE, PIN, FP, null);
        assertEquals(0, keys.getCode());
        sv = keys.getKey();
        dv = keys.getData();
    }

    /** A time shift that puts the clock in the middle of a 32-second step. */
    private static long midStep(long step) {
        // For step 1000 this returns 32016 minus the current second, so the current time plus the
        // shift lands 16 seconds into that step, as far as possible from either boundary.
        return step * 32 + 16 - System.currentTimeMillis() / 1000;
    }

    @Test
    public void activationNeedsTheRightCodeAndNonce() {
        assertEquals(56, sv.length);
        // A wrong activation code and a nonce that differs only in its last digit both give -4023,
        // while one character appended to the message gives -4018.
        assertEquals(-4023, DigipassFacade.createResponseFromStrings(message, null, "12345678", NONCE, PIN, FP, null).getCode());
        assertEquals(-4023, DigipassFacade.createResponseFromStrings(message, null, server.activationCode, "8C1F0A78", PIN, FP, null).getCode());
        assertEquals(-4018, DigipassFacade.createResponseFromStrings(message + "0", null, server.activationCode, NONCE, PIN, FP, null).getCode());
    }

    @Test
    public void tokenInfoGivesSerialAndPinRules() {
        ResponseState before = DigipassFacade.fromString(message);
        ResponseState after = DigipassFacade.verify(sv, dv);
        for (ResponseState info : new ResponseState[] {before, after}) {
            assertEquals(0, info.getCode());
            assertEquals(4, info.getCount());
            assertEquals(8, info.getSize());
            assertEquals(2, info.getKind());
        }
        // Read from the message alone, the label is only the first three characters of the serial;
        // read from the activated state it is the full serial.
        assertEquals(server.serial.substring(0, 3), before.getLabel());
        assertEquals(server.serial, after.getLabel());
        // A three-byte state is rejected with -4004.
        assertEquals(-4004, DigipassFacade.verify(sv, new byte[3]).getCode());
    }

    @Test
    public void derivationCodeIsMade() {
        TextError code = DigipassFacade.createChallengeFromString(sv, dv, PIN, midStep(1000), 1, FP, null);
        assertEquals(0, code.getCode());
        assertTrue(code.getText(), code.getText().matches("[0-9]{14}"));
        // Passing the returned state back with a zero shift and an empty fingerprint is expected
        // to fail with -4064.
        assertEquals(-4064, DigipassFacade.createChallengeFromString(sv, code.getData(), PIN, 0, 1, "", null).getCode());
    }

    @Test
    public void otpFollowsTheTimeStep() {
        PairError first = DigipassFacade.createOtpFromString(sv, dv, PIN, midStep(1000), 1, FP);
        assertEquals(0, first.getCode());
        assertTrue(first.getFirst().matches("[0-9]{8}"));
        // Uses the state returned by the first call; within the same step it must still yield the
        // same OTP.
        PairError again = DigipassFacade.createOtpFromString(sv, first.getData(), PIN, midStep(1000), 1, FP);
        assertEquals(first.getFirst(), again.getFirst());
        // Step 1001 is the next step and must give a different code.
        assertNotEquals(first.getFirst(), DigipassFacade.createOtpFromString(sv, dv, PIN, midStep(1001), 1, FP).getFirst());
        // With 3 in place of 1 as the argument after the shift, the call fails with -4032.
        assertEquals(-4032, DigipassFacade.createOtpFromString(sv, dv, PIN, 0, 3, FP).getCode());
    }

    @Test
    public void signatureCoversTheDataFields() {
        String[] fields = {"CZ6508000000192000145399", "1500.00"};
        // Two calls with the same fields must give the same signature, and a one-cent change in
        // the second field must change it.
        PairError signature = DigipassFacade.createOtpWithChallengesFromString(sv, dv, fields, PIN, 0, 2, FP);
        assertEquals(0, signature.getCode());
        assertEquals(signature.getFirst(), DigipassFacade.createOtpWithChallengesFromString(sv, dv, fields, PIN, 0, 2, FP).getFirst());
        String[] other = {"CZ6508000000192000145399", "1500.01"};
        assertNotEquals(signature.getFirst(), DigipassFacade.createOtpWithChallengesFromString(sv, dv, other, PIN, 0, 2, FP).getFirst());
        // A field that contains a space gives -4044; the 24-character first field with one more
        // digit, 25 characters, gives -4039.
        assertEquals(-4044, DigipassFacade.createOtpWithChallengesFromString(sv, dv, new String[] {"1500 00"}, PIN, 0, 2, FP).getCode());
        assertEquals(-4039, DigipassFacade.createOtpWithChallengesFromString(sv, dv, new String[] {fields[0] + "0"}, PIN, 0, 2, FP).getCode());
    }

    @Test
    public void pinCheckCountsTriesAndLocks() {
        assertEquals(0, DigipassFacade.createActivationFromString(sv, dv, PIN, FP).getCode());
        assertEquals(-4026, DigipassFacade.createActivationFromString(sv, dv, "482", FP).getCode());
        assertEquals(-4027, DigipassFacade.createActivationFromString(sv, dv, "482148214", FP).getCode());
        // The state is passed from each miss to the next so the retry count carries over; reusing
        // dv would start every try from the same count.
        byte[] state = dv;
        for (int left = 2; left >= 0; left--) {
            KeyError miss = DigipassFacade.createActivationFromString(sv, state, "9999", FP);
            assertEquals(-4029, miss.getCode());
            // Across the three misses the offset reads 2, then 1, then 0.
            assertEquals(left, miss.getOffset());
            state = miss.getData();
        }
        // With no tries left, the correct PIN is still accepted with code 0.
        assertEquals(0, DigipassFacade.createActivationFromString(sv, state, PIN, FP).getCode());
        // One more wrong PIN from that state gives -4030, and the state it returns then refuses
        // even the correct PIN with -4031.
        KeyError locked = DigipassFacade.createActivationFromString(sv, state, "9999", FP);
        assertEquals(-4030, locked.getCode());
        assertEquals(-4031, DigipassFacade.createActivationFromString(sv, locked.getData(), PIN, FP).getCode());
    }

    @Test
    public void pinChangeKeepsTheTokenKey() {
        DataError change = DigipassFacade.createSignatureFromStrings(sv, dv, PIN, "7394", FP);
        assertEquals(0, change.getCode());
        byte[] changed = change.getData();
        // The new state accepts only the new PIN; the old one now counts as an ordinary miss.
        assertEquals(0, DigipassFacade.createActivationFromString(sv, changed, "7394", FP).getCode());
        assertEquals(-4029, DigipassFacade.createActivationFromString(sv, changed, PIN, FP).getCode());
        // Old state with old PIN against new state with new PIN, in the same step: equal OTPs show
        // that the key behind them did not change.
        assertEquals(DigipassFacade.createOtpFromString(sv, dv, PIN, midStep(1000), 1, FP).getFirst(),
                DigipassFacade.createOtpFromString(sv, changed, "7394", midStep(1000), 1, FP).getFirst());
        // A wrong current PIN refuses the change with the same code as a PIN miss.
        assertEquals(-4029, DigipassFacade.createSignatureFromStrings(sv, dv, "9999", "7394", FP).getCode());
    }

    @Test
    public void weakPinsAndTimeShift() {
        assertTrue(DigipassFacade.isValidInput("1234"));
        assertTrue(DigipassFacade.isValidInput("7777"));
        assertTrue(DigipassFacade.isValidInput("12"));
        assertFalse(DigipassFacade.isValidInput("4821"));
        // The time given is 100 seconds ahead; a second can pass between reading the clock here
        // and inside the call, so 99 is accepted as well as 100.
        long shift = DigipassFacade.encodeLong(System.currentTimeMillis() / 1000 + 100);
        assertTrue(shift >= 99 && shift <= 100);
    }
}
