/*
 * Builds a snapshot of the device's accessibility state. It records whether the global
 * accessibility switch is on, and for each installed accessibility service: the owning app's
 * version, APK path, APK and signing-certificate hashes, capability, feedback and flag names, and
 * whether the service is currently enabled. compute reads the switch and hands the per-service
 * walk to collectServices, which looks up package data through the registry's APK source and hash
 * cache. It turns bit masks into names using two static tables that the static initializer fills
 * once, by API level. Missing package data becomes sentinel values rather than nulls.
 */
package com.sdk.mobile.android.core.collect.items.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.HashesCache;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Provider whose compute result is an AccessibilityServicesData; the two name tables are fixed
 * when the class loads, so they reflect the running platform level and do not change afterwards.
 */
public final class Feature extends AccessibilityDataProvider {
    /**
     * Capability bit to name, in insertion order; capabilitiesToString reports the names of the
     * bits set in a mask, so a bit absent here never shows up in the output.
     */
    private static final Map<Integer, String> capabilityNames;
    /**
     * Flag bit to name, used the same way by flagsToString; it is empty below Lollipop.
     */
    private static final Map<Integer, String> flagNames;

    /**
     * Value holder returned by compute. Equality covers both the switch and the full
     * service list, element by element.
     */
    public static final class AccessibilityServicesData {
        private final boolean accessibilityEnabled;
        private final List<AccessibilityServiceDataItem> accessibilityServices;

        /**
         * A null list is rejected by the Kotlin parameter check; the reference is stored as given,
         * without copying.
         */
        public AccessibilityServicesData(boolean accessibilityEnabled, List<AccessibilityServiceDataItem> accessibilityServices) {
            Intrinsics.checkParameterIsNotNull(accessibilityServices, "accessibilityServices");
            this.accessibilityEnabled = accessibilityEnabled;
            this.accessibilityServices = accessibilityServices;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof AccessibilityServicesData) || this.accessibilityEnabled != ((AccessibilityServicesData) other).accessibilityEnabled || !Intrinsics.areEqual(this.accessibilityServices, ((AccessibilityServicesData) other).accessibilityServices)) {
                    return false;
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * Folds the switch as 0 or 1 with the list hash, matching equals; for example, enabled
         * with an empty list gives 1 * 31 + 1 = 32, since an empty list hashes to 1.
         */
        public int hashCode() {
            int enabled = this.accessibilityEnabled ? 1 : 0;
            return (enabled * 31) + (this.accessibilityServices != null ? this.accessibilityServices.hashCode() : 0);
        }

        public String toString() {
            return "AccessibilityServicesData(accessibilityEnabled=" + this.accessibilityEnabled + ", accessibilityServices=" + this.accessibilityServices + ")";
        }
    }

    /**
     * One row per installed accessibility service. When package data is unavailable, the row
     * carries version -1, the string "unknown" or an empty signature list instead of null, so
     * every reference field can be non-null.
     */
    public static final class AccessibilityServiceDataItem {
        private final String accessibilityServiceName;
        private final String accessibilityAppPackageName;
        private final int accessibilityAppVersionCode;
        private final String accessibilityAppSourceDir;
        private final String accessibilityAppApkHash;
        private final List<String> accessibilityAppSignaturesHashes;
        private final String accessibilityCapabilities;
        private final String accessibilityFeedbackType;
        private final String accessibilityFlags;
        private final boolean accessibilityServiceEnabled;

