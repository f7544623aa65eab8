/*
 * Validates TLS server chains by first requiring a certificate whose public key hashes to the pin
 * and then running the platform's standard trust checks. The default X509TrustManager is built
 * once, at construction, from the system trust store. When AppLog reports extension support, an
 * X509TrustManagerExtensions wrapper is also created so that server checks can take the configured
 * host into account. Client checks and accepted issuers go straight to the default manager.
 */
package com.sdk.mobile.android.internal.network.http.client

import android.net.Uri
import android.net.http.X509TrustManagerExtensions
import com.sdk.core.internal.app.system.common.AppContext.AppLog
import com.sdk.mobile.android.internal.core.common.ClientConfiguration
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Accepts a server only when its chain holds the pinned public key: [pin] is the lowercase hex
 * SHA-256 of the key's encoded form, taken from the SDK's key file.
 */
internal class PinningTrustManager(
    private val pin: String
) : X509TrustManager {
    private var trustManagerExtensions: X509TrustManagerExtensions? = null
    private val trustManager = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply {
            // A null KeyStore makes the factory use the platform's default trusted CA
            // certificates.
            init(null as KeyStore?)
        }
        .run {
            // An empty trust manager array makes construction throw NoSuchAlgorithmException.
            trustManagers.takeIf {
                it.isNotEmpty()
            }?.run {
                first()
            } ?: throw NoSuchAlgorithmException("No trust manager found.")
        }.apply {
            // Set as a side effect of initialization and left null when extensions are
            // unsupported.
            if (AppLog.hasTrustManagerExtensions()) {
                trustManagerExtensions = X509TrustManagerExtensions(this@apply as X509TrustManager)
            }
        } as X509TrustManager

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        trustManager.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        var certHashMatched = false
        if (chain != null) {
            // The search stops at the first certificate whose key hash equals the pin. Only that
            // certificate's validity dates are checked, and checkValidity throws
            // CertificateException if it is expired or not yet valid.
            certHashMatched = chain.find {
                val pk = it.publicKey.encoded
                val hex = MessageDigest.getInstance("SHA-256")
                    .digest(pk)
                    .joinToString("") {
                        "%02x".format(it)
                    }
                // the public key's SHA-256 hex is compared with the pinned value
                val matched = hex == pin
                if (matched) {
                    it.checkValidity()
                }
                matched
            } != null
        }
        // A null chain, or one with no matching key, is rejected here, before any standard trust
        // check runs.
        if (!certHashMatched) {
            throw CertificateException("Unrecognized certificate chain.")
        }
        // Both the pin and standard chain validation must pass. The extensions variant also checks
        // against the host parsed from ClientConfiguration.url().
        if (AppLog.hasTrustManagerExtensions()) {
            trustManagerExtensions?.checkServerTrusted(
                chain, authType, Uri.parse(ClientConfiguration.url()).host
            )
        } else {
            trustManager.checkServerTrusted(chain, authType)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return trustManager.acceptedIssuers
    }
}
