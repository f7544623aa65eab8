/*
 * Builds app info for each APK key concurrently, blocking the calling thread until every async
 * createAppInfo call finishes, then returns the non-null results in input order.
 */
package com.d.a.a.a.b.e.accessibility

import com.sdk.core.internal.app.system.common.AppScopes
import com.sdk.mobile.android.internal.data.scan.ApkSource
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

internal fun InstalledAppsDiff.mapToOutputData(
    apks: List<ApkSource.ApkKey>
): List<InstalledAppsDiff.AppInfoItem> = runBlocking(AppScopes.context) {
    // Read once and shared by every async task.
    val cache = AppDiffRegistry.INSTANCE.apkSource
    apks.map {
        async {
            createAppInfo(it, cache)
        }
    }.awaitAll().filterNotNull()
}
