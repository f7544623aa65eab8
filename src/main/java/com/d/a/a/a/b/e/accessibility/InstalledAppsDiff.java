/*
 * Works out which installed packages were added or removed since the last stored snapshot, and
 * reports them with a diff version and checksum. compute reads the last version and checksum from
 * ServerConfigHolder, asks the checksum cache for the key diff and the stored items, and then
 * stores a new key-to-item map. It builds the added items through a coroutine that calls
 * createAppInfo back through the static bridge. For removed items it prefers the cached copy.
 * mapAppInfos reuses cached items so that unchanged apps are not hashed again.
 * InstalledAppsSnapshot also uses AppInfoItem and AppsDiffData for a full, non-diff list.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServerConfigHolder;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.beltetra.mobile.android.internal.data.cache.ChecksumCache;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.DiffStore;
import com.d.a.a.a.task.Reporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The result always leaves the full-list field null and fills only the diff fields.
 */
public final class InstalledAppsDiff extends AccessibilityDataProvider<InstalledAppsDiff.AppsDiffData> implements Reporter {
   // Gives the coroutine access to the private factory below
   public static final AppInfoItem access$createAppInfo(InstalledAppsDiff instance, ApkKey apkKey, ApkSource registry) {
      return instance.createAppInfo(apkKey, registry);
   }

   @Override
   protected AppsDiffData compute() {
      // The key diff and the cached items are both looked up with the previous version and
      // checksum, and both reads happen before storeData is called.
      DiffStore<AppInfoItem> diffStore = AppDiffRegistry.INSTANCE.getDiffStore();
      int diffVersion = ServerConfigHolder.INSTANCE.getLastDiffVersionHashes();
      String diffChecksum = ServerConfigHolder.INSTANCE.getLastDiffChecksumHashes();
      List<ApkKey> installedPackages = ((PackageCache) AppDiffRegistry.INSTANCE.getApkSource()).getAllPackages();
      Set allPackagesSet = CollectionsKt.toSet((Iterable) installedPackages);
      ChecksumCache<AppInfoItem> checksumCache = (ChecksumCache) diffStore;
      DiffStore.DiffResult diff = checksumCache.computeDiff(diffVersion, diffChecksum, allPackagesSet);
      // This is null when no stored data matches that version and checksum. The null then controls
      // the log message, the version reset and where removed items come from.
      Map<ApkKey, AppInfoItem> oldInstalledApps = checksumCache.getDataForChecksum(diffVersion, diffChecksum);
      boolean debugEnabled = AppContext.AppLog.isEnabled();
      String logText = "null";
      // Each debug message is split with chunked(4000) so that a single Log.d call never gets more
      // than 4000 characters.
      if (debugEnabled) {
         String tag = AppContext.AppLog.tagOf(this);
         String message;
         if (oldInstalledApps != null) {
            message = "Successfully loaded diff data from cache with version " + diffVersion + " and checksum " + diffChecksum + ".";
         } else {
            message = "Diff version " + diffVersion + " with checksum " + diffChecksum + " not found.";
         }
         String text;
         if (message == null || (text = message.toString()) == null) {
            text = "null";
         }
         // Log in chunks of at most 4000 characters
         Iterator<String> iterator = StringsKt.chunked((CharSequence) text, 4000).iterator();
         while (iterator.hasNext()) {
            Log.d(tag, iterator.next());
         }
      }
      // Example: if the cache has version 4 for the checksum, this run sends version 5. If the
      // cache has nothing, the version restarts at 0.
      if (oldInstalledApps != null) {
         diffVersion++;
      } else {
         diffVersion = 0;
      }
      // The new map is stored under the new version, and the checksum returned by storeData is
      // what the result reports. Without an old map, every item is built fresh.
      String newDiffChecksum = checksumCache.storeData(diffVersion,
              this.mapAppInfos(installedPackages, oldInstalledApps != null ? oldInstalledApps : MapsKt.emptyMap()));
      if (AppContext.AppLog.isEnabled()) {
         String tag = AppContext.AppLog.tagOf(this);
         String message = "Sending new diff with version " + diffVersion + " with checksum " + newDiffChecksum + ".";
         if (message != null) {
            String text = message.toString();
            if (text != null) {
               logText = text;
            }
         }
         Iterator<String> iterator = StringsKt.chunked((CharSequence) logText, 4000).iterator();
         while (iterator.hasNext()) {
            Log.d(tag, iterator.next());
         }
      }
      Integer installedAppsWithHashesDiffVersion = diffVersion;
      // These added keys come from the diff taken before storeData, so they are measured against
      // the previous snapshot.
      List<ApkKey> addedKeys = diff.getAddedApps();
      // mapToOutputData blocks this thread until the added items are built.
      List installedAppsWithHashesAdded = MapOutputDataCoroutineKt.mapToOutputData(this, addedKeys);
      Iterable removedKeys = diff.getRemovedApps();
      ArrayList<AppInfoItem> installedAppsWithHashesRemoved = new ArrayList<>();
      // For each removed key the item comes from the old map if it is there. Otherwise it is
      // rebuilt, and a package with no ApplicationInfo left yields null and is skipped.
      for (ApkKey key : (Iterable<ApkKey>) removedKeys) {
         AppInfoItem item;
         if (oldInstalledApps == null || (item = oldInstalledApps.get(key)) == null) {
            item = this.createAppInfo(key, AppDiffRegistry.INSTANCE.getApkSource());
         }
         if (item != null) {
            installedAppsWithHashesRemoved.add(item);
         }
      }
      return new AppsDiffData(null, installedAppsWithHashesDiffVersion, newDiffChecksum, installedAppsWithHashesAdded,
              installedAppsWithHashesRemoved);
   }

