/*
 * Builds one entry per installed package that has ApplicationInfo, holding its name, one [fast
 * file hash, APK path] pair, installer, permission indices, signer hashes, target SDK and version
 * data. collectAppEntries walks the package cache and fills the shared permission table as it
 * goes. compute then turns that table into the permission list sent next to the entries. compute
 * must call collectAppEntries first, because the permission list is read from state that the
 * collection writes. Packages whose ApplicationInfo is missing are left out.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.HashesCache;
import com.d.a.a.a.task.FileHasher;
import com.d.a.a.a.task.Reporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class InstalledAppsCollector extends AccessibilityDataProvider implements Reporter {
   // Each distinct permission name gets an index shared by all collected apps
   private final Map<String, Integer> permissionIndices = new LinkedHashMap<>();
   /**
    * Next index to give out. Each new permission name takes the current value and then raises it,
    * so indices run from 0 to size-1 with no gaps. Neither field is ever reset, so indices carry
    * over between compute calls on the same instance.
    */
   private int nextPermissionIndex;

   private final List<InstalledAppsInfo.AppEntry> collectAppEntries() throws IOException {
      // The registry's ApkSource is cast to PackageCache, and the cast throws ClassCastException
      // if the source is any other ApkSource.
      PackageCache packageCache = (PackageCache) AppDiffRegistry.INSTANCE.getApkSource();
      Iterable packages = packageCache.getAllPackages();
      ArrayList<InstalledAppsInfo.AppEntry> entries = new ArrayList<>();
      for (ApkKey key : (Iterable<ApkKey>) packages) {
         ApplicationInfo appInfo = packageCache.getApplicationInfo(key.getPackageName());
         InstalledAppsInfo.AppEntry entry;
         // When the ApplicationInfo lookup returns null, entry stays null and the check at the end
         // of the loop skips the package.
         if (appInfo != null) {
            PackageInfo packageInfo = packageCache.getPackageInfo(key.getPackageName());
            String name = AppContext.AppLog.orDefault(appInfo.name, "unknown");
            // The file list holds exactly one pair, [getFastHash(sourceDir), sourceDir], wrapped
            // in an outer list.
            String[] fileHashAndPath = new String[2];
            FileHasher fileHasher = FileHasher.instance;
            String sourceDir = appInfo.sourceDir;
            fileHashAndPath[0] = fileHasher.getFastHash(sourceDir);
            fileHashAndPath[1] = appInfo.sourceDir;
            List fileHashesWithNames = CollectionsKt.listOf((Object) CollectionsKt.listOf(fileHashAndPath));
            String packageName = appInfo.packageName;
            String installer = AppContext.AppLog.orDefault(packageCache.getInstallerName(packageName), "unknown");
            String entryPackageName = appInfo.packageName;
            List<String> emptyStrings = CollectionsKt.emptyList();
            String[] requestedPermissions;
            List permissionIds;
            // Example: app A requests [X, Y] and app B requests [Y, Z]. This gives X=0, Y=1 and
            // Z=2, so A gets [0, 1] and B gets [1, 2]. A name repeated in one app gets the same
            // index twice. A null PackageInfo or null requestedPermissions gives an empty list.
            if (packageInfo != null && (requestedPermissions = packageInfo.requestedPermissions) != null) {
               ArrayList<Integer> ids = new ArrayList<>(requestedPermissions.length);
               for (String permission : requestedPermissions) {
                  Integer knownIndex = this.permissionIndices.get(permission);
                  int index;
                  if (knownIndex != null) {
                     index = knownIndex;
                  } else {
                     index = nextPermissionIndex;
                     nextPermissionIndex = index + 1;
                     this.permissionIndices.put(permission, index);
                  }
                  ids.add(index);
               }
               permissionIds = ids;
            } else {
               permissionIds = CollectionsKt.emptyList();
            }
            Signature[] apkContentsSigners;
            // On API 28 and later the signers come from SigningInfo.getApkContentsSigners. Earlier
            // releases read the older signatures field. If any link is null, the hash list is
            // empty.
            if (AppContext.AppLog.isApi28OrLater()) {
               if (packageInfo != null) {
                  SigningInfo signingInfo = packageInfo.signingInfo;
                  if (signingInfo != null) {
                     apkContentsSigners = signingInfo.getApkContentsSigners();
                  } else {
                     apkContentsSigners = null;
                  }
               } else {
                  apkContentsSigners = null;
               }
            } else if (packageInfo != null) {
               apkContentsSigners = packageInfo.signatures;
            } else {
               apkContentsSigners = null;
            }
            List signatureHashes;
            if (apkContentsSigners != null) {
               ArrayList<String> hashes = new ArrayList<>(apkContentsSigners.length);
               int length = apkContentsSigners.length;
               for (int index = 0; index < length; index++) {
                  Signature signature = apkContentsSigners[index];
                  HashesCache hasher = AppDiffRegistry.INSTANCE.getHashesCache();
                  hashes.add(hasher.getSignatureHash(signature));
               }
               signatureHashes = hashes;
            } else {
               signatureHashes = CollectionsKt.emptyList();
            }
            String entrySourceDir = appInfo.sourceDir;
            int targetSdkVersion = appInfo.targetSdkVersion;
            Integer versionCodeValue;
            if (AppContext.AppLog.isApi28OrLater()) {
               if (packageInfo != null) {
                  // The int cast keeps only the low 32 bits of the long version code, so any
                  // versionCodeMajor stored in the upper bits is dropped.
                  versionCodeValue = (int) packageInfo.getLongVersionCode();
               } else {
                  versionCodeValue = null;
               }
            } else if (packageInfo != null) {
               versionCodeValue = packageInfo.versionCode;
            } else {
               versionCodeValue = null;
            }
            // The version code is -1 when there is no PackageInfo to read it from.
            int versionCode = versionCodeValue != null ? versionCodeValue.intValue() : -1;
            String versionName = AppContext.AppLog.orDefault(packageInfo != null ? packageInfo.versionName : null, "unknown");
            entry = new InstalledAppsInfo.AppEntry(name, fileHashesWithNames, installer, entryPackageName, emptyStrings,
                    permissionIds, signatureHashes, entrySourceDir, targetSdkVersion, versionCode, versionName);
         } else {
            entry = null;
         }
         if (entry != null) {
            entries.add(entry);
         }
      }
      return entries;
   }

   @Override
   public Object compute() throws Exception {
      List<InstalledAppsInfo.AppEntry> entries = this.collectAppEntries();
      // These are read only after collectAppEntries returns, so the table includes the permissions
      // of every collected app. LinkedHashMap keeps insertion order, so the list comes out in
      // index order 0, 1, 2, and so on.
      Map<String, Integer> permissionIndices = this.permissionIndices;
      ArrayList<InstalledAppsInfo.InstalledAppPermission> permissions = new ArrayList<>(permissionIndices.size());
      for (Map.Entry<String, Integer> entry : permissionIndices.entrySet()) {
         permissions.add(new InstalledAppsInfo.InstalledAppPermission(entry.getKey(), ((Number) entry.getValue()).intValue()));
      }
      // Only the entries and the permission list are filled. The other four slots of Data are
      // passed as null.
      return new InstalledAppsInfo.Data(entries, null, null, null, null, permissions);
   }
}
