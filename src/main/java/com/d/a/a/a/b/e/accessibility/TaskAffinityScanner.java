package com.d.a.a.a.b.e.accessibility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.core.common.util.xml.BinaryXmlDecoder;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.d.a.a.a.task.Reporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
  Finds installed apps with an activity that declares a matching taskAffinity
  and reports their manifest data.
 */
public final class TaskAffinityScanner extends AccessibilityDataProvider implements Reporter {

  /**
   * Builds one ManifestDataItem per installed package whose manifest has an activity with a
   * matching taskAffinity. Packages that fail the check or have no ApplicationInfo are left out,
   * so an empty list is a normal result.
   */
  private final List<ManifestDataItem> collectManifestData() {
    AndroidServices services = (AndroidServices) ServiceLocator.INSTANCE.getServices();
    services.ensureInitialized();

    PackageCache packageCache = (PackageCache) AppDiffRegistry.INSTANCE.getApkSource();
    Iterable theirInstances = packageCache.getAllPackages();

    List apksWithTaskAffinity = new ArrayList();
    // The check runs per package, so a failure on one package is logged and counts as no match
    // instead of ending the whole scan.
    for (Object iterator : theirInstances) {
      ApkSource.ApkKey apkSource = (ApkSource.ApkKey) iterator;

      boolean hasTaskAffinity;
      try {
        String packageName = apkSource.getPackageName();
        AndroidServices extractor = (AndroidServices) ServiceLocator.INSTANCE.getServices();
        // The affinity to compare against is read from the app context on every iteration. When it
        // is null, any non-blank taskAffinity counts as a match.
        hasTaskAffinity = this.matchesTaskAffinity(packageName, extractor.getTaskAffinity() );
      } catch (Throwable error) {
        if (AppContext.AppLog.isEnabled()) {
          String logTag = AppContext.AppLog.tagOf(this);
          String string = "Failed test if is any taskAffinity in AndroidManifest.xml of " + apkSource.getPackageName();
          String obtainedString = (string != null ? string.toString() : null);
          if (obtainedString == null) {
            obtainedString = "null";
          }
          // The message is split into pieces of at most 4000 characters, and each piece is logged
          // with the same throwable.
          List<String> splitMessage = StringsKt.chunked((CharSequence) obtainedString, 4000);
          for (Iterator contents = splitMessage.iterator(); contents.hasNext(); ) {

              String content = (String) contents.next();
              Log.w(logTag, content, error);
            }
          }
        // A package whose manifest cannot be opened or parsed counts as not matching.
        hasTaskAffinity = false;
        }
      if (hasTaskAffinity) { apksWithTaskAffinity.add(iterator); }
    }

    List packageInfoOfApksWithTaskAffinity = new ArrayList();

    for (Iterator packageNames = apksWithTaskAffinity.iterator(); packageNames.hasNext(); ) {
        // Packages with no ApplicationInfo in the cache are dropped here, so the later loop only
        // sees non-null entries.
        ApplicationInfo applicationInfo = packageCache.getApplicationInfo(((ApkSource.ApkKey) packageNames.next()).getPackageName());
      if (applicationInfo != null) {
        packageInfoOfApksWithTaskAffinity.add(applicationInfo);
        }
      }
    Iterable appInfoOfApksWithTaskAffinityList = packageInfoOfApksWithTaskAffinity;

    int it = CollectionsKt.collectionSizeOrDefault((Iterable) appInfoOfApksWithTaskAffinityList, 10);
    ArrayList manifestDataItemList = new ArrayList(it);


    for (ApplicationInfo applicationInfo : (ArrayList<ApplicationInfo>) appInfoOfApksWithTaskAffinityList) {

      PackageInfo packageInfo = packageCache.getPackageInfo(applicationInfo.packageName);

      // From Pie on, the long version code is cast to int, so a value above Integer.MAX_VALUE
      // keeps only its low 32 bits.
      Integer version;
      if (AppContext.AppLog.isApi28OrLater()) {
        if (packageInfo != null) {
          version = (int) packageInfo.getLongVersionCode(); } else {
          version = null;}
      } else {
        if (packageInfo != null) {
          version = packageInfo.versionCode; } else {
          version = null; }
      }
      // When no PackageInfo is available, the item gets -1 as its version code.
      if (version == null) {
        version = -1; }

      String apkHash = AppDiffRegistry.INSTANCE.getHashesCache().getApkHash(applicationInfo);
      // The manifest text is decoded from the APK file itself, separately from the parser used for
      // matching. "unknown" stands in when it cannot be read.
      String manifest = readApkManifest(applicationInfo.sourceDir);
      if (manifest == null) {manifest = "unknown";}

      int versionCode = version;
      ManifestDataItem manifestDataItem = new ManifestDataItem(applicationInfo.packageName, versionCode, applicationInfo.sourceDir, apkHash, manifest );
      manifestDataItemList.add(manifestDataItem);
    }

    return manifestDataItemList;
  }

