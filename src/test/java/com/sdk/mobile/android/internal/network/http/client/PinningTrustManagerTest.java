/*
 * Checks PinningTrustManager against a real CA certificate taken from the platform's default trust
 * store. The pin is the lowercase hex SHA-256 of that certificate's public key, and a chain
 * holding only that certificate must pass. The same chain checked with a different pin must throw
 * CertificateException.
 */
package com.sdk.mobile.android.internal.network.http.client;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The SDK's https check: a server passes only with the pinned key (from the key file) in its chain. */
@RunWith(RobolectricTestRunner.class)
public class PinningTrustManagerTest {

    @Test
    public void aChainPassesOnlyWithThePinnedKey() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust anchors.
        factory.init((KeyStore) null);
        X509Certificate trusted = null;
        for (X509Certificate issuer : ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()) {
            // The first issuer that is currently valid is taken; expired or not-yet-valid ones
            // throw subclasses of CertificateException and are skipped. If none is valid, trusted
            // stays null and the digest below throws NullPointerException.
            try {
                issuer.checkValidity();
                trusted = issuer;
                break;
            } catch (CertificateException expired) {
                // the next one
            }
        }
        StringBuilder pin = new StringBuilder();
        // getEncoded gives the key's X.509 SubjectPublicKeyInfo bytes. Their 32-byte SHA-256
        // becomes 64 lowercase hex characters through %02x.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(trusted.getPublicKey().getEncoded())) {
            pin.append(String.format("%02x", b));
        }
        // The chain holds only the root certificate, so the pinned key has to be found in that
        // single entry.
        X509Certificate[] chain = {trusted};

        new PinningTrustManager(pin.toString()).checkServerTrusted(chain, "RSA");
        assertThrows(CertificateException.class,
                () -> new PinningTrustManager("00".repeat(32)).checkServerTrusted(chain, "RSA"));
    }
}
