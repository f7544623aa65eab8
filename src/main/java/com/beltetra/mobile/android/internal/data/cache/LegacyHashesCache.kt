/*
 * Computes, persists and serves per-APK hashes keyed by source directory. A load task restores
 * stored records, reusing those whose lastUpdateTime still matches the installed package and
 * recomputing the rest. An invalidation task drops the stored record and hashes every package in
 * parallel. Each task runs on its own NamedThread through ErrorHandler.execute, and one
 * AtomicBoolean per task marks it idle; getApkHash polls until both are idle before it reads the
 * in-memory map.
 */
package com.beltetra.mobile.android.internal.data.cache

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Log
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.AppContext.AppLog
import com.sdk.core.internal.app.system.common.AppScopes
import com.sdk.core.internal.app.system.common.NamedThread
import com.sdk.core.internal.app.system.common.ServiceLocator
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry
import com.sdk.mobile.android.internal.data.scan.HashesCache
import com.d.a.a.a.task.ErrorHandler
import com.d.a.a.a.task.Reporter
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicBoolean

internal object LegacyHashesCache : HashesCache, Reporter {

    private val hashCache = mutableMapOf<String, DefaultHashesCache.HashEntry>()
    private val storage = HashStorage()
    /**
     * True while no invalidation task runs; invalidate sets it to false and the finally block in
     * InvalidationAction sets it back.
     */
    private val invalidationIdle = AtomicBoolean(true)
    /**
     * Same protocol for the load task: startHashesLoad clears it and LoadAction resets it in its
     * finally block.
     */
    private val computationIdle = AtomicBoolean(true)

    private fun computeHashes(): List<DefaultHashesCache.HashEntry> {
        val apkSource = AppDiffRegistry.INSTANCE.apkSource
        val hashesCache : DefaultHashesCache = AppDiffRegistry.INSTANCE.hashesCache as DefaultHashesCache

        // Both casts throw ClassCastException if the registry holds other implementations.
        val apps = (apkSource as PackageCache).allPackages

        // One async per package, all awaited before returning; packages with no ApplicationInfo or
        // no hash entry are dropped by filterNotNull.
        return runBlocking(context = AppScopes.context) {
            apps.map {
                async {
                    apkSource.getApplicationInfo(it.packageName)?.let { info ->
                        hashesCache.getHashEntry(info)
                    }
                }
            }.awaitAll().filterNotNull()
        }
    }

    private fun persistComputedHashes() {
        // clean previous record
        storage.remove(TAG_HASHES)
        // compute in parallel
        val hashes = computeHashes()
        // save the result
        saveHashes(hashes.joinToString(separator = SEPARATOR_RECORDS))
    }

    private const val TAG_HASHES = "APK_HASHES"
    private const val SEPARATOR_RECORDS = "\n"
    private const val SEPARATOR_PATH = "|"

    private object LoadAction : ErrorHandler.Action {

        override fun getName(): String = "APKs hashes load"
        override fun getReporter(): Reporter = LegacyHashesCache

        override fun getAction(): () -> Unit = {
                try {
                    LegacyHashesCache.restoreHashes()
                } finally {
                    LegacyHashesCache.computationIdle.set(true)
                }
            }

    }

    private object InvalidationAction : ErrorHandler.Action {
        override fun getName(): String = "Hash compute on invalidation"

        override fun getReporter(): Reporter = LegacyHashesCache

        override fun getAction(): () -> Unit = {
                try {
                    LegacyHashesCache.persistComputedHashes()
                } finally {
                    LegacyHashesCache.invalidationIdle.set(true)
                }
            }

    }

    private fun restoreHashes() {

        val packageManager = ServiceLocator.get<AndroidServices>().packageManager

        val installedPackages = packageManager.getInstalledApplications(0)

        val hashes = storage.load(TAG_HASHES)

        // An absent or blank record means every hash is computed afresh; those entries are saved
        // but not put into hashCache, which getApkHash then fills on demand.
        val loadedHashes = if (hashes.isNullOrBlank()) {
            computeHashes()
        } else {
            resolveHashes(
                packageManager = packageManager,
                apps = installedPackages,
                storedHashes = filterStoredHashes(hashes, installedPackages)
            )
        }

        saveHashes(loadedHashes.joinToString(separator = SEPARATOR_RECORDS))
    }

    override fun getDefaultHash(): String = AppDiffRegistry.INSTANCE.hashesCache.getDefaultHash()

