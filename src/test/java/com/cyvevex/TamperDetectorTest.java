/*
 * Checks that TamperDetector.verify and parse2 turn each malformed or unsigned input into the same
 * error code, one code per input, and that verify with a null context gives a code of its own.
 */
package com.cyvevex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TamperDetectorTest {

    /**
     * Repeats one character until the string reaches the length, so hex(3, 'A') gives AAA; the
     * character is not checked to be a hex digit.
     */
    private static String hex(int length, char c) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(c);
        }
        return sb.toString();
    }

    @Test
    public void formatAndSignatureChecksGiveTheirCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // A 320-character uppercase string of 256 A characters then 64 zeros; lowercasing it gives
        // the third input, and cutting the A part to 254 gives the second.
        String unsigned = hex(256, 'A') + hex(64, '0');
        String[] inputs = {null, hex(254, 'A'), unsigned.toLowerCase(), unsigned};
        int[] codes = {-4602, -4603, -4604, -4605};
        for (int i = 0; i < inputs.length; i++) {
            assertEquals(codes[i], TamperDetector.verify(inputs[i], context).getCode());
            assertEquals(codes[i], TamperDetector.parse2(inputs[i]).getCode());
        }
        assertEquals(-4607, TamperDetector.verify(unsigned, null).getCode());
    }
}