  @Override
  public Object compute() {
    return new ManifestAnalysisData(collectManifestData());
  }

  /* Returns true if any activity of the app specifies taskAffinity of given value */
  /* compareTo == null - return true if any taskAffinity is present */
  private final boolean matchesTaskAffinity(String appPackageName, String compareTo) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {

    // Flag value 0 asks createPackageContext for a plain context, with no include-code or
    // ignore-security flags.
    int readMode = 0;
    AndroidServices services = (AndroidServices) ServiceLocator.INSTANCE.getServices();
    Context packageContext1 = services.getContext();

    Context packageContext;
    if (packageContext1 != null) {
      packageContext = packageContext1.createPackageContext(appPackageName, readMode);
    } else {
      packageContext = null;}

    AssetManager assets;
    if (packageContext != null) {
      assets = packageContext.getAssets();
    } else {
      assets = (AssetManager) null;}

    if (assets == null)
      {return false;}

    // Cookie 0 is passed, and "AndroidManifest.xml" is read from the target package's own assets.
    XmlResourceParser manifestParser = assets.openXmlResourceParser(0, "AndroidManifest.xml");

    XmlResourceParser manifestParser2;
    if (manifestParser != null) {
      manifestParser2 = manifestParser;
    } else {
      return false;
    }

    Intrinsics.checkExpressionValueIsNotNull(manifestParser2, "assetManager?.openXmlRes\u2026EST_FILE) ?: return false");

    int parserEvent = manifestParser2.getEventType();
    boolean found = false;

    // Scans the tokens in order and stops at the first activity that matches. Each activity tag
    // resets found, so only the activity that triggers the break decides the result.
    while (parserEvent != XmlPullParser.END_DOCUMENT) {

      if (parserEvent == XmlPullParser.START_TAG && Intrinsics.areEqual((Object) manifestParser2.getName(), (Object) "activity")) {
        // getting tag content - taskAffinity (activity)
        String taskAffinity = this.readTaskAffinity(manifestParser2);
        if (taskAffinity != null) {
          //pass compare = null to catch all activities with ANY taskAffinity
          if (compareTo == null || StringsKt.equals(taskAffinity, compareTo, false)) {
            found = true;
          } else {
            found = false;}
        } else {
          found = false;}
      }
      if (found) {
        break;
      }

      // moving to next tag
      parserEvent = manifestParser2.nextToken();
    }

    // The parser is closed only on normal completion. An exception from nextToken propagates
    // without reaching this line.
    manifestParser.close();

    return found;
  }


  /* Reads Activity tag of AndroidManifest.xml and returns taskAffinity value of this activity. null if doesn't have */
  private final String readTaskAffinity(XmlPullParser parser) {

    // Returns the value of the first attribute named "taskAffinity" that is not blank. Blank
    // values are skipped, so an activity with only a blank affinity yields null.
    int max = parser.getAttributeCount();

    for (int i = 0; i < max; ++i) {

      boolean attribute;
      if (Intrinsics.areEqual((Object) parser.getAttributeName(i), (Object) "taskAffinity")) {
        attribute = true; } else {
        attribute = false;}

      if (attribute) {
        String taskAffinityString = parser.getAttributeValue(i);
        Intrinsics.checkExpressionValueIsNotNull(taskAffinityString, "parser.getAttributeValue(i)");
        boolean secondAttribute = !StringsKt.isBlank((CharSequence) taskAffinityString);

        if (secondAttribute) {
          return parser.getAttributeValue(i);
        }

      }
    }

    return null;
  }