        /**
         * Every reference argument is checked for null; only the int version code and the boolean
         * enabled flag are unchecked.
         */
        public AccessibilityServiceDataItem(String accessibilityServiceName, String accessibilityAppPackageName, int accessibilityAppVersionCode, String accessibilityAppSourceDir, String accessibilityAppApkHash, List<String> accessibilityAppSignaturesHashes, String accessibilityCapabilities, String accessibilityFeedbackType, String accessibilityFlags, boolean accessibilityServiceEnabled) {
            Intrinsics.checkParameterIsNotNull(accessibilityServiceName, "accessibilityServiceName");
            Intrinsics.checkParameterIsNotNull(accessibilityAppPackageName, "accessibilityAppPackageName");
            Intrinsics.checkParameterIsNotNull(accessibilityAppSourceDir, "accessibilityAppSourceDir");
            Intrinsics.checkParameterIsNotNull(accessibilityAppApkHash, "accessibilityAppApkHash");
            Intrinsics.checkParameterIsNotNull(accessibilityAppSignaturesHashes, "accessibilityAppSignaturesHashes");
            Intrinsics.checkParameterIsNotNull(accessibilityCapabilities, "accessibilityCapabilities");
            Intrinsics.checkParameterIsNotNull(accessibilityFeedbackType, "accessibilityFeedbackType");
            Intrinsics.checkParameterIsNotNull(accessibilityFlags, "accessibilityFlags");
            this.accessibilityServiceName = accessibilityServiceName;
            this.accessibilityAppPackageName = accessibilityAppPackageName;
            this.accessibilityAppVersionCode = accessibilityAppVersionCode;
            this.accessibilityAppSourceDir = accessibilityAppSourceDir;
            this.accessibilityAppApkHash = accessibilityAppApkHash;
            this.accessibilityAppSignaturesHashes = accessibilityAppSignaturesHashes;
            this.accessibilityCapabilities = accessibilityCapabilities;
            this.accessibilityFeedbackType = accessibilityFeedbackType;
            this.accessibilityFlags = accessibilityFlags;
            this.accessibilityServiceEnabled = accessibilityServiceEnabled;
        }

        /**
         * Two items are equal only when all ten fields match, including the signature hash list
         * element by element and in order.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof AccessibilityServiceDataItem) || !Intrinsics.areEqual(this.accessibilityServiceName, ((AccessibilityServiceDataItem) other).accessibilityServiceName) || !Intrinsics.areEqual(this.accessibilityAppPackageName, ((AccessibilityServiceDataItem) other).accessibilityAppPackageName) || this.accessibilityAppVersionCode != ((AccessibilityServiceDataItem) other).accessibilityAppVersionCode || !Intrinsics.areEqual(this.accessibilityAppSourceDir, ((AccessibilityServiceDataItem) other).accessibilityAppSourceDir) || !Intrinsics.areEqual(this.accessibilityAppApkHash, ((AccessibilityServiceDataItem) other).accessibilityAppApkHash) || !Intrinsics.areEqual(this.accessibilityAppSignaturesHashes, ((AccessibilityServiceDataItem) other).accessibilityAppSignaturesHashes) || !Intrinsics.areEqual(this.accessibilityCapabilities, ((AccessibilityServiceDataItem) other).accessibilityCapabilities) || !Intrinsics.areEqual(this.accessibilityFeedbackType, ((AccessibilityServiceDataItem) other).accessibilityFeedbackType) || !Intrinsics.areEqual(this.accessibilityFlags, ((AccessibilityServiceDataItem) other).accessibilityFlags) || this.accessibilityServiceEnabled != ((AccessibilityServiceDataItem) other).accessibilityServiceEnabled) {
                    return false;
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * Standard 31-multiplier fold over the same ten fields that equals compares, in the same
         * order, so equal items hash alike; the boolean is added last as 0 or 1.
         */
        public int hashCode() {
            int hashCode = (((((((((((((((((this.accessibilityServiceName != null ? this.accessibilityServiceName.hashCode() : 0) * 31) + (this.accessibilityAppPackageName != null ? this.accessibilityAppPackageName.hashCode() : 0)) * 31) + this.accessibilityAppVersionCode) * 31) + (this.accessibilityAppSourceDir != null ? this.accessibilityAppSourceDir.hashCode() : 0)) * 31) + (this.accessibilityAppApkHash != null ? this.accessibilityAppApkHash.hashCode() : 0)) * 31) + (this.accessibilityAppSignaturesHashes != null ? this.accessibilityAppSignaturesHashes.hashCode() : 0)) * 31) + (this.accessibilityCapabilities != null ? this.accessibilityCapabilities.hashCode() : 0)) * 31) + (this.accessibilityFeedbackType != null ? this.accessibilityFeedbackType.hashCode() : 0)) * 31) + (this.accessibilityFlags != null ? this.accessibilityFlags.hashCode() : 0)) * 31;
            int enabled = this.accessibilityServiceEnabled ? 1 : 0;
            return hashCode + enabled;
        }

