package com.priteRia.security.common

import android.content.Context
import javax.net.ssl.TrustManager

/**
 * Parameters passed on start.
 */
data class StartParameters(
    val context: Context,
    val url: String,
    val maxKbps: Int = DEFAULT_MAX_KBPS,
    val httpBasicAuthCredentials: HttpBasicAuthCredentials = HttpBasicAuthCredentials(),
    val keyFilename: String = DEFAULT_KEY_FILENAME,
    val loggingEnabled: Boolean = false,
    val trustManager: TrustManager,
    val callback: CookiesCallback
) {
    companion object {
        /**
         * Used whenever a factory below is called without maxKbps.
         */
        private const val DEFAULT_MAX_KBPS: Int = -1
        /**
         * Used whenever a factory below is called without keyFilename. It is a bare name with no
         * directory part.
         */
        private const val DEFAULT_KEY_FILENAME: String = "tmSdkKey.pem" // the filename of the file containing the key.

        /**
         * Creates an instance of [StartParameters] with the given [url], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Every overload passes named arguments, so the order of arguments here need not match
            // the constructor order.
            return StartParameters(url = url, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // The overloads can coexist only because each optional field has a distinct type (Int,
            // HttpBasicAuthCredentials, String, Boolean). Adding another optional field of one of
            // these types would give two overloads the same JVM signature.
            return StartParameters(url = url, maxKbps = maxKbps, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [httpBasicAuthCredentials], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, httpBasicAuthCredentials: HttpBasicAuthCredentials, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Credentials are passed on as given. Whether they are usable can be checked with
            // isNotEmpty, which is false for the default instance.
            return StartParameters(url = url, httpBasicAuthCredentials = httpBasicAuthCredentials, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [keyFilename], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, keyFilename: String, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // A String here is always taken as keyFilename. The url is the only other String and
            // comes earlier.
            return StartParameters(url = url, keyFilename = keyFilename, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Logging stays off in every overload that lacks loggingEnabled.
            return StartParameters(url = url, loggingEnabled = loggingEnabled, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [httpBasicAuthCredentials], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, httpBasicAuthCredentials: HttpBasicAuthCredentials, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Within each overload, the optional parameters keep the order maxKbps, credentials,
            // keyFilename, loggingEnabled.
            return StartParameters(
                url = url,
                maxKbps = maxKbps,
                httpBasicAuthCredentials = httpBasicAuthCredentials,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [keyFilename], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, keyFilename: String, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Fields not named here keep their defaults: empty credentials and logging off.
            return StartParameters(url = url, maxKbps = maxKbps, keyFilename = keyFilename, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Fields not named here keep their defaults: empty credentials and the default key
            // filename.
            return StartParameters(url = url, maxKbps = maxKbps, loggingEnabled = loggingEnabled, context = context, trustManager = trustManager, callback =  callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [httpBasicAuthCredentials], [keyFilename], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, httpBasicAuthCredentials: HttpBasicAuthCredentials, keyFilename: String, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Fields not named here keep their defaults: maxKbps of -1 and logging off.
            return StartParameters(url = url, httpBasicAuthCredentials = httpBasicAuthCredentials, keyFilename = keyFilename, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [httpBasicAuthCredentials], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, httpBasicAuthCredentials: HttpBasicAuthCredentials, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Fields not named here keep their defaults: maxKbps of -1 and the default key
            // filename.
            return StartParameters(
                url = url,
                httpBasicAuthCredentials = httpBasicAuthCredentials,
                loggingEnabled = loggingEnabled,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [keyFilename], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, keyFilename: String, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Fields not named here keep their defaults: maxKbps of -1 and empty credentials.
            return StartParameters(url = url, keyFilename = keyFilename, loggingEnabled = loggingEnabled, context = context, trustManager = trustManager, callback = callback)
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [httpBasicAuthCredentials], [keyFilename], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, httpBasicAuthCredentials: HttpBasicAuthCredentials, keyFilename: String, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Only loggingEnabled falls back to its default here.
            return StartParameters(
                url = url,
                maxKbps = maxKbps,
                httpBasicAuthCredentials = httpBasicAuthCredentials,
                keyFilename = keyFilename,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [httpBasicAuthCredentials], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, httpBasicAuthCredentials: HttpBasicAuthCredentials, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Only keyFilename falls back to its default here.
            return StartParameters(
                url = url,
                maxKbps = maxKbps,
                httpBasicAuthCredentials = httpBasicAuthCredentials,
                loggingEnabled = loggingEnabled,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [httpBasicAuthCredentials], [keyFilename], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, httpBasicAuthCredentials: HttpBasicAuthCredentials, keyFilename: String, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Only maxKbps falls back to its default here, which is -1.
            return StartParameters(
                url = url,
                httpBasicAuthCredentials = httpBasicAuthCredentials,
                keyFilename = keyFilename,
                loggingEnabled = loggingEnabled,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [keyFilename], [loggingEnabled], [trustManager] implementation and [callback].
         * All non-mandatory fields will be set to their default values.
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, keyFilename: String, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Only httpBasicAuthCredentials falls back to its default here, which is an empty
            // instance.
            return StartParameters(
                url = url,
                maxKbps = maxKbps,
                keyFilename = keyFilename, loggingEnabled = loggingEnabled,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }

        /**
         * Creates an instance of [StartParameters] with the given [url], [maxKbps], [httpBasicAuthCredentials], [keyFilename], [loggingEnabled], [trustManager] implementation and [callback].
         *
         * **This is the full constructor**
         */
        @JvmStatic
        fun from(context: Context, url: String, maxKbps: Int, httpBasicAuthCredentials: HttpBasicAuthCredentials, keyFilename: String, loggingEnabled: Boolean, trustManager: TrustManager, callback: CookiesCallback): StartParameters {
            // Every field is given, so no default applies. The result matches a direct constructor
            // call with the same values, including under data-class equality, which also compares
            // context, trustManager and callback.
            return StartParameters(
                url = url,
                maxKbps = maxKbps,
                httpBasicAuthCredentials = httpBasicAuthCredentials,
                keyFilename = keyFilename,
                loggingEnabled = loggingEnabled,
                context = context,
                trustManager = trustManager,
                callback = callback
            )
        }
    }
}
