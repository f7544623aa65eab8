package com.sdk.mobile.android.internal.data.scan;

import com.beltetra.mobile.android.internal.data.cache.HashStore;
import com.beltetra.mobile.android.internal.data.cache.InfoStore;
import com.beltetra.mobile.android.internal.data.cache.LegacyHashesCache;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.beltetra.mobile.android.internal.data.cache.SignatureChecker;
import com.sdk.mobile.android.internal.data.collector.accessibility.AppHashes;
import com.sdk.mobile.android.internal.data.collector.accessibility.InstalledApps;

public final class AppDiffRegistry {
	/**
	 * Single shared instance; each getter returns a singleton, never a new object.
	 */
	public static final AppDiffRegistry INSTANCE = new AppDiffRegistry();

	private AppDiffRegistry() {
	}

	public final DiffStore<AppHashes.AppInfoItem> getApkScanner() {
		return HashStore.INSTANCE;
	}

	public final DiffStore<InstalledApps.InstalledAppInfo> getListScanner() {
		return InfoStore.INSTANCE;
	}

	public final ApkSource getAppScanner() {
		return PackageCache.INSTANCE;
	}

	public final HashesCache getSignatureChecker() {
		return SignatureChecker.INSTANCE;
	}

	public final HashesCache getErrorMapper() {
		return LegacyHashesCache.instance;
	}

	/**
	 * The same singletons the getters return are affected: the package cache is cleared, both diff
	 * stores load, then both hash caches are cleared.
	 */
	public final void runAll() {
		PackageCache.INSTANCE.clear();
		InfoStore.INSTANCE.load();
		HashStore.INSTANCE.load();
		SignatureChecker.INSTANCE.clearCache();
		LegacyHashesCache.instance.clearHashCache();
	}
}