        public String toString() {
            return "AccessibilityServiceDataItem(accessibilityServiceName=" + this.accessibilityServiceName + ", accessibilityAppPackageName=" + this.accessibilityAppPackageName + ", accessibilityAppVersionCode=" + this.accessibilityAppVersionCode + ", accessibilityAppSourceDir=" + this.accessibilityAppSourceDir + ", accessibilityAppApkHash=" + this.accessibilityAppApkHash + ", accessibilityAppSignaturesHashes=" + this.accessibilityAppSignaturesHashes + ", accessibilityCapabilities=" + this.accessibilityCapabilities + ", accessibilityFeedbackType=" + this.accessibilityFeedbackType + ", accessibilityFlags=" + this.accessibilityFlags + ", accessibilityServiceEnabled=" + this.accessibilityServiceEnabled + ")";
        }
    }

    /**
     * The secure setting is read with default 0, so a missing setting counts as off, and only the
     * exact value 1 counts as on. The locator's services must be an AndroidServices, or the cast
     * throws.
     */
    @Override
    public Object compute() {
        return new AccessibilityServicesData(Settings.Secure.getInt(((AndroidServices) ServiceLocator.INSTANCE.getServices()).getContentResolver(), "accessibility_enabled", 0) == 1, collectServices());
    }

