package com.d.a.a.a.b.e.accessibility

import com.sdk.mobile.android.internal.data.cache.ApkSource
import com.sdk.mobile.android.internal.data.cache.AppDiffRegistry
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

internal fun InstalledAppsWithHashesInfoExtractor.mapToOutputData(
    apks: List<ApkSource.ApkKey>
): List<AppDiff> = runBlocking {
    // The cache is fetched once and shared by every coroutine started below.
    val cache = AppDiffRegistry.cache()
    // One async per APK inside runBlocking, so the calling thread blocks until all finish. Results
    // keep input order, and null results are dropped.
    apks.map {
        async {
            resolveAppInfo(it, cache)
        }
    }.awaitAll().filterNotNull()
}
