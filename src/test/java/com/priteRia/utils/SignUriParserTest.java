/*
 * Checks that SignUriParser turns links and QR text into AuthRequest subtypes with their origin.
 * Link results go through handOver, a Bundle round trip over a Parcel, so every asserted field
 * must also survive parceling. A ro link gives a LoginRequest and a sg link gives a SignRequest. A
 * link carrying only sign_id gives null. QR text carries Base64 JSON in its state parameter, which
 * becomes the login's client info.
 */
package com.priteRia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.priteRia.model.AuthRequest;
import com.priteRia.model.LoginRequest;
import com.priteRia.model.SignRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links and QR texts become the requests that Home hands on, with their origin set. */
@RunWith(RobolectricTestRunner.class)
public class SignUriParserTest {

    @Test
    public void linksBecomeRequestsThatSurviveTheHandOver() {
        Uri link = Uri.parse("etoken://george/ro?sign_id=42&redirect_uri=https%3A%2F%2Fbank%2Fback&state=s1");
        // Here sign_id 42 becomes the login request id, and the GEORGE source sets both the origin
        // and the login type.
        LoginRequest login = (LoginRequest) handOver(SignUriParser.parseUri(link, SignUriParser.Source.GEORGE));
        assertEquals("42", login.getLoginRequestId());
        assertEquals(LoginRequest.QrOrigin.GEORGE, login.getOrigin());
        assertEquals(AuthRequest.LoginType.GEORGE_LOGIN, login.getLoginType());

        SignRequest sign = (SignRequest) handOver(SignUriParser.parseUri(
                Uri.parse("etoken://tpp/sg?sign_id=7&redirect_uri=https%3A%2F%2Fbank%2Fback&state=s2"), SignUriParser.Source.GEORGE));
        assertEquals("7", sign.getLoginUniqueRequestCode());
        assertEquals(SignRequest.ReturnOrigin.GEORGE, sign.getOrigin());
        assertEquals("s2", sign.getState());

        assertNull(SignUriParser.parseUri(Uri.parse("etoken://george/ro?sign_id=42"), SignUriParser.Source.GEORGE));
    }

    @Test
    public void qrLoginCarriesItsClientInfo() {
        // NO_WRAP keeps the Base64 text on one line, and Uri.encode escapes its plus, slash and
        // equals signs so they come through the query unchanged.
        String state = Base64.encodeToString("{\"csrf\":\"c-1\"}".getBytes(), Base64.NO_WRAP);
        LoginRequest login = (LoginRequest) new SignUriParser().parseSignUri(
                "etoken://george/ro?sign_id=9&state=" + Uri.encode(state), SignUriParser.Source.QR);
        assertEquals(LoginRequest.QrOrigin.QR, login.getOrigin());
        assertEquals("c-1", login.getClientInfo().getCsrf());
    }

    /**
     * Writes the request into a Bundle and reads it back from the same Parcel, as a handover
     * between activities would. A field that the Parcelable does not write comes back at its
     * default and fails the asserts.
     */
    private static AuthRequest handOver(AuthRequest request) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", request);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The read must start from position 0, because writing leaves the position at the end of
        // the data.
        parcel.setDataPosition(0);
        // AuthRequest's class loader lets the Bundle find the concrete LoginRequest or SignRequest
        // class when it reads the Parcelable.
        Bundle read = parcel.readBundle(AuthRequest.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("data");
    }
}