    /**
     * Walks the installed services list once, building one item per service in list order, and
     * resolves each service's package through the APK source and hash cache. A null installed list
     * yields an empty result rather than an exception.
     */
    private List<AccessibilityServiceDataItem> collectServices() {
        AndroidServices services = (AndroidServices) ServiceLocator.INSTANCE.getServices();
        // The enabled-services setting is one string that is searched per service further down.
        String enabledServices = Settings.Secure.getString(services.getContentResolver(), "enabled_accessibility_services");
        if (enabledServices == null) {
            // Treating a null setting as empty means no service is marked enabled.
            enabledServices = "";
        }
        // The source is used as a PackageCache below, so the registry must supply that type or the
        // cast fails.
        ApkSource apkSource = AppDiffRegistry.INSTANCE.getApkSource();

        Iterable<AccessibilityServiceInfo> accessibilityServiceList = services.getAccessibilityManager().getInstalledAccessibilityServiceList();
        List<AccessibilityServiceDataItem> list;
        if (accessibilityServiceList != null) {
            // Presizes the result to the collection size, or 10 when the iterable's size is
            // unknown.
            list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(accessibilityServiceList, 10));
            for (AccessibilityServiceInfo service : accessibilityServiceList) {
                Intrinsics.checkExpressionValueIsNotNull(service, "service");
                ServiceInfo serviceInfo = service.getResolveInfo().serviceInfo;
                String packageName = serviceInfo.packageName;
                Intrinsics.checkExpressionValueIsNotNull(packageName, "serviceInfo.packageName");
                // May be null when the cache has no entry; every value derived from it below then
                // falls back to a sentinel.
                PackageInfo packageInfo = ((PackageCache) apkSource).getPackageInfo(packageName);
                ApplicationInfo applicationInfo = packageInfo != null ? packageInfo.applicationInfo : null;

                String serviceName = serviceInfo.name;
                Intrinsics.checkExpressionValueIsNotNull(serviceName, "serviceInfo.name");

                String appPackageName = serviceInfo.packageName;
                Intrinsics.checkExpressionValueIsNotNull(appPackageName, "serviceInfo.packageName");

                Integer applicationVersion;
                // On API 28 and later the long version code is cast to int; earlier levels read
                // the int versionCode field directly.
                if (AppContext.AppLog.isApi28OrLater()) {
                    if (packageInfo != null) {
                        applicationVersion = (int) packageInfo.getLongVersionCode();
                    } else {
                        applicationVersion = null;
                    }
                } else {
                    if (packageInfo != null) {
                        applicationVersion = packageInfo.versionCode;
                    } else {
                        applicationVersion = null;
                    }
                }
                // A service whose package could not be resolved reports version -1.
                int accessibilityAppVersionCode = applicationVersion != null ? applicationVersion.intValue() : -1;

                // A service with no application info, or a null sourceDir, reports the path as
                // "unknown".
                String accessibilityAppSourceDir = applicationInfo != null ? applicationInfo.sourceDir : null;
                if (accessibilityAppSourceDir == null) {
                    accessibilityAppSourceDir = "unknown";
                }

                // The APK hash is only requested when application info exists; otherwise, or if
                // the cache returns null, the hash is "unknown".
                String apkHash = applicationInfo != null ? AppDiffRegistry.INSTANCE.getHashesCache().getApkHash(applicationInfo) : null;
                if (apkHash == null) {
                    apkHash = "unknown";
                }

                Signature[] signatures;
                // On API 28 and later the signers come from signingInfo, and on earlier levels
                // from the signatures array; a null at any step leaves signatures null, which
                // becomes an empty hash list.
                if (AppContext.AppLog.isApi28OrLater()) {
                    if (packageInfo != null) {
                        SigningInfo signingInfo = packageInfo.signingInfo;
                        if (signingInfo != null) {
                            signatures = signingInfo.getApkContentsSigners();
                        } else {
                            signatures = null;
                        }
                    } else {
                        signatures = null;
                    }
                } else {
                    if (packageInfo != null) {
                        signatures = packageInfo.signatures;
                    } else {
                        signatures = null;
                    }
                }

                List<String> accessibilityAppSignaturesHashes;
                if (signatures != null) {
                    // Each signature is hashed through the shared cache, and the hashes keep the
                    // order of the signer array.
                    List<String> signatureHashes = new ArrayList<>(signatures.length);
                    for (Signature signature : signatures) {
                        HashesCache hashesCache = AppDiffRegistry.INSTANCE.getHashesCache();
                        Intrinsics.checkExpressionValueIsNotNull(signature, "it");
                        signatureHashes.add(hashesCache.getSignatureHash(signature));
                    }
                    accessibilityAppSignaturesHashes = signatureHashes;
                } else {
                    accessibilityAppSignaturesHashes = CollectionsKt.emptyList();
                }

                String capabilitiesString = capabilitiesToString(service.getCapabilities());

                String feedbackTypeString;
                // Matching is by exact equality, not by bit test, so a value that combines bits,
                // such as 5 (spoken plus audible), falls through to "unknown".
                int feedbackType = service.feedbackType;
                if (feedbackType == 4) {
                    feedbackTypeString = "FEEDBACK_AUDIBLE";
                } else if (feedbackType == 16) {
                    feedbackTypeString = "FEEDBACK_GENERIC";
                } else if (feedbackType == 2) {
                    feedbackTypeString = "FEEDBACK_HAPTIC";
                } else if (feedbackType == 1) {
                    feedbackTypeString = "FEEDBACK_SPOKEN";
                } else if (feedbackType == 8) {
                    feedbackTypeString = "FEEDBACK_VISUAL";
                } else if (feedbackType == (AppContext.AppLog.isAtLeastR() ? 32 : -1)) {
                    feedbackTypeString = "FEEDBACK_BRAILLE";
                } else {
                    feedbackTypeString = "unknown";
                }

                String flagsString = flagsToString(service.flags);

                // The enabled test is a case-sensitive substring search for the service's class
                // name; for example, a setting of "pkg/pkg.MyService" marks the service named
                // pkg.MyService as enabled.
                String enabledServiceName = serviceInfo.name;
                Intrinsics.checkExpressionValueIsNotNull(enabledServiceName, "serviceInfo.name");
                // A service counts as enabled when its name appears in the secure setting
                boolean serviceEnabled = StringsKt.contains((CharSequence) enabledServices, (CharSequence) enabledServiceName, false);

                // Arguments follow the constructor's parameter order; all reference values here
                // are already non-null through the fallbacks above.
                list.add(new AccessibilityServiceDataItem(serviceName, appPackageName, accessibilityAppVersionCode, accessibilityAppSourceDir, apkHash, accessibilityAppSignaturesHashes, capabilitiesString, feedbackTypeString, flagsString, serviceEnabled));
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Keeps the name of each table entry whose bit is set in the mask and joins the names with
     * commas in table order. For example, mask 3 on Nougat gives
     * "CAN_RETRIEVE_WINDOW_CONTENT,CAN_REQUEST_TOUCH_EXPLORATION", and mask 0 gives "". With limit
     * -1 nothing is truncated, so "..." never appears.
     */
    private String capabilitiesToString(int mask) {
        Map<Integer, String> names = capabilityNames;

        Collection matched = new ArrayList();
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            // The boxed result is unboxed for the comparison, so this is a plain test of whether
            // the bit is set.
            String name = (Integer.valueOf(((Number) entry.getKey()).intValue() & mask) != 0) ? (String) entry.getValue() : null;
            if (name != null) {
                matched.add(name);
            }
        }
        return CollectionsKt.joinToString((Iterable) (List) matched, (CharSequence) ",", "", "", -1, "...", null);
    }

    /**
     * Same algorithm as capabilitiesToString but over flagNames; set bits that have no table
     * entry, such as 128, are dropped silently, and mask 0 or an empty table gives "".
     */
    private String flagsToString(int mask) {
        Map<Integer, String> names = flagNames;
        Collection matched = new ArrayList();
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            String name = (Integer.valueOf(((Number) entry.getKey()).intValue() & mask) != 0) ? (String) entry.getValue() : null;
            if (name != null) {
                matched.add(name);
            }
        }
        return CollectionsKt.joinToString((Iterable) (List) matched, (CharSequence) ",", "", "", -1, "...", null);
    }