   /**
    * Builds an item holding the HashesCache APK hash with sourceDir, the label loaded through the
    * PackageManager, and the package name. It returns null when the cache has no ApplicationInfo
    * for the key's package name.
    */
   final AppInfoItem createAppInfo(ApkKey apkKey, ApkSource registry) {
      String keyPackageName = apkKey.getPackageName();
      ApplicationInfo appInfo = ((PackageCache) registry).getApplicationInfo(keyPackageName);
      AppInfoItem item;
      if (appInfo != null) {
         List fileHashesWithNames = CollectionsKt.listOf((Object) CollectionsKt.listOf(
                 new String[]{AppDiffRegistry.INSTANCE.getHashesCache().getApkHash(appInfo), appInfo.sourceDir}));
         // loadLabel needs a PackageManager, which comes from the ServiceLocator services cast to
         // AndroidServices.
         String label = appInfo.loadLabel(((AndroidServices) ServiceLocator.INSTANCE.getServices()).getPackageManager()).toString();
         String packageName = appInfo.packageName;
         item = new AppInfoItem(fileHashesWithNames, label, packageName);
      } else {
         item = null;
      }
      return item;
   }

   /**
    * Maps each current key to an item, using the old map's item when there is one and calling
    * createAppInfo only for keys not seen before. Keys with no ApplicationInfo are left out of the
    * map.
    */
   private final Map<ApkKey, AppInfoItem> mapAppInfos(List<ApkKey> keys, Map<ApkKey, AppInfoItem> oldMapInstalledApps) {
      Collection pairs = new ArrayList<>();
      for (ApkKey key : keys) {
         AppInfoItem item = oldMapInstalledApps.get(key);
         if (item == null) {
            item = this.createAppInfo(key, AppDiffRegistry.INSTANCE.getApkSource());
         }
         Pair pair;
         if (item != null) {
            pair = new Pair<>(key, item);
         } else {
            pair = null;
         }
         if (pair != null) {
            pairs.add(pair);
         }
      }
      // If keys contains the same key twice, toMap keeps the later pair.
      return MapsKt.toMap(pairs);
   }

   /**
    * A value type holding the file [hash, path] pairs, label and package name of one app. equals
    * and hashCode compare all three fields, so items from the cache and freshly built items are
    * equal when their contents match.
    */
   public static final class AppInfoItem {
      private final List<List<String>> installedAppWithHashesFileHashesWithNames;
      private final String installedAppWithHashesLabel;
      private final String installedAppWithHashesPackageName;

      public AppInfoItem(List<? extends List<String>> installedAppWithHashesFileHashesWithNames,
              String installedAppWithHashesLabel, String installedAppWithHashesPackageName) {
         this.installedAppWithHashesFileHashesWithNames = (List<List<String>>) (List) installedAppWithHashesFileHashesWithNames;
         this.installedAppWithHashesLabel = installedAppWithHashesLabel;
         this.installedAppWithHashesPackageName = installedAppWithHashesPackageName;
      }

      @Override
      public int hashCode() {
         List<List<String>> fileHashesWithNames = this.installedAppWithHashesFileHashesWithNames;
         // The hash is computed as (h(files)*31 + h(label))*31 + h(packageName), and a null field
         // counts as 0. Example: with hashes 1, 2 and 3 this gives (1*31+2)*31+3 = 1026.
         int result = (fileHashesWithNames != null ? fileHashesWithNames.hashCode() : 0) * 31;
         String label = this.installedAppWithHashesLabel;
         result = (result + (label != null ? label.hashCode() : 0)) * 31;
         String packageName = this.installedAppWithHashesPackageName;
         return result + (packageName != null ? packageName.hashCode() : 0);
      }

