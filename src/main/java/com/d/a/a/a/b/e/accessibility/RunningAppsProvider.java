/*
 * Describes each process the activity manager reports as running, enriched from the shared package
 * cache. getRunningApps matches each process to an installed package by the first name in the
 * process's package list, then reads that package's ApplicationInfo; compute wraps the list in
 * RunningAppsInfoData. A process with no match, or whose ApplicationInfo lookup returns null,
 * becomes a placeholder entry with "unknown" fields plus its own process name. The output holds
 * one entry per reported process, in the activity manager's order.
 */
package com.d.a.a.a.b.e.accessibility;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RunningAppsProvider extends AccessibilityDataProvider {
    public List<RunningAppInfo> getRunningApps() {
        // The cast requires the registry's source to be a PackageCache; any other type throws
        // ClassCastException before anything is listed.
        PackageCache packageCache = (PackageCache) AppDiffRegistry.INSTANCE.getApkSource();
        Iterable<ApkKey> installedApps = packageCache.getAllPackages();
        // Get running applications.
        Iterable runningProcesses = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getActivityManager().getRunningAppProcesses();
        // collectionSizeOrDefault takes the size when the value is a Collection and 10 otherwise,
        // so the list is pre-sized for one entry per process.
        ArrayList<RunningAppInfo> runningApps = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningProcesses, 10));

        for (ActivityManager.RunningAppProcessInfo runningProcess : (Iterable<ActivityManager.RunningAppProcessInfo>) runningProcesses) {
            ApkKey installedApk = null;
            // The installed list is scanned from its start for every process, so the cost grows
            // with processes times installed packages.
            Iterator<ApkKey> installedIterator = installedApps.iterator();

            while (installedIterator.hasNext()) {
                ApkKey candidate = installedIterator.next();
                boolean matches = false;
                // Only pkgList[0] is compared: a process hosting several packages is attributed to
                // its first package, and one with an empty list never matches.
                if (runningProcess.pkgList.length != 0) {
                    matches = Intrinsics.areEqual(candidate.getPackageName(), runningProcess.pkgList[0]);
                }
                if (matches) {
                    installedApk = candidate;
                    break;
                }
            }

            RunningAppsProvider.RunningAppInfo runningAppsInfoData;
            if (installedApk == null) {
                // The placeholder keeps the running process name, the one field that still tells
                // such entries apart.
                runningAppsInfoData = new RunningAppsProvider.RunningAppInfo("unknown", "unknown", runningProcess.processName, "unknown");
            } else {
                // The cache is queried again by name; a null answer sends the process to the
                // placeholder branch below, just like an unmatched process.
                ApplicationInfo applicationInfo = packageCache.getApplicationInfo(installedApk.getPackageName());
                if (applicationInfo != null) {
                    // ApplicationInfo.name holds the Application class named in the manifest, not
                    // the user-visible label; it is passed to AppLog.orDefault together with
                    // "unknown".
                    String applicationName = AppLog.orDefault(applicationInfo.name, "unknown");
                    String packageName = applicationInfo.packageName;
                    // This is the process name from ApplicationInfo, not the running process's own
                    // name, so two running processes of one app produce equal entries.
                    String processName = applicationInfo.processName;
                    String sourceDir = applicationInfo.sourceDir;
                    runningAppsInfoData = new RunningAppsProvider.RunningAppInfo(applicationName, packageName, processName, sourceDir);
                } else {
                    runningAppsInfoData = new RunningAppsProvider.RunningAppInfo("unknown", "unknown", runningProcess.processName, "unknown");
                }
            }

            runningApps.add(runningAppsInfoData);
        }

        return runningApps;
    }

    @Override
    public Object compute() {
        List<RunningAppInfo> runningApps = this.getRunningApps();
        // Nothing is cached, so every compute call queries the activity manager and the package
        // cache again.
        return new RunningAppsProvider.RunningAppsInfoData(runningApps);
    }

    /**
     * Wrapper whose equality and hash delegate to the list, so both entry order and every field of
     * each entry matter.
     */
    public static final class RunningAppsInfoData {
        private final List<RunningAppsProvider.RunningAppInfo> runningApps;

        public RunningAppsInfoData(List<RunningAppsProvider.RunningAppInfo> runningApps) {
            this.runningApps = runningApps;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RunningAppsProvider.RunningAppsInfoData) {
                    RunningAppsProvider.RunningAppsInfoData other = (RunningAppsProvider.RunningAppsInfoData) o;
                    if (Intrinsics.areEqual(this.runningApps, other.runningApps)) {
                        return true;
                    }

                    return false;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            List<RunningAppsProvider.RunningAppInfo> runningApps = this.runningApps;
            return runningApps != null ? runningApps.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RunningAppsInfoData(runningApps=").append(this.runningApps).append(")");
            return builder.toString();
        }
    }

    /**
     * Holds four strings exactly as given; equality compares all four with null-aware checks, and
     * a null field hashes as 0.
     */
    public static final class RunningAppInfo {
        private final String runningAppApplicationName;
        private final String runningAppPackageName;
        private final String runningAppProcessName;
        private final String runningAppSourceDir;

        public final String getApplicationName() {
            return this.runningAppApplicationName;
        }

        public final String getPackageName() {
            return this.runningAppPackageName;
        }

        public final String getProcessName() {
            return this.runningAppProcessName;
        }

        public final String getSourceDir() {
            return this.runningAppSourceDir;
        }

        public RunningAppInfo(String runningAppApplicationName, String runningAppPackageName, String runningAppProcessName, String runningAppSourceDir) {
            this.runningAppApplicationName = runningAppApplicationName;
            this.runningAppPackageName = runningAppPackageName;
            this.runningAppProcessName = runningAppProcessName;
            this.runningAppSourceDir = runningAppSourceDir;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RunningAppsProvider.RunningAppInfo) {
                    RunningAppsProvider.RunningAppInfo other = (RunningAppsProvider.RunningAppInfo) o;
                    if (Intrinsics.areEqual(this.runningAppApplicationName, other.runningAppApplicationName) && Intrinsics.areEqual(this.runningAppPackageName, other.runningAppPackageName) && Intrinsics.areEqual(this.runningAppProcessName, other.runningAppProcessName) && Intrinsics.areEqual(this.runningAppSourceDir, other.runningAppSourceDir)) {
                        return true;
                    }

                    return false;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String value = this.runningAppApplicationName;
            // Combines as ((h1*31 + h2)*31 + h3)*31 + h4 with h1 to h4 taken from the fields in
            // declaration order; four null fields give 0.
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.runningAppPackageName;
            result = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.runningAppProcessName;
            result = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.runningAppSourceDir;
            return result + (value != null ? value.hashCode() : 0);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The printed label is "RunningAppsInfoDataItem" rather than the class name, which is
            // the text to look for in logs.
            builder.append("RunningAppsInfoDataItem(runningAppApplicationName=").append(this.runningAppApplicationName)
                    .append(", runningAppPackageName=").append(this.runningAppPackageName)
                    .append(", runningAppProcessName=").append(this.runningAppProcessName)
                    .append(", runningAppSourceDir=").append(this.runningAppSourceDir).append(")");
            return builder.toString();
        }
    }
}
