/*
 * Builds a full list of AppInfoItem, one for each cached package that has ApplicationInfo, and
 * wraps it as the full-list field of AppsDiffData. It reads no diff store and no cached items, so
 * every run hashes each APK and loads each label again.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.HashesCache;
import com.d.a.a.a.task.Reporter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class InstalledAppsSnapshot extends AccessibilityDataProvider implements Reporter {
   private final List<InstalledAppsDiff.AppInfoItem> collectAppInfos() {
      ApkSource apkSource = AppDiffRegistry.INSTANCE.getApkSource();
      // The PackageManager and HashesCache are looked up once here and reused for every package in
      // the loop.
      PackageManager packageManager = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getPackageManager();
      HashesCache hashesCache = AppDiffRegistry.INSTANCE.getHashesCache();
      PackageCache packageCache = (PackageCache) apkSource;
      Iterable packages = packageCache.getAllPackages();
      ArrayList<InstalledAppsDiff.AppInfoItem> appInfos = new ArrayList<>();
      for (ApkKey key : (Iterable<ApkKey>) packages) {
         ApplicationInfo appInfo = packageCache.getApplicationInfo(key.getPackageName());
         InstalledAppsDiff.AppInfoItem item;
         // A package with no ApplicationInfo gives a null item and is left out of the list.
         if (appInfo != null) {
            List fileHashesWithNames = CollectionsKt.listOf((Object) CollectionsKt.listOf(new String[]{hashesCache.getApkHash(appInfo), appInfo.sourceDir}));
            String label = appInfo.loadLabel(packageManager).toString();
            String packageName = appInfo.packageName;
            item = new InstalledAppsDiff.AppInfoItem(fileHashesWithNames, label, packageName);
         } else {
            item = null;
         }

         if (item != null) {
            appInfos.add(item);
         }
      }

      return appInfos;
   }

   @Override
   public Object compute() {
      // Only the first field is set. The version, checksum, added and removed fields stay null
      // because no diff is computed.
      return new InstalledAppsDiff.AppsDiffData(this.collectAppInfos(), null, null, null, null);
   }
}