    static {
        Map<Integer, String> capabilityMap;
        // The base capability names exist from JellyBean MR2 on and Nougat adds two more; below
        // JellyBean MR2 the map is empty and every service reports an empty capability string.
        if (AppContext.AppLog.isApi18OrLater()) {
            Map<Integer, String> baseCapabilities = MapsKt.mapOf(new Pair[]{TuplesKt.to(Integer.valueOf(1), "CAN_RETRIEVE_WINDOW_CONTENT"), TuplesKt.to(Integer.valueOf(2), "CAN_REQUEST_TOUCH_EXPLORATION"), TuplesKt.to(Integer.valueOf(8), "CAN_REQUEST_FILTER_KEY_EVENTS")});
            if (AppContext.AppLog.isApi24OrLater()) {
                // plus returns a new map with the Nougat entries after the base ones, so joined
                // strings list those capabilities last.
                capabilityMap = MapsKt.plus(baseCapabilities, (Map<? extends Integer, ? extends String>) MapsKt.mapOf(new Pair[]{TuplesKt.to(Integer.valueOf(16), "CAN_CONTROL_MAGNIFICATION"), TuplesKt.to(Integer.valueOf(32), "CAN_PERFORM_GESTURES")}));
            } else {
                capabilityMap = baseCapabilities;
            }
        } else {
            capabilityMap = MapsKt.emptyMap();
        }
        capabilityNames = capabilityMap;

        // Six flag bits are defined from API 18 on, and bit 64 is added on Lollipop and later.
        Map<Integer, String> flagMap;
        if (AppContext.AppLog.isApi18OrLater()) {
            Map<Integer, String> map = MapsKt.mapOf(new Pair[]{TuplesKt.to(Integer.valueOf(1), "GESTURE_DETECTION_START"), TuplesKt.to(Integer.valueOf(2), "GESTURE_DETECTION_START"), TuplesKt.to(Integer.valueOf(4), "GESTURE_DETECTION_START"), TuplesKt.to(Integer.valueOf(8), "GESTURE_DETECTION_START"), TuplesKt.to(Integer.valueOf(32), "GESTURE_DETECTION_START"), TuplesKt.to(Integer.valueOf(16), "GESTURE_DETECTION_START")});

            // Between API 18 and 20 this check makes the table empty, so services on those levels,
            // like those below 18, report an empty flag string.
            boolean lollipopOrNewer = Build.VERSION.SDK_INT >= 21;
            if (!lollipopOrNewer) {
                flagMap = MapsKt.emptyMap();
            } else {
                flagMap = MapsKt.plus(map, (Map<? extends Integer, ? extends String>) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(64), "GESTURE_DETECTION_START")));
            }
        } else {
            flagMap = MapsKt.emptyMap();
        }
        // Assigned once here; both name tables are only read after class initialisation.
        flagNames = flagMap;
    }
}
