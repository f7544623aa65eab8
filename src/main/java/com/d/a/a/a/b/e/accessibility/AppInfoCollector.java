/*
 * Builds one AppInfoData snapshot of the running application each time compute() is called.
 * compute() takes the package name from the ServiceLocator services and uses the private helpers
 * for the three derived values. The APK hash comes from cached package keys filtered to this
 * package, resolved to ApplicationInfo and hashed by FileHasher. The debug flag is read by
 * reflection from the package's BuildConfig class. Signature hashes come from PackageManager
 * certificates hashed through the registry's HashesCache. Install, update and version data come
 * from four separate package-info lookups. A failed debug lookup degrades to "unknown", while a
 * failed signature lookup propagates out of compute().
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Debug;
import android.os.Process;
import android.util.Log;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.HashesCache;
import com.d.a.a.a.task.FileHasher;
import com.d.a.a.a.task.Reporter;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppInfoCollector extends AccessibilityDataProvider implements Reporter {

   /**
    * The cast requires the registry's APK source to be a PackageCache. Every key for this package
    * is resolved and hashed, but only the first hash is returned; if there are no matching keys or
    * none resolve to an ApplicationInfo, the result is "unknown".
    */
   private final String computeApkHash() throws IOException, NoSuchAlgorithmException {
      PackageCache packageCache = (PackageCache)AppDiffRegistry.INSTANCE.getApkSource();
      Iterable entries = packageCache.getAllPackages();
      Collection matchingEntries = new ArrayList();

      Object entry;
      for(Iterator entryIterator = entries.iterator(); entryIterator.hasNext(); ) {
         entry = entryIterator.next();
         // Intrinsics.areEqual compares with equals and treats two nulls as equal, so a key with a
         // null package name never throws here.
         if(Intrinsics.areEqual((Object)((ApkSource.ApkKey)entry).getPackageName(), (Object)((AndroidServices)ServiceLocator.INSTANCE.getServices()).getPackageName())) {
            matchingEntries.add(entry);
         }
      }

      List matchingList = (List)matchingEntries;
      Collection applicationInfos = new ArrayList();
      Iterator matchingIterator = ((Iterable)matchingList).iterator();

      while(matchingIterator.hasNext()) {
         Object matchingEntry = matchingIterator.next();
         ApplicationInfo info = packageCache.getApplicationInfo(((ApkSource.ApkKey)matchingEntry).getPackageName());
         // Keys whose package lookup returns null are dropped rather than hashed.
         if(info != null) {
            applicationInfos.add(info);
         }
      }

      List infoList = (List)applicationInfos;
      // Presized to the number of resolved ApplicationInfo entries, since exactly one hash is
      // added per entry.
      Collection hashes = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)infoList, 10));
      Iterator infoIterator = infoList.iterator();

      while(infoIterator.hasNext()) {
         Object next = infoIterator.next();
         ApplicationInfo it = (ApplicationInfo)next;
         FileHasher hasher = FileHasher.instance;
         String sourceDir = it.sourceDir;
         // Throws IllegalStateException if the ApplicationInfo has no sourceDir, before any
         // hashing is attempted.
         Intrinsics.checkExpressionValueIsNotNull(sourceDir, "it.sourceDir");
         String hash = hasher.getFastHash(sourceDir);
         hashes.add(hash);
      }

      // firstOrNull returns null for an empty list, which maps to the "unknown" fallback.
      String firstHash = (String)CollectionsKt.firstOrNull((List)hashes);
      return firstHash == null?"unknown":firstHash;
   }

   /**
    * Returns one hash per signing certificate in the order PackageManager reports them, or an
    * empty list when the signatures array is null. Any failure, including a missing package, is
    * rethrown through sneakyThrow with its original type, so checked exceptions pass through this
    * non-throwing signature.
    */
   private final List<String> getSignatureHashes() {
      try {
         AndroidServices services = (AndroidServices)ServiceLocator.INSTANCE.getServices();
         // Flag 64 is PackageManager.GET_SIGNATURES; without it the signatures field is not filled
         // in.
         PackageInfo packageInfo = services.getPackageManager().getPackageInfo(services.getPackageName(), 64);
         Signature[] signatures = packageInfo.signatures;
         Object result;
         if(signatures != null) {
            List hashes = (List)(new ArrayList(signatures.length));
            Signature[] signatureArray = signatures;
            int count = signatures.length;

            Signature signature;
            for(int index = 0; index < count; ++index) {
               signature = signatureArray[index];
               HashesCache hashesCache = AppDiffRegistry.INSTANCE.getHashesCache();
               Intrinsics.checkExpressionValueIsNotNull(signature, "it");
               String hash = hashesCache.getSignatureHash(signature);
               hashes.add(hash);
            }

            result = hashes;
         } else {
            result = CollectionsKt.emptyList();
         }

         return (List)result;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns the text "true" or "false" from the static DEBUG field of <package>.BuildConfig, or
    * "unknown" if the class or field cannot be found or read.
    */
   private final String isDebugBuild() {
      String debugBuild;
      try {
         Class buildConfig = Class.forName(((AndroidServices)ServiceLocator.INSTANCE.getServices()).getPackageName() + ".BuildConfig");
         // getBoolean takes null as the instance because DEBUG is a static field; a non-boolean
         // field would throw and fall to the catch below.
         String debugFlag = String.valueOf(buildConfig.getField("DEBUG").getBoolean((Object)null));
         debugBuild = debugFlag;
      } catch (Throwable error) {
         // The failure is logged only when app logging is enabled; the fallback value is used
         // either way.
         if(AppContext.AppLog.isEnabled()) {
            String tag = AppContext.AppLog.tagOf(this);
            // Log messages are split into chunks of at most 4000 characters.
            Iterator<String> chunks = StringsKt.chunked("Cannot determine if application uses debug build.", 4000).iterator();
            while(chunks.hasNext()) {
               Log.d(tag, chunks.next(), error);
            }
         }

         debugBuild = "unknown";
      }

      return debugBuild;
   }

   @Override
   public Object compute() throws IOException, NoSuchAlgorithmException {
      String app_apk_hash = this.computeApkHash();
      long app_install_time = AppContext.AppLog.getPackageInfo(ServiceLocator.INSTANCE.getServices(), 0).firstInstallTime;
      String app_is_debug_build = this.isDebugBuild();
      long app_last_updated_time = AppContext.AppLog.getPackageInfo(ServiceLocator.INSTANCE.getServices(), 0).lastUpdateTime;
      int myPid = Process.myPid();
      // Asking for a single pid returns a one-element array, so index 0 is this process's memory
      // info.
      Debug.MemoryInfo memoryInfo = ((AndroidServices)ServiceLocator.INSTANCE.getServices()).getActivityManager().getProcessMemoryInfo(new int[]{myPid})[0];
      Intrinsics.checkExpressionValueIsNotNull(memoryInfo, "memoryInfo");
      // getTotalPss is in kilobytes, and integer division turns it into whole megabytes: 153600 kB
      // gives 150, while 1023 kB gives 0.
      int app_memory_usage = memoryInfo.getTotalPss() / (int)1024;
      String app_package_name = ((AndroidServices)ServiceLocator.INSTANCE.getServices()).getPackageName();
      List<String> app_signatures_hashes = this.getSignatureHashes();
      int app_version_code = AppContext.AppLog.getPackageInfo(ServiceLocator.INSTANCE.getServices(), 0).versionCode;
      String app_version_name = AppContext.AppLog.getPackageInfo(ServiceLocator.INSTANCE.getServices(), 0).versionName;
      // versionName may be null in package info; that case throws IllegalStateException here, so
      // compute() never builds a record with a null version name.
      Intrinsics.checkExpressionValueIsNotNull(app_version_name, "getVersionName()");
      return new AppInfoCollector.AppInfoData(app_apk_hash, app_install_time, app_is_debug_build, app_last_updated_time, app_memory_usage, app_package_name, app_signatures_hashes, app_version_code, app_version_name);
   }

   // Rethrows checked exceptions such as NameNotFoundException unchanged.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased, so the cast does no runtime check and the original Throwable is thrown as is;
      // the RuntimeException return type never yields a value and only lets callers write throw in
      // front of the call.
      throw (T) thrown;
   }

   /**
    * Immutable value record for one app snapshot. The five reference fields are null-checked at
    * construction, and equals, hashCode and toString each cover all nine fields.
    */
   public static final class AppInfoData {

      private final String appApkHash;
      private final long appInstallTime;
      private final String appIsDebugBuild;
      private final long appLastUpdateTime;
      private final int appMemoryUsage;
      private final String appPackageName;
      private final List<String> appSignaturesHashes;
      private final int appVersionCode;
      private final String appVersionName;


      public AppInfoData(String appApkHash, long appInstallTime, String appIsDebugBuild, long appLastUpdateTime, int appMemoryUsage, String appPackageName, List<String> appSignaturesHashes, int appVersionCode, String appVersionName) {
         Intrinsics.checkParameterIsNotNull(appApkHash, "appApkHash");
         Intrinsics.checkParameterIsNotNull(appIsDebugBuild, "appIsDebugBuild");
         Intrinsics.checkParameterIsNotNull(appPackageName, "appPackageName");
         Intrinsics.checkParameterIsNotNull(appSignaturesHashes, "appSignaturesHashes");
         Intrinsics.checkParameterIsNotNull(appVersionName, "appVersionName");
         this.appApkHash = appApkHash;
         this.appInstallTime = appInstallTime;
         this.appIsDebugBuild = appIsDebugBuild;
         this.appLastUpdateTime = appLastUpdateTime;
         this.appMemoryUsage = appMemoryUsage;
         this.appPackageName = appPackageName;
         this.appSignaturesHashes = appSignaturesHashes;
         this.appVersionCode = appVersionCode;
         this.appVersionName = appVersionName;
      }

      @Override
      public boolean equals(Object other) {
         if(this != other) {
            if(other instanceof AppInfoCollector.AppInfoData) {
               AppInfoCollector.AppInfoData data = (AppInfoCollector.AppInfoData)other;
               // Lists compare element by element through their own equals, so two records with
               // the same signature hashes in the same order are equal.
               if(Intrinsics.areEqual(this.appApkHash, data.appApkHash) && this.appInstallTime == data.appInstallTime && Intrinsics.areEqual(this.appIsDebugBuild, data.appIsDebugBuild) && this.appLastUpdateTime == data.appLastUpdateTime && this.appMemoryUsage == data.appMemoryUsage && Intrinsics.areEqual(this.appPackageName, data.appPackageName) && Intrinsics.areEqual(this.appSignaturesHashes, data.appSignaturesHashes) && this.appVersionCode == data.appVersionCode && Intrinsics.areEqual(this.appVersionName, data.appVersionName)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public int hashCode() {
         String text = this.appApkHash;
         // Each step multiplies the running total by 31 before adding the next field. Longs are
         // folded by XOR-ing their high and low halves: an install time of 2^32 + 5 gives (2^32 +
         // 5) ^ 1 = 2^32 + 4, which narrows to 4.
         int result = ((text != null?text.hashCode():0) * 31 + (int)(this.appInstallTime ^ this.appInstallTime >>> 32)) * 31;
         String debugBuild = this.appIsDebugBuild;
         result = (result + (debugBuild != null?debugBuild.hashCode():0)) * 31;
         long lastUpdateTime = this.appLastUpdateTime;
         int partial = ((result + (int)(lastUpdateTime ^ lastUpdateTime >>> 32)) * 31 + this.appMemoryUsage) * 31;
         text = this.appPackageName;
         result = (partial + (text != null?text.hashCode():0)) * 31;
         List<String> signaturesHashes = this.appSignaturesHashes;
         result = ((result + (signaturesHashes != null?signaturesHashes.hashCode():0)) * 31 + this.appVersionCode) * 31;
         text = this.appVersionName;
         return result + (text != null?text.hashCode():0);
      }

      @Override
      public String toString() {
         return "AppInfoData(appApkHash=" + this.appApkHash + ", appInstallTime=" + this.appInstallTime + ", appIsDebugBuild=" + this.appIsDebugBuild + ", appLastUpdateTime=" + this.appLastUpdateTime + ", appMemoryUsage=" + this.appMemoryUsage + ", appPackageName=" + this.appPackageName + ", appSignaturesHashes=" + this.appSignaturesHashes + ", appVersionCode=" + this.appVersionCode + ", appVersionName=" + this.appVersionName + ")";
      }
   }
}