  /* Decodes the binary AndroidManifest.xml of the given apk, null if it can't be read */
  private final String readApkManifest(String apkPath) {

    JarFile apkFile = null;
    InputStream apkStream = null;

    try {
      // JarFile reads the APK as a zip archive. A missing path or an unreadable archive lands in
      // the IOException handler and returns null.
      apkFile = new JarFile(apkPath);
      apkStream = apkFile.getInputStream(apkFile.getJarEntry("AndroidManifest.xml"));
      Intrinsics.checkExpressionValueIsNotNull(apkStream, "apkStream");
      return BinaryXmlDecoder.instance.decodeBinaryXml(ByteStreamsKt.readBytes(apkStream));
    } catch (IOException e) {
      if (AppContext.AppLog.isEnabled()) {
        String logTag = AppContext.AppLog.tagOf(this);
        String string = "Failed read AndroidManifest.xml of " + apkPath;
        String obtainedString = (string != null ? string.toString() : null);
        if (obtainedString == null) {
          obtainedString = "null";
        }
        List<String> splitMessage = StringsKt.chunked((CharSequence) obtainedString, 4000);
        for (Iterator contents = splitMessage.iterator(); contents.hasNext(); ) {
          String content = (String) contents.next();
          Log.w(logTag, content, e);
        }
      }
      return null;
    } finally {
      try {
        if (apkStream != null) {
          apkStream.close();
        }
        if (apkFile != null) {
          apkFile.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Wrapper for the scan result. Equality and hash code depend only on the list of items.
   */
  public static final class ManifestAnalysisData {
        private final List<ManifestDataItem> taskAffinityManifests;

        public ManifestAnalysisData(List<ManifestDataItem> taskAffinityManifests) {
          Intrinsics.checkParameterIsNotNull(taskAffinityManifests, "taskAffinityManifests");
          this.taskAffinityManifests = taskAffinityManifests;
        }

        @Override
        public boolean equals(Object other) {
          if (this != other) {
            if (other instanceof ManifestAnalysisData) {
              ManifestAnalysisData that = (ManifestAnalysisData) other;
              if (Intrinsics.areEqual(this.taskAffinityManifests, that.taskAffinityManifests)) {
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
          List<ManifestDataItem> manifests = this.taskAffinityManifests;
          return manifests != null ? manifests.hashCode() : 0;
        }

        @Override
        public String toString() {
          return "ManifestAnalysisData(taskAffinityManifests=" + this.taskAffinityManifests + ")";
        }
      }

  /**
   * Value object with one row per matching app. Every field takes part in equals and hashCode, so
   * two scans of an unchanged APK compare equal.
   */
  public static final class ManifestDataItem {
        private final String manifestAppApkHash;
        private final String manifestAppPackageName;
        private final String manifestAppSourceDir;
        private final int manifestAppVersionCode;
        private final String manifestData;

        public ManifestDataItem(String manifestAppPackageName, int manifestAppVersionCode, String manifestAppSourceDir, String manifestAppApkHash, String manifestData) {
          Intrinsics.checkParameterIsNotNull(manifestAppPackageName, "manifestAppPackageName");
          Intrinsics.checkParameterIsNotNull(manifestAppSourceDir, "manifestAppSourceDir");
          Intrinsics.checkParameterIsNotNull(manifestAppApkHash, "manifestAppApkHash");
          Intrinsics.checkParameterIsNotNull(manifestData, "manifestData");
          this.manifestAppPackageName = manifestAppPackageName;
          this.manifestAppVersionCode = manifestAppVersionCode;
          this.manifestAppSourceDir = manifestAppSourceDir;
          this.manifestAppApkHash = manifestAppApkHash;
          this.manifestData = manifestData;
        }

        @Override
        public boolean equals(Object other) {
          if (this != other) {
            if (other instanceof ManifestDataItem) {
              ManifestDataItem that = (ManifestDataItem) other;
              if (Intrinsics.areEqual(this.manifestAppPackageName, that.manifestAppPackageName) && this.manifestAppVersionCode == that.manifestAppVersionCode && Intrinsics.areEqual(this.manifestAppSourceDir, that.manifestAppSourceDir) && Intrinsics.areEqual(this.manifestAppApkHash, that.manifestAppApkHash) && Intrinsics.areEqual(this.manifestData, that.manifestData)) {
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
          String packageName = this.manifestAppPackageName;
          // The fields are combined in declaration order with multiplier 31. Changing that order
          // changes every hash value.
          int result = ((packageName != null ? packageName.hashCode() : 0) * 31 + this.manifestAppVersionCode) * 31;
          String field = this.manifestAppSourceDir;
          result = (result + (field != null ? field.hashCode() : 0)) * 31;
          field = this.manifestAppApkHash;
          result = (result + (field != null ? field.hashCode() : 0)) * 31;
          field = this.manifestData;
          return result + (field != null ? field.hashCode() : 0);
        }

        @Override
        public String toString() {
          // The text starts with "ManifestAnalysisDataItem", which differs from the class name.
          return "ManifestAnalysisDataItem(manifestAppPackageName=" + this.manifestAppPackageName + ", manifestAppVersionCode=" + this.manifestAppVersionCode + ", manifestAppSourceDir=" + this.manifestAppSourceDir + ", manifestAppApkHash=" + this.manifestAppApkHash + ", manifestData=" + this.manifestData + ")";
        }
    }

  }
