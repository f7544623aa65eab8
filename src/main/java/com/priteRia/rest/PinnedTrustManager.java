/*
 * Checks a server's certificate chain in two stages: the platform's default trust manager must
 * accept it, then at least one certificate's public key must hash to a pinned value. The hash is
 * SHA-256 over the encoded public key, Base64 without line breaks, prefixed "sha256/", the same
 * form the pinned list uses. Any failure surfaces as a CertificateException, which ends the TLS
 * handshake.
 */
package com.priteRia.rest;

import android.util.Base64;

import com.priteRia.CertificatePins;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts a server chain only when the platform's trust store validates it and
 * at least one certificate's public key hash is in the pinned list.
 */
public class PinnedTrustManager implements X509TrustManager {

    /**
     * One shared instance; it holds no per-connection state.
     */
    public static final X509TrustManager pinnedTrustManager = new PinnedTrustManager();

    /**
     * Only the hash half of each pin pair is kept, so host names play no part here and any pinned
     * key is accepted for any host.
     */
    List<String> pinnedHashes = Arrays.asList(
            CertificatePins.apiTestPinB.second,
            CertificatePins.apiTestPinA.second,
            CertificatePins.apiUatPinA.second,
            CertificatePins.apiUatPinB.second,
            CertificatePins.apiUatPinC.second,
            CertificatePins.wsApiPin.second,
            CertificatePins.apiPinA.second,
            CertificatePins.apiPinB.second
    );

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Runs first and throws if the chain does not lead to a system trust anchor, so pinning
        // only narrows what the platform already accepts.
        defaultTrustManager().checkServerTrusted(chain, authType);
        boolean certFound = false;
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            throw new CertificateException("no such algorithm");
        }

        if (messageDigest != null) {
            // digest() resets the MessageDigest, so each certificate is hashed on its own; a match
            // on any one certificate in the chain, leaf or issuer, is enough.
            for (X509Certificate cert : chain) {
                byte[] publicKey = cert.getPublicKey().getEncoded();
                messageDigest.update(publicKey, 0, publicKey.length);
                String pin = "sha256/" + Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);

                if (pinnedHashes.contains(pin)) {
                    certFound = true;
                }
            }
        }

        // Reached when no certificate matched, including for an empty chain.
        if (!certFound) {
            throw new CertificateException("certificate not in whitelist");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Builds a fresh default factory on each call; init with a null KeyStore loads the system
     * trust store, and the first X509 manager found is used.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException ex) {
            throw new CertificateException(ex);
        }
        throw new CertificateException("no default trust manager");
    }

}
