/*
 * Turns a scanned QR payload or a deep link into an AuthRequest. parseSignUri first tries the text
 * as XML and falls back to reading it as a URI, returning null when neither gives a request. The
 * XML path yields a PaymentRequest from two element texts. The URI path accepts three hosts and
 * builds a LoginRequest for /ro or a SignRequest for /sg, with Source deciding which query
 * parameters are required and where they go.
 */
package com.priteRia.utils;

import android.net.Uri;

import com.priteRia.model.AuthRequest;
import com.priteRia.model.LoginRequest;
import com.priteRia.model.PaymentRequest;
import com.priteRia.model.SignRequest;
import com.priteRia.ui.activities.SignatureActivity;
import com.priteRia.ui.activities.WelcomeActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SignUriParser {


    public enum Source {
        QR,
        GEORGE;
    }

    public AuthRequest parseSignUri(String qr, Source source) {
        AuthRequest request;

        try {
            // Only an exception from the XML attempt leads to the URI attempt. XML that parses but
            // lacks the two values returns null here directly.
            request = parseXml(qr);
            return request;
        } catch (Exception ignored) {
        }

        try {
            request = parseUri(Uri.parse(qr), source);
            return request;
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * A URI without a host makes getHost().equals throw NullPointerException; parseSignUri's catch
     * turns that into null, but a direct caller gets the exception.
     */
    public static AuthRequest parseUri(Uri data, Source source) {
        AuthRequest request;
        if (data.getHost().equals("george")
                || data.getHost().equals(WelcomeActivity.docheavenHost)
                || data.getHost().equals(WelcomeActivity.tppHost)) {
            final String path = data.getEncodedPath();
            final Set<String> parameters = data.getQueryParameterNames();
            // /ro needs sign_id, and beyond that a GEORGE source needs redirect_uri while a QR
            // source needs state, or the result is null. For example, /ro?sign_id=7&state=abc from
            // QR gives a LoginRequest with id 7 and payload abc.
            if (path.equals("/ro")) {
                if (parameters.contains("sign_id")) {
                    if (source.equals(Source.GEORGE) && !parameters.contains("redirect_uri")) {
                        return null;
                    }
                    if (source.equals(Source.QR) && !parameters.contains("state")) {
                        return null;
                    }
                    String signId = data.getQueryParameter("sign_id");

                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setLoginRequestId(signId);
                    request = loginRequest;
                    // For GEORGE, state is copied as it is and may be null, since only
                    // redirect_uri was required. For QR, state becomes the encoded payload.
                    if (source.equals(Source.GEORGE)) {
                        loginRequest.setRedirectUri(data.getQueryParameter("redirect_uri"));
                        loginRequest.setState(data.getQueryParameter("state"));
                        loginRequest.setOrigin(LoginRequest.QrOrigin.GEORGE);
                    } else {
                        loginRequest.setEncodedPayload(data.getQueryParameter("state"));
                        loginRequest.setOrigin(LoginRequest.QrOrigin.QR);
                    }
                    return request;
                }
            } else if (path.equals("/sg")) {
                // For GEORGE these two checks together require state, and redirect_uri may be
                // absent, which stores null as the return URI. QR sources pass both checks, and
                // sign_id is not required on /sg, so the request code may be null.
                if (source.equals(Source.GEORGE) && !parameters.contains("redirect_uri") && !parameters.contains("state")) {
                    return null;
                }

                if (source.equals(Source.GEORGE) && !parameters.contains("state")) {
                    return null;
                }

                String signRequestCode = data.getQueryParameter("sign_id");

                SignRequest signRequest = new SignRequest();
                request = signRequest;
                signRequest.setLoginUniqueRequestCode(signRequestCode);
                if (source.equals(Source.GEORGE)) {
                    signRequest.setOrigin(SignRequest.ReturnOrigin.GEORGE);
                    signRequest.setReturnUri(data.getQueryParameter("redirect_uri"));
                    signRequest.setState(data.getQueryParameter("state"));
                } else {
                    signRequest.setOrigin(SignRequest.ReturnOrigin.QR);
                }
                return request;
            }
            // Paths other than /ro and /sg, and /ro without sign_id, all end here with null.
            return null;
        } else {
            return null;
        }
    }

    /**
     * Walks the pull-parser events and remembers the latest text node. At each closing tag named
     * DTF1_KEY or DTF2_KEY, compared case-insensitively, that text becomes the request id or the
     * message respectively.
     */
    private PaymentRequest parseXml(String xml) throws IOException, XmlPullParserException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        String message = null, requestId = null;

        int eventType = parser.getEventType();
        String text = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equalsIgnoreCase(SignatureActivity.DTF1_KEY)) {
                        // text keeps the last text node seen anywhere in the document, including
                        // whitespace between tags, so an empty element takes whatever text came
                        // before it.
                        if (text != null) {
                            requestId = text;
                        }
                    } else if (tagName.equalsIgnoreCase(SignatureActivity.DTF2_KEY)) {
                        if (text != null) {
                            message = text;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        // Both values are needed. A document missing either one gives null, which parseSignUri
        // returns without trying the URI path.
        if (requestId != null && message != null) {
            return new PaymentRequest(requestId, message, PaymentRequest.PaymentOrigin.QR);
        }

        return null;
    }
}
