/*
 * Serves APK hashes and signing-certificate hashes for the scan code's HashesCache. getApkHash
 * goes through getHashEntry, which returns the entry stored under the APK path while the package's
 * lastUpdateTime is unchanged. Otherwise it builds a new entry through HashEntry.create, which
 * hashes the file again and replaces the stored one. Signature hashes are computed on every call
 * and never stored. The map only empties on clearCache or invalidate.
 */
package com.beltetra.mobile.android.internal.data.cache

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import com.d.a.a.a.task.FileHasher
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.ServiceLocator
import com.sdk.mobile.android.internal.data.scan.HashesCache
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Computes APK hashes (MD5 of the file) and signature hashes (SHA-256), keeping each APK hash in
 * memory until its package is updated.
 */
internal object DefaultHashesCache : HashesCache {

    /**
     * getApkHash and getDefaultHash return this when the package can't be found or has no
     * sourceDir, so callers can compare a hash against getDefaultHash.
     */
    private const val DEFAULT_HASH = "unknown"

    /**
     * Keyed by sourceDir; a ConcurrentHashMap, so concurrent callers can read and replace entries
     * without a lock.
     */
    private val entries = ConcurrentHashMap<String, HashEntry>()

    /** One APK's hash; toString is the "sourceDir|lastUpdateTime|hash" record that is persisted. */
    data class HashEntry(val sourceDir: String, val lastUpdateTime: Long, val hash: String) {

        override fun toString() = "$sourceDir|$lastUpdateTime|$hash"

        companion object {
            /** Null when the package is gone or has no APK path. */
            @JvmStatic
            fun create(info: ApplicationInfo, packageManager: PackageManager): HashEntry? {
                val sourceDir = info.sourceDir ?: return null
                val lastUpdateTime = try {
                    packageManager.getPackageInfo(info.packageName, 0).lastUpdateTime
                } catch (e: PackageManager.NameNotFoundException) {
                    return null
                }
                return HashEntry(sourceDir, lastUpdateTime, FileHasher.instance.getMd5Hash(sourceDir))
            }
        }
    }

    /** The known entry while the package's update time is unchanged, else a new one. */
    fun getHashEntry(info: ApplicationInfo): HashEntry? {
        val packageManager = ServiceLocator.get<AndroidServices>().packageManager
        val known = info.sourceDir?.let { entries[it] }
        val lastUpdateTime = try {
            packageManager.getPackageInfo(info.packageName, 0).lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        // A changed update time means the APK was replaced: a stored time of 1000 against a
        // current 2000 falls through and hashes the file again.
        if (known != null && known.lastUpdateTime == lastUpdateTime) return known
        return HashEntry.create(info, packageManager)?.also { entries[it.sourceDir] = it }
    }

    fun clearCache() = entries.clear()

    override fun getApkHash(applicationInfo: ApplicationInfo): String =
        getHashEntry(applicationInfo)?.hash ?: DEFAULT_HASH

    /**
     * Each digest byte becomes two lowercase hex digits, so the result is always 64 characters;
     * "%02x" prints a negative byte such as -1 as "ff".
     */
    override fun getSignatureHash(signature: Signature): String =
        MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }

    override fun getDefaultHash(): String = DEFAULT_HASH

    /** Hashes are computed on first use; there is nothing to load ahead. */
    override fun startHashesLoad() = Unit

    override fun invalidate() = clearCache()
}
