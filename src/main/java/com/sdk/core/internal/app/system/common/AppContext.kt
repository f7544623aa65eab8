/*
 * Abstract base that gives the SDK one way to reach a Context. AppLog is a nested singleton
 * holding the process-wide log switch and helpers that need no instance. @JvmStatic exposes them
 * to Java as static methods.
 */
package com.sdk.core.internal.app.system.common

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import java.security.MessageDigest

/**
 * The platform context that ServiceLocator hands out; [AndroidServices] is the implementation.
 */
abstract class AppContext {

    abstract val context: Context

    /**
     * The SDK's logging switch and the small helpers that the collectors share.
     */
    object AppLog {

        /**
         * Volatile, so a switch set on one thread, at configure or by the server's LOGGING
         * message, is seen by log calls on other threads.
         */
        @Volatile
        private var enabled = false

        @JvmStatic
        fun isEnabled(): Boolean = enabled

        /**
         * Called both from configure and for the server's LOGGING message, so the last call wins.
         */
        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /** Log tag of an object: its class name, cut to the 23 characters Android allows. */
        @JvmStatic
        fun tagOf(any: Any): String = any.javaClass.simpleName.ifEmpty { any.javaClass.name }.take(23)

        /** Text of an error for an error response: its class and message. */
        @JvmStatic
        fun describe(throwable: Throwable?): String = throwable?.toString() ?: "null"

        /** The value, or the default when the value is null or blank. */
        @JvmStatic
        fun orDefault(value: String?, default: String): String = if (value.isNullOrBlank()) default else value

        @JvmStatic
        fun round(value: Float, decimals: Int): Float {
            // Example: 3.14159 with 2 decimals gives a factor of 100, Math.round(314.159) is 314,
            // and 314 / 100f is 3.14. Zero or negative decimals leave the factor at 1 and round to
            // a whole number.
            var factor = 1f
            repeat(decimals) { factor *= 10f }
            return Math.round(value * factor) / factor
        }

        /** Hex MD5 digest, the checksum of a stored snapshot. */
        @JvmStatic
        fun encode(bytes: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        /** The host app's own package info. */
        @JvmStatic
        fun getPackageInfo(appContext: AppContext, flags: Int): PackageInfo =
            appContext.context.packageManager.getPackageInfo(appContext.context.packageName, flags)

        /** A value for the log: its first and last two characters, the rest masked. */
        @JvmStatic
        fun anonymize(value: String): String =
            if (value.length <= 4) "*".repeat(value.length)
            else value.take(2) + "*".repeat(value.length - 4) + value.takeLast(2)

        /** X509TrustManagerExtensions exist from API 17. */
        @JvmStatic
        fun hasTrustManagerExtensions() = Build.VERSION.SDK_INT >= 17

        /**
         * Same test as hasTrustManagerExtensions, under a second name.
         */
        @JvmStatic
        fun isApi17OrLater() = Build.VERSION.SDK_INT >= 17

        @JvmStatic
        fun isApi18OrLater() = Build.VERSION.SDK_INT >= 18

        @JvmStatic
        fun isApi22OrLater() = Build.VERSION.SDK_INT >= 22

        @JvmStatic
        fun isApi24OrLater() = Build.VERSION.SDK_INT >= 24

        @JvmStatic
        fun isApi26OrLater() = Build.VERSION.SDK_INT >= 26

        @JvmStatic
        fun isApi28OrLater() = Build.VERSION.SDK_INT >= 28

        /**
         * From here the names use "AtLeast", but the test is the same >= comparison.
         */
        @JvmStatic
        fun isAtLeastApi29() = Build.VERSION.SDK_INT >= 29

        /**
         * 30 is the API level of Android 11, code name R.
         */
        @JvmStatic
        fun isAtLeastR() = Build.VERSION.SDK_INT >= 30
    }
}
