/*
 * Stores activation data and a PIN through the two holders, each set up with its own key. It then
 * reads the values back from the holders' SecureStorage under the PreferenceKeys names. Only part
 * of what storeActivation takes is read back: the serial, the time shift and the dv bytes.
 */
package com.priteRia.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.error.SecureStorage;
import com.priteRia.application.ApplicationClass;
import com.priteRia.security2.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the holders store goes into their SecureStorage under the keys that the readers use. */
@RunWith(RobolectricTestRunner.class)
public class TokenStoresTest {

    @Test
    public void holdersStoreThroughSecureStorage() {
        Context context = RuntimeEnvironment.getApplication();
        // The two holders get different keys, built from the same device id and two different
        // ApplicationClass secrets.
        String tokenKey = "device-id" + ApplicationClass.secretKeyTwo;
        String pinKey = "device-id" + ApplicationClass.secretKeyThree;
        byte[] sv = {1, 2, 3};
        byte[] dv = {4, 5, 6};

        // init has to run before getInstance for each holder.
        TokenDataHolder.init(context, tokenKey);
        TokenDataHolder.getInstance().storeActivation("SER123", "false", sv, dv, "2", "-7", new byte[]{9});
        SecureSessionHolder.init(context, pinKey);
        SecureSessionHolder.getInstance().storeKey("2580");

        SecureStorage tokens = TokenDataHolder.getInstance().getSdk();
        assertEquals("SER123", tokens.getString(PreferenceKeys.TOKEN_SERIAL_KEY));
        assertEquals("-7", tokens.getString(PreferenceKeys.timeShiftKey));
        assertArrayEquals(dv, tokens.getBytes(PreferenceKeys.dvKey));
        SecureStorage pins = SecureSessionHolder.getInstance().getSdk();
        assertEquals("2580", pins.getString(PreferenceKeys.pinKey));
    }
}
