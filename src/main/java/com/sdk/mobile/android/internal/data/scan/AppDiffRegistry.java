package com.sdk.mobile.android.internal.data.scan;

import com.beltetra.mobile.android.internal.data.cache.DefaultHashesCache;
import com.beltetra.mobile.android.internal.data.cache.HashStore;
import com.beltetra.mobile.android.internal.data.cache.InfoStore;
import com.beltetra.mobile.android.internal.data.cache.LegacyHashesCache;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.d.a.a.a.b.e.accessibility.InstalledAppsDiff;
import com.d.a.a.a.b.e.accessibility.InstalledAppsInfo;

public final class AppDiffRegistry {
	/**
	 * Single shared instance; each getter returns a singleton, never a new object.
	 */
	public static final AppDiffRegistry INSTANCE = new AppDiffRegistry();

	private AppDiffRegistry() {
	}

	public final DiffStore<InstalledAppsDiff.AppInfoItem> getDiffStore() {
		return HashStore.INSTANCE;
	}

	public final DiffStore<InstalledAppsInfo.AppEntry> getListScanner() {
		return InfoStore.INSTANCE;
	}

	public final ApkSource getApkSource() {
		return PackageCache.INSTANCE;
	}

	public final HashesCache getHashesCache() {
		return DefaultHashesCache.INSTANCE;
	}

	public final HashesCache getErrorMapper() {
		return LegacyHashesCache.INSTANCE;
	}

	/**
	 * The same singletons the getters return are affected: the package cache is cleared, both diff
	 * stores drop what they hold in memory, then both hash caches are cleared.
	 */
	public final void runAll() {
		PackageCache.INSTANCE.clear();
		InfoStore.INSTANCE.clearCache();
		HashStore.INSTANCE.clearCache();
		DefaultHashesCache.INSTANCE.clearCache();
		LegacyHashesCache.INSTANCE.clearHashCache();
	}
}
