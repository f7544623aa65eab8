/*
 * Lists running apps whose package holds the SYSTEM_ALERT_WINDOW permission, which lets an app
 * draw over others. findOverlayApps takes the running-app list from a fresh RunningAppsProvider,
 * keeps entries whose package the package manager reports as granted, then copies each kept entry
 * into a RunningOverlayAppInfo. compute wraps that list in RunningOverlayAppsInfoData. Order
 * follows the running-app list and nothing is cached between calls.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.pm.PackageManager;

import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RunningOverlayAppsProvider extends AccessibilityDataProvider {
    private final List<RunningOverlayAppsProvider.RunningOverlayAppInfo> findOverlayApps() {
        PackageManager packageManager = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getPackageManager();
        // A new provider means a full process and package scan on every call, including its
        // placeholder entries whose package name is the literal "unknown".
        List<RunningAppsProvider.RunningAppInfo> runningApps = (new RunningAppsProvider()).getRunningApps();
        ArrayList<RunningAppsProvider.RunningAppInfo> overlayCapableApps = new ArrayList<>();

        for (RunningAppsProvider.RunningAppInfo app : runningApps) {
            // Checked once per running-app entry, so a package with several running processes is
            // checked once for each of them.
            int permissionState = packageManager.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", app.getPackageName());
            boolean granted;
            // 0 is PackageManager.PERMISSION_GRANTED; any other return value counts as not granted
            // and drops the entry.
            if (permissionState == 0) {
                granted = true;
            } else {
                granted = false;
            }

            if (granted) {
                overlayCapableApps.add(app);
            }
        }

        // Sized to the filtered list, since the mapping below produces exactly one overlay record
        // per kept app.
        ArrayList<RunningOverlayAppsProvider.RunningOverlayAppInfo> overlayApps = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(overlayCapableApps, 10));

        for (RunningAppsProvider.RunningAppInfo app : overlayCapableApps) {
            // The name goes through AppLog.orDefault with "unknown" once more, on top of the same
            // step already taken when the running-app record was built.
            String applicationName = AppLog.orDefault(app.getApplicationName(), "unknown");
            String packageName = app.getPackageName();
            String processName = app.getProcessName();
            String sourceDir = app.getSourceDir();
            // Fields are copied one to one, so each overlay record mirrors the running-app record
            // of the same process.
            RunningOverlayAppsProvider.RunningOverlayAppInfo obj = new RunningOverlayAppsProvider.RunningOverlayAppInfo(applicationName, packageName, processName, sourceDir);
            overlayApps.add(obj);
        }

        return overlayApps;
    }

    @Override
    public Object compute() {
        return new RunningOverlayAppsProvider.RunningOverlayAppsInfoData(this.findOverlayApps());
    }

    /**
     * Wrapper whose equality and hash follow the list's contents and order; a null list hashes to
     * 0.
     */
    public static final class RunningOverlayAppsInfoData {
        private final List<RunningOverlayAppsProvider.RunningOverlayAppInfo> runningOverlayApps;

        public RunningOverlayAppsInfoData(List<RunningOverlayAppsProvider.RunningOverlayAppInfo> runningOverlayApps) {
            this.runningOverlayApps = runningOverlayApps;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RunningOverlayAppsProvider.RunningOverlayAppsInfoData) {
                    RunningOverlayAppsProvider.RunningOverlayAppsInfoData other = (RunningOverlayAppsProvider.RunningOverlayAppsInfoData) o;
                    if (Intrinsics.areEqual(this.runningOverlayApps, other.runningOverlayApps)) {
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
            List<RunningOverlayAppsProvider.RunningOverlayAppInfo> runningOverlayApps = this.runningOverlayApps;
            return runningOverlayApps != null ? runningOverlayApps.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RunningOverlayAppsInfoData(runningOverlayApps=").append(this.runningOverlayApps).append(")");
            return builder.toString();
        }
    }
    /**
     * Separate type from RunningAppInfo with identical fields; equals uses an instanceof check, so
     * a record of the other type never compares equal even with the same values.
     */
    public static final class RunningOverlayAppInfo {
        private final String runningOverlayAppApplicationName;
        private final String runningOverlayAppPackageName;
        private final String runningOverlayAppProcessName;
        private final String runningOverlayAppSourceDir;

        public RunningOverlayAppInfo(String runningOverlayAppApplicationName, String runningOverlayAppPackageName, String runningOverlayAppProcessName, String runningOverlayAppSourceDir) {
            this.runningOverlayAppApplicationName = runningOverlayAppApplicationName;
            this.runningOverlayAppPackageName = runningOverlayAppPackageName;
            this.runningOverlayAppProcessName = runningOverlayAppProcessName;
            this.runningOverlayAppSourceDir = runningOverlayAppSourceDir;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RunningOverlayAppsProvider.RunningOverlayAppInfo) {
                    RunningOverlayAppsProvider.RunningOverlayAppInfo other = (RunningOverlayAppsProvider.RunningOverlayAppInfo) o;
                    if (Intrinsics.areEqual(this.runningOverlayAppApplicationName, other.runningOverlayAppApplicationName) && Intrinsics.areEqual(this.runningOverlayAppPackageName, other.runningOverlayAppPackageName) && Intrinsics.areEqual(this.runningOverlayAppProcessName, other.runningOverlayAppProcessName) && Intrinsics.areEqual(this.runningOverlayAppSourceDir, other.runningOverlayAppSourceDir)) {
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
            String value = this.runningOverlayAppApplicationName;
            // Combines as ((h1*31 + h2)*31 + h3)*31 + h4 over the four fields in declaration
            // order, with null counting as 0.
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.runningOverlayAppPackageName;
            result = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.runningOverlayAppProcessName;
            result = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.runningOverlayAppSourceDir;
            return result + (value != null ? value.hashCode() : 0);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The printed label is "RunningOverlayAppsInfoDataItem", not the class name.
            builder.append("RunningOverlayAppsInfoDataItem(runningOverlayAppApplicationName=").append(this.runningOverlayAppApplicationName).append(", runningOverlayAppPackageName=").append(this.runningOverlayAppPackageName).append(", runningOverlayAppProcessName=").append(this.runningOverlayAppProcessName).append(", runningOverlayAppSourceDir=").append(this.runningOverlayAppSourceDir).append(")");
            return builder.toString();
        }
    }
}
