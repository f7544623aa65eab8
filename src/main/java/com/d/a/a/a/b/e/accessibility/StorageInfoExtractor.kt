/*
 * Builds a list of storage volumes, each with free and total bytes, a mount path, a state and a
 * coarse type label. compute first parses the output of the mount command into a map from the last
 * path segment to the full mount path. It then lists volumes in one of three ways depending on API
 * level and converts each one through partialConv, which uses that map for both the mount point
 * and the type. Any failure in compute is reported through addError and returns an empty list,
 * while a failure in a single state or type field is reported and replaced by "unknown".
 */
package com.d.a.a.a.b.e.accessibility

import android.os.Build
import android.os.Environment
import android.os.storage.StorageVolume
import android.util.Log
import com.d.a.a.a.b.message.ErrorCode
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.AppContext.AppLog.isApi24OrLater
import com.sdk.core.internal.app.system.common.AppContext.AppLog.isEnabled
import com.sdk.core.internal.app.system.common.AppContext.AppLog.tagOf
import com.sdk.core.internal.app.system.common.AppContext.AppLog.orDefault
import com.sdk.core.internal.app.system.common.ServiceLocator
import com.d.a.a.a.task.Reporter
import java.io.File

class StorageInfoExtractor : AccessibilityDataProvider<StorageInfoExtractor.StorageInfoData>(), Reporter {

    data class StorageInfoDataItem(

        val freeSpace: Long,

        val mountPoint: String,

        val size: Long,

        val state: String,

        val storageType: String
    )

    data class StorageInfoData(

        val storages: List<StorageInfoDataItem>
    )

    override fun compute() = try {

        val map = readMountPoints()
        val list = mutableListOf<StorageInfoDataItem>()
        /**
         * The first matching branch wins: API 30 and above uses StorageVolume.directory, below 24
         * lists /storage, and 24 to 29 calls getPath by reflection.
         */
        when {

            Build.VERSION.SDK_INT >= 30 -> list.addAll(
                (ServiceLocator.getServices() as AndroidServices).storageManager.storageVolumes
                    .mapNotNull { volume ->
                        volume.directory?.let { partialConv(it, map, volume) }
                    })

            // listFiles returns null when /storage cannot be listed; the resulting exception
            // reaches the outer catch and the whole result becomes empty.
            !isApi24OrLater() -> list.addAll(File("/storage")
                .listFiles()
                .map {
                    partialConv(it, map, null)
                })

            else -> {

                // getPath is looked up by name at runtime, so if it is missing the lookup throws
                // and the outer catch empties the whole result.
                val fileGetPath = Class.forName("android.os.storage.StorageVolume")
                    .getMethod("getPath")

                list.addAll((ServiceLocator.getServices() as AndroidServices).storageManager.storageVolumes.map {
                    partialConv(File(fileGetPath.invoke(it) as String), map, it)
                })
            }
        }

        StorageInfoData(list)

    } catch (t: Throwable) {

        // The catch takes any Throwable, including errors, and reports it as UNEXPECTED before
        // returning an empty list.
        this.addError(t, ErrorCode.UNEXPECTED)
        if (isEnabled()) {
            val tag = tagOf(this)
            "StorageInfoExtractor failed to get data".chunked(4000).forEach { Log.e(tag, it, t) }
        }
        StorageInfoData(emptyList())
    }

    /**
     * The mount point is looked up by file name, so /storage/sdcard1 uses the map entry for
     * "sdcard1" when one exists, and its absolute path otherwise.
     */
    private fun partialConv(
        file: File,
        mountPoints: Map<String, String>,
        volume: StorageVolume?
    ) = StorageInfoDataItem(
        file.freeSpace,
        orDefault(mountPoints[file.name], orDefault(file.absolutePath, "unknown")),
        file.totalSpace,
        try {
            // From API 24 a non-null volume's own state wins. Otherwise the code uses
            // getExternalStorageState(File) on 21 and above, getStorageState(File) on 19 and 20,
            // and "unknown" below that.
            if (Build.VERSION.SDK_INT >= 24) {
                volume?.state ?: orDefault(Environment.getExternalStorageState(file), "unknown")
            } else if (Build.VERSION.SDK_INT >= 21) {
                orDefault(Environment.getExternalStorageState(file), "unknown")
            } else if (Build.VERSION.SDK_INT >= 19) {
                orDefault(Environment.getStorageState(file), "unknown")
            } else {
                "unknown"
            }
        } catch (t: Throwable) {
            addError(t, ErrorCode.STORAGE_STATE_ERROR)
            "unknown"
        },
        try {
            // From API 24 the volume's flags decide the type; older versions rely only on the file
            // name and the mount map.
            if (Build.VERSION.SDK_INT >= 24) resolveVolumeType(
                file,
                mountPoints,
                volume
            ) else resolveStorageType(file, mountPoints)
        } catch (t: Throwable) {
            addError(t, ErrorCode.STORAGE_TYPE_ERROR)
            "unknown"
        }
    )

    /**
     * Checks run in order, so a name containing both "usb" and "emulated" is labeled usb. "sdcard"
     * is given only when the name matched a writable vold mount.
     */
    private fun resolveStorageType(file: File, mountPoints: Map<String, String>) = when {
        file.name.lowercase().contains("usb") ->
            "usb"
        file.name.lowercase().contains("emulated") ->
            "internal"
        mountPoints.containsKey(file.name) ->
            "sdcard"
        else ->
            "unknown"
    }

    /**
     * With a volume present, emulated takes priority. A removable volume is labeled only when its
     * name or a mount-map entry matches, so removable storage that matches neither is "unknown".
     */
    private fun resolveVolumeType(
        file: File,
        mountPoints: Map<String, String>,
        volume: StorageVolume?
    ): String {
        return if (volume === null) resolveStorageType(file, mountPoints)
        else {

            if (volume.isEmulated) {

                "internal"

            } else if (volume.isRemovable && file.name.lowercase().contains("usb")) {

                "usb"

            } else if (volume.isRemovable && mountPoints.containsKey(file.name)) {

                "sdcard"

            } else {

                "unknown"
            }
        }
    }

    // Maps the last path segment of each writable vold mount to its full mount path
    private fun readMountPoints(): MutableMap<String, String> {

        val list = mutableMapOf<String, String>()
        // read stays empty if the process cannot start or be read, which makes the returned map
        // empty.
        var read = ""

        try {
            // Merging stderr into stdout leaves a single stream to drain; any exception is printed
            // and parsing goes on with whatever was read.
            val process = ProcessBuilder().command("mount")
                .redirectErrorStream(true)
                .start()

            process.inputStream.use {

                val buffer = ByteArray(1024)
                var count = it.read(buffer)
                while (count != -1) {
                    read += String(buffer, 0, count, Charsets.UTF_8)
                    count = it.read(buffer)
                }
            }
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        read.split(Regex("\n")).forEach {

            // For example, "/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw,..." matches
            // because it has vold, vfat and rw and no asec. Lines with "asec" in any case are
            // excluded.
            if (!it.lowercase().contains("asec") && Regex("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")
                    .matches(it)
            ) {

                // In the example line, the device token contains "vold" and is skipped, while
                // "/mnt/media_rw/sdcard1" is stored under the key "sdcard1".
                it.split(Regex(" ")).forEach { s ->

                    if (s.startsWith("/") && !s.lowercase().contains("vold")) {

                        // When two mounts share a last segment, the later one overwrites the
                        // earlier entry.
                        list[s.split("/").last()] = s
                    }
                }
            }
        }

        return list
    }
}
