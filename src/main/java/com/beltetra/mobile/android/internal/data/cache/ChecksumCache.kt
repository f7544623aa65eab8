/*
 * Keeps per-time snapshots of key-to-value maps in memory and through subclass storage hooks, each
 * tagged with a checksum from AppLog.encode of its serialized text. storeData records a snapshot
 * and returns that checksum; getDataForChecksum and computeDiff use it later to find the same
 * snapshot, and fall back to storage when memory does not match.
 */
package com.beltetra.mobile.android.internal.data.cache

import com.sdk.core.internal.app.system.common.AppContext.AppLog
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey
import com.sdk.mobile.android.internal.data.scan.DiffStore
import com.sdk.mobile.android.internal.data.scan.DiffStore.DiffResult

internal abstract class ChecksumCache<T> : DiffStore<T> {

    private val dataByTime: MutableMap<Int, Map<ApkKey, T>> = mutableMapOf()
    private val checksumByTime: MutableMap<Int, String> = mutableMapOf()

    @Synchronized
    fun storeData(time: Int, data: Map<ApkKey, T>): String {
        dataByTime[time] = data
        val dataStr = serialize(data)
        writeChecksum(time, dataStr)
        // drop the entry stored five steps earlier
        removeEntry(time - 5)
        val checksum = AppLog.encode(dataStr.toByteArray())
        checksumByTime[time] = checksum
        return checksum
    }

    @Synchronized
    fun getDataForChecksum(time: Int, checksum: String): Map<ApkKey, T>? {
        return if (checksumByTime[time] == checksum) {
            dataByTime[time] ?: loadFromStorage(time, checksum)
        } else {
            loadFromStorage(time, checksum)
        }
    }

    @Synchronized
    fun clearCache() {
        dataByTime.clear()
        checksumByTime.clear()
    }

    @Synchronized
    override fun computeDiff(time: Int, checksum: String, newData: Set<ApkKey>): DiffResult {

        // With no matching snapshot the old set is empty, so every new key counts as added.
        // Example: old {a, b} and new {b, c} give added [c] and removed [a].
        val oldKeys: Set<ApkKey> = getDataForChecksum(time, checksum)?.keys ?: setOf()

        val added = newData.filterNot {
            oldKeys.contains(it)
        }
        val removed = oldKeys.filterNot {
            newData.contains(it)
        }

        return DiffResult(added, removed)
    }

    @Synchronized
    fun loadFromStorage(time: Int, checksum: String): Map<ApkKey, T>? {
        val dataStr = readChecksum(time)
        val dataChecksum = dataStr?.let { AppLog.encode(it.toByteArray()) }
        // Stored text is accepted only if encoding it again gives the requested checksum;
        // otherwise the result is null.
        return if (dataStr != null && checksum == dataChecksum) {
            deserialize(dataStr)
        } else {
            null
        }
    }

    abstract fun serialize(data: Map<ApkKey, T>): String

    abstract fun deserialize(data: String): Map<ApkKey, T>?

    abstract fun readChecksum(time: Int): String?

    abstract fun writeChecksum(time: Int, checksum: String)

    abstract fun removeEntry(time: Int)

}
