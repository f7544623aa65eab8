/*
 * Checks that Fingerprint.generate turns a seed, a context and the chosen device properties into a
 * stable 64-character value, and that invalid options raise FingerprintException with their codes.
 */
package com.cyvevex.digipass.sdk.utils.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private static final String SEED = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns on serial and IMEI use; options built without these calls are refused in
     * badOptionsGiveTheirCodes.
     */
    private FingerprintOptions options(String seed, Context context) {
        FingerprintOptions options = new FingerprintOptions(seed, context);
        options.setUseSerial(true);
        options.setUseImei(true);
        return options;
    }

    @Test
    public void sameDeviceAndSeedGiveTheSameValue() throws Exception {
        String first = Fingerprint.generate(options(SEED, context));
        assertEquals(64, first.length());
        assertEquals(first, Fingerprint.generate(options(SEED, context)));
        // Replacing every 0 in the seed changes the value on the same device.
        assertNotEquals(first, Fingerprint.generate(options(SEED.replace('0', '1'), context)));
    }

    @Test
    public void badOptionsGiveTheirCodes() {
        assertCode(-4406, null);
        // A 63-character seed, options without serial or IMEI use, and a null context each give
        // their own code.
        assertCode(-4404, options(SEED.substring(1), context));
        assertCode(-4405, new FingerprintOptions(SEED, context));
        assertCode(-4401, options(SEED, null));
    }

    private static void assertCode(int code, FingerprintOptions options) {
        try {
            Fingerprint.generate(options);
            fail("no FingerprintException");
        } catch (FingerprintException e) {
            assertEquals(code, e.getCode());
        }
    }
}