    override fun getSignatureHash(signature: Signature): String = AppDiffRegistry.INSTANCE.hashesCache.getSignatureHash(signature)

    fun clearHashCache() {
        hashCache.clear()
    }

    fun isEnabled(): Boolean = AppLog.isEnabled()

    private fun filterStoredHashes(
        hashes: String,
        apps: List<ApplicationInfo>
    ): List<DefaultHashesCache.HashEntry> {

        // Lines that fail to parse are dropped, and so are entries whose sourceDir matches no
        // installed app.
        return hashes
            .split(SEPARATOR_RECORDS)
            .mapNotNull { parseHashEntry(it) }
            .filter { pair ->
                apps.any { it.sourceDir == pair.sourceDir }
            }
    }

    private fun resolveHashes(
        packageManager: PackageManager,
        apps: List<ApplicationInfo>,
        storedHashes: List<DefaultHashesCache.HashEntry>
    ): List<DefaultHashesCache.HashEntry> {
        val hashesCache = AppDiffRegistry.INSTANCE.hashesCache as DefaultHashesCache
        val loadedHashes = mutableListOf<DefaultHashesCache.HashEntry>()

        // Only installed apps produce entries, so stored records for removed apps disappear at the
        // next save.
        apps.forEach { app ->

            val entry = storedHashes.firstOrNull {
                it.sourceDir == app.sourceDir
            }?.let {
                val lastUpdateTime = packageManager.getPackageInfo(app.packageName, 0).lastUpdateTime
                if (it.lastUpdateTime != lastUpdateTime) {
                    hashesCache.getHashEntry(app)
                } else {
                    it
                }
            } ?: DefaultHashesCache.HashEntry.create(app, packageManager)

            entry?.let {
                hashCache[it.sourceDir] = it
                loadedHashes.add(it)
            }

        }

        return loadedHashes
    }

    override fun getApkHash(info: ApplicationInfo): String {

        // wait until no load or invalidation task is running
        while (!(computationIdle.get() && invalidationIdle.get())){
            // Polls once per second, so the calling thread stays blocked for as long as either
            // task runs.
            Thread.sleep(1000)
        }
        var value = hashCache[info.sourceDir]?.hash ?: (AppDiffRegistry.INSTANCE.hashesCache as DefaultHashesCache).getHashEntry(info)?.let {
            hashCache[info.sourceDir] = it
            it.hash
        }

        // Returns "unknown" when neither the map nor getHashEntry gives an entry.
        return value?:"unknown"
    }

    override fun startHashesLoad() {
        // invalidationIdle is checked first, so while invalidation runs the && short-circuits and
        // computationIdle is left untouched.
        if (invalidationIdle.get() && computationIdle.getAndSet(false)) {
            NamedThread(NamedThread.Type.APKS_HASHES_LOAD) {
                ErrorHandler.execute(LoadAction)
            }.start()
        } else if (AppLog.isEnabled()) {
            val tag = AppLog.tagOf(this)
            "Cannot load apks' hashes as computation task is currently in progress."
                .chunked(4000)
                .forEach { Log.w(tag, it) }
        }
    }

    override fun invalidate() {
        if (invalidationIdle.getAndSet(false)) {
            NamedThread(NamedThread.Type.HASHES_INVALIDATION) {
                ErrorHandler.execute(InvalidationAction)
            }.start()
        } else if (isEnabled()) {
            val tag = AppLog.tagOf(this)
            "Cannot invalidate cache as computation task is currently in progress."
                .chunked(4000)
                .forEach { Log.w(tag, it) }
        }
    }

    private fun saveHashes(hashes: String) {
        storage.save(TAG_HASHES, hashes)
    }

    private fun parseHashEntry(it: String): DefaultHashesCache.HashEntry? {
        val data = it.split(SEPARATOR_PATH)
        // A record needs exactly three fields, sourceDir, lastUpdateTime and hash; for example,
        // "a|5|h" parses. Any other field count, or a time that is not a number, yields null.
        return if (data.count() == 3) {
            try {
                DefaultHashesCache.HashEntry(
                    sourceDir = data[0],
                    lastUpdateTime = data[1].toLong(),
                    hash = data[2]
                )
            } catch (e: NumberFormatException) {
                if (isEnabled()) {
                    val tag = AppLog.tagOf(this)
                    "Cannot parse data from: $it"
                        .chunked(4000)
                        .forEach { chunk -> Log.e(tag, chunk, e) }
                }
                null
            }
        } else {
            null
        }
    }

}