      @Override
      public boolean equals(Object other) {
         // areEqual treats two nulls as equal, so items with the same null fields still compare
         // equal.
         if (this != other) {
            if (other instanceof AppInfoItem) {
               AppInfoItem item = (AppInfoItem) other;
               if (Intrinsics.areEqual(this.installedAppWithHashesFileHashesWithNames, item.installedAppWithHashesFileHashesWithNames)
                       && Intrinsics.areEqual((Object) this.installedAppWithHashesLabel, (Object) item.installedAppWithHashesLabel)
                       && Intrinsics.areEqual((Object) this.installedAppWithHashesPackageName, (Object) item.installedAppWithHashesPackageName)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public String toString() {
         return "InstalledAppsWithHashesInfoDataItem(installedAppWithHashesFileHashesWithNames=" + this.installedAppWithHashesFileHashesWithNames + ", installedAppWithHashesLabel=" + this.installedAppWithHashesLabel + ", installedAppWithHashesPackageName=" + this.installedAppWithHashesPackageName + ")";
      }
   }

   /**
    * Holds either a full list, used by the snapshot, or a diff made of version, checksum, added
    * and removed lists. Fields that are not used are null.
    */
   public static final class AppsDiffData {
      private final List<AppInfoItem> installedAppsWithHashes;
      private final Integer installedAppsWithHashesDiffVersion;
      private final String installedAppsWithHashesDiffChecksum;
      private final List<AppInfoItem> installedAppsWithHashesAdded;
      private final List<AppInfoItem> installedAppsWithHashesRemoved;

      public AppsDiffData(List<AppInfoItem> installedAppsWithHashes, Integer installedAppsWithHashesDiffVersion,
              String installedAppsWithHashesDiffChecksum, List<AppInfoItem> installedAppsWithHashesAdded,
              List<AppInfoItem> installedAppsWithHashesRemoved) {
         this.installedAppsWithHashes = installedAppsWithHashes;
         this.installedAppsWithHashesDiffVersion = installedAppsWithHashesDiffVersion;
         this.installedAppsWithHashesDiffChecksum = installedAppsWithHashesDiffChecksum;
         this.installedAppsWithHashesAdded = installedAppsWithHashesAdded;
         this.installedAppsWithHashesRemoved = installedAppsWithHashesRemoved;
      }

      @Override
      public int hashCode() {
         // This uses the same 31-multiplier chaining over all five fields as AppInfoItem, and null
         // fields count as 0.
         List<AppInfoItem> installedApps = this.installedAppsWithHashes;
         int result = (installedApps != null ? installedApps.hashCode() : 0) * 31;
         Integer diffVersion = this.installedAppsWithHashesDiffVersion;
         result = (result + (diffVersion != null ? diffVersion.hashCode() : 0)) * 31;
         String diffChecksum = this.installedAppsWithHashesDiffChecksum;
         result = (result + (diffChecksum != null ? diffChecksum.hashCode() : 0)) * 31;
         List<AppInfoItem> added = this.installedAppsWithHashesAdded;
         result = (result + (added != null ? added.hashCode() : 0)) * 31;
         List<AppInfoItem> removed = this.installedAppsWithHashesRemoved;
         return result + (removed != null ? removed.hashCode() : 0);
      }

      @Override
      public boolean equals(Object other) {
         // The object is equal only if all five fields match through areEqual, which accepts null
         // on both sides.
         if (this != other) {
            if (other instanceof AppsDiffData) {
               AppsDiffData data = (AppsDiffData) other;
               if (Intrinsics.areEqual(this.installedAppsWithHashes, data.installedAppsWithHashes)
                       && Intrinsics.areEqual(this.installedAppsWithHashesDiffVersion, data.installedAppsWithHashesDiffVersion)
                       && Intrinsics.areEqual((Object) this.installedAppsWithHashesDiffChecksum, (Object) data.installedAppsWithHashesDiffChecksum)
                       && Intrinsics.areEqual(this.installedAppsWithHashesAdded, data.installedAppsWithHashesAdded)
                       && Intrinsics.areEqual(this.installedAppsWithHashesRemoved, data.installedAppsWithHashesRemoved)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public String toString() {
         return "InstalledAppsWithHashesInfoData(installedAppsWithHashes=" + this.installedAppsWithHashes + ", installedAppsWithHashesDiffVersion=" + this.installedAppsWithHashesDiffVersion + ", installedAppsWithHashesDiffChecksum=" + this.installedAppsWithHashesDiffChecksum + ", installedAppsWithHashesAdded=" + this.installedAppsWithHashesAdded + ", installedAppsWithHashesRemoved=" + this.installedAppsWithHashesRemoved + ")";
      }
   }
}
