/*
 * Caches installed-package data from the platform PackageManager in static maps shared by the
 * single INSTANCE. getAllPackages scans once and builds an ApkKey per application from its name,
 * version code, last update time and signer hashes. That scan also fills applicationInfos and,
 * through getPackageInfo, packageInfos. getInstallerName fills installers lazily. Every method
 * that touches the caches is synchronized on INSTANCE. scheduleLoad warms the caches on a
 * background thread, and clear, which release calls, empties everything so the next call rescans.
 */
package com.beltetra.mobile.android.internal.data.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.NamedThread;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.HashesCache;
import com.d.a.a.a.task.Reporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PackageCache implements ApkSource, Reporter {

    /**
     * Null until the first getAllPackages call and again after clear. A non-null list is returned
     * without rescanning, even if it is empty.
     */
    private static List<ApkSource.ApkKey> cachedPackages;
    /**
     * Filled only as a side effect of loadInstalledPackages. There is no per-name lookup when a
     * name is missing.
     */
    private static final Map<String, ApplicationInfo> applicationInfos = (Map) (new LinkedHashMap());
    private static final Map<String, PackageInfo> packageInfos = (Map) (new LinkedHashMap());
    private static final Map<String, String> installers = (Map) (new LinkedHashMap());
    public static final PackageCache INSTANCE = new PackageCache();

    private PackageCache() {
    }

    public synchronized ApplicationInfo getApplicationInfo(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        // Forces the scan that fills applicationInfos. Once the list is cached, a package
        // installed later is not found here and returns null until clear.
        this.getAllPackages();
        return applicationInfos.get(packageName);
    }

    public synchronized List<ApkSource.ApkKey> getAllPackages() {
        List<ApkSource.ApkKey> packages = cachedPackages;
        if (packages == null) {
            packages = loadInstalledPackages();
            cachedPackages = packages;
        }

        return packages;
    }

    public synchronized PackageInfo getPackageInfo(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        // Only non-null results are stored, so a null lookup is repeated on the next call.
        // Exceptions from queryPackageInfo, such as for a name that is not installed, reach the
        // caller and cache nothing.
        PackageInfo info = packageInfos.get(packageName);
        if (info == null) {
            info = queryPackageInfo(packageName);
            if (info != null) {
                packageInfos.put(packageName, info);
            } else {
                info = null;
            }
        }

        return info;
    }

    /**
     * getAllPackages relies on this for its scan. Calling it directly rescans and refreshes
     * applicationInfos, but it leaves cachedPackages unchanged.
     */
    public final synchronized List<ApkSource.ApkKey> loadInstalledPackages() {
        List<ApplicationInfo> installedApplications = ((AndroidServices) ServiceLocator.INSTANCE.getServices())
                .getPackageManager().getInstalledApplications(0);
        List<ApkSource.ApkKey> packages;
        if (installedApplications != null) {
            packages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installedApplications, 10));

            for (ApplicationInfo it : installedApplications) {
                String appKey = it.packageName;
                Intrinsics.checkExpressionValueIsNotNull(appKey, "it.packageName");
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                applicationInfos.put(appKey, it);
                PackageCache cache = INSTANCE;
                String lookupName = it.packageName;
                Intrinsics.checkExpressionValueIsNotNull(lookupName, "it.packageName");
                // Going through getPackageInfo caches the PackageInfo as well. The call re-enters
                // the lock this thread already holds, which Java monitors allow.
                PackageInfo pkgInfo = cache.getPackageInfo(lookupName);
                String packageName = it.packageName;
                Intrinsics.checkExpressionValueIsNotNull(packageName, "it.packageName");
                // -1 marks a missing PackageInfo for both the version code and the update time.
                int applicationVersion = pkgInfo != null ? pkgInfo.versionCode : -1;
                long packageUpdateTime = pkgInfo != null ? pkgInfo.lastUpdateTime : -1L;
                Signature[] signers;
                // Signers come from SigningInfo.getApkContentsSigners on API 28 and later, and
                // from the legacy signatures array before that. This matches the flag
                // queryPackageInfo requests. Any missing piece leaves signers null.
                if (AppLog.isApi28OrLater()) {
                    if (pkgInfo != null) {
                        SigningInfo signingInfo = pkgInfo.signingInfo;
                        if (signingInfo != null) {
                            signers = signingInfo.getApkContentsSigners();
                        } else {
                            signers = null;
                        }
                    } else {
                        signers = null;
                    }
                } else if (pkgInfo != null) {
                    signers = pkgInfo.signatures;
                } else {
                    signers = null;
                }

                List<String> signatureHashes;
                // Each signer is hashed through the shared HashesCache in signer order. No signers
                // gives an empty list, so ApkKey never receives null.
                if (signers != null) {
                    ArrayList<String> hashes = new ArrayList<>(signers.length);

                    for (int index = 0; index < signers.length; ++index) {
                        Signature signature = signers[index];
                        HashesCache hashesCache = AppDiffRegistry.INSTANCE.getHashesCache();
                        Intrinsics.checkExpressionValueIsNotNull(signature, "it");
                        String hash = hashesCache.getSignatureHash(signature);
                        hashes.add(hash);
                    }

                    signatureHashes = hashes;
                } else {
                    signatureHashes = CollectionsKt.emptyList();
                }

                ApkSource.ApkKey key = new ApkSource.ApkKey(packageName, applicationVersion, packageUpdateTime, signatureHashes);
                packages.add(key);
            }
        } else {
            // This empty list is cached by getAllPackages like any other result, until clear.
            packages = CollectionsKt.emptyList();
        }

        return packages;
    }

    public synchronized void clear() {
        applicationInfos.clear();
        packageInfos.clear();
        installers.clear();
        // Setting cachedPackages to null makes the next getAllPackages call rescan the device.
        cachedPackages = null;
    }

    public synchronized String getInstallerName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        String installer = installers.get(packageName);
        // A lookup that throws, such as the platform's rejection of an unknown package, propagates
        // and stores nothing.
        if (installer == null) {
            installer = queryInstallerName(packageName);
            installers.put(packageName, installer);
        }

        return installer;
    }

    @Override
    public void release() {
        this.clear();
    }

    public void scheduleLoad() {
        // Returns at once while a new APP_INFO_LOAD thread walks every package. Each cache call
        // takes the lock separately, so other callers can interleave between packages.
        new NamedThread(NamedThread.Type.APP_INFO_LOAD, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                for (ApkSource.ApkKey key : PackageCache.INSTANCE.getAllPackages()) {
                    PackageCache.INSTANCE.getPackageInfo(key.getPackageName());
                    PackageCache.INSTANCE.getInstallerName(key.getPackageName());
                }

                return Unit.INSTANCE;
            }
        }).start();
    }

    public final synchronized PackageInfo queryPackageInfo(String packageName) {
        // Wrapping the whole body sends every throwable, including the null-name check, through
        // sneakyThrow unchanged.
        try {
            Intrinsics.checkParameterIsNotNull(packageName, "packageName");
            // Signing certificates on API 28+, legacy signatures before; permissions always.
            int flags = (AppLog.isApi28OrLater() ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES)
                    | PackageManager.GET_PERMISSIONS;
            return ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getPackageManager()
                    .getPackageInfo(packageName, flags);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized String queryInstallerName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        // The platform result and the text "unknown" both go to AppLog.orDefault, and its result
        // is what gets cached.
        return AppLog.orDefault(((AndroidServices) ServiceLocator.INSTANCE.getServices()).getPackageManager()
                .getInstallerPackageName(packageName), "unknown");
    }

    // Rethrows checked exceptions such as NameNotFoundException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable propagates
        // as is. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
