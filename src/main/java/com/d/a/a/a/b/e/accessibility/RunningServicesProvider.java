/*
 * Reports each service the activity manager lists as running, as one record per entry. compute
 * asks getRunningServices2 for up to Integer.MAX_VALUE entries, so no limit is applied on this
 * side, and wraps the records in RunningServicesInfoData. A null reply from the activity manager
 * becomes an empty list instead of an error. Each call queries afresh and keeps nothing.
 */
package com.d.a.a.a.b.e.accessibility;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RunningServicesProvider extends AccessibilityDataProvider {
    @Override
    public Object compute() {
        return new RunningServicesProvider.RunningServicesInfoData(this.getRunningServices2(Integer.MAX_VALUE));
    }

    private final List<RunningServicesProvider.RunningServiceInfo> getRunningServices2(int maxNum) {
        // maxNum goes straight to the activity manager, which returns at most that many entries.
        List<ActivityManager.RunningServiceInfo> runningServices = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getActivityManager().getRunningServices(maxNum);
        List<RunningServicesProvider.RunningServiceInfo> result;
        if (runningServices != null) {
            // Pre-sized to the reply's size, since each service entry maps to exactly one record.
            result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningServices, 10));

            for (ActivityManager.RunningServiceInfo info : runningServices) {
                // Both timestamps are copied without conversion, so consumers see the same time
                // base the activity manager reports.
                long activeSince = info.activeSince;
                long lastActivityTime = info.lastActivityTime;
                ComponentName service = info.service;
                // The package comes from the service's component while process is the process the
                // entry reports; they can differ, as with a service running in a named process
                // such as "com.example:remote" of package "com.example".
                String packageName = service.getPackageName();
                String process = info.process;
                RunningServicesProvider.RunningServiceInfo obj = new RunningServicesProvider.RunningServiceInfo(activeSince, lastActivityTime, packageName, process);
                result.add(obj);
            }
        } else {
            // Kotlin's emptyList is read-only, so callers must not add to the result in this case.
            result = CollectionsKt.emptyList();
        }

        return result;
    }

    public static final class RunningServicesInfoData {
        private final List<RunningServicesProvider.RunningServiceInfo> runningServices;

        public RunningServicesInfoData(List<RunningServicesProvider.RunningServiceInfo> runningServices) {
            this.runningServices = runningServices;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RunningServicesProvider.RunningServicesInfoData) {
                    RunningServicesProvider.RunningServicesInfoData other = (RunningServicesProvider.RunningServicesInfoData) o;
                    if (Intrinsics.areEqual(this.runningServices, other.runningServices)) {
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
            List<RunningServicesProvider.RunningServiceInfo> runningServices = this.runningServices;
            return runningServices != null ? runningServices.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RunningServicesInfoData(runningServices=").append(this.runningServices).append(")");
            return builder.toString();
        }
    }

    /**
     * Record of one running service; equality compares both timestamps exactly and both strings
     * null-aware.
     */
    public static final class RunningServiceInfo {
        private final long runningServiceActiveSince;
        private final long runningServiceLastActivityTime;
        private final String runningServicePackageName;
        private final String runningServiceProcessName;

        public RunningServiceInfo(long runningServiceActiveSince, long runningServiceLastActivityTime, String runningServicePackageName, String runningServiceProcessName) {
            this.runningServiceActiveSince = runningServiceActiveSince;
            this.runningServiceLastActivityTime = runningServiceLastActivityTime;
            this.runningServicePackageName = runningServicePackageName;
            this.runningServiceProcessName = runningServiceProcessName;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RunningServicesProvider.RunningServiceInfo) {
                    RunningServicesProvider.RunningServiceInfo other = (RunningServicesProvider.RunningServiceInfo) o;
                    if (this.runningServiceActiveSince == other.runningServiceActiveSince && this.runningServiceLastActivityTime == other.runningServiceLastActivityTime && Intrinsics.areEqual(this.runningServicePackageName, other.runningServicePackageName) && Intrinsics.areEqual(this.runningServiceProcessName, other.runningServiceProcessName)) {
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
            long activeSince = this.runningServiceActiveSince;
            long lastActivityTime = this.runningServiceLastActivityTime;
            String packageName = this.runningServicePackageName;
            // Each long is folded to an int as (int)(v ^ v >>> 32); for v = (1L << 32) + 5 that is
            // 1 ^ 5 = 4. The two folds and the two string hashes then combine with factor 31, null
            // strings counting as 0.
            int result = (((int) (activeSince ^ activeSince >>> 32) * 31 + (int) (lastActivityTime ^ lastActivityTime >>> 32)) * 31
                    + (packageName != null ? packageName.hashCode() : 0)) * 31;
            String processName = this.runningServiceProcessName;
            result += processName != null ? processName.hashCode() : 0;
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The printed label is "RunningServicesInfoDataItem", not the class name.
            builder.append("RunningServicesInfoDataItem(runningServiceActiveSince=").append(this.runningServiceActiveSince).append(", runningServiceLastActivityTime=").append(this.runningServiceLastActivityTime).append(", runningServicePackageName=").append(this.runningServicePackageName).append(", runningServiceProcessName=").append(this.runningServiceProcessName).append(")");
            return builder.toString();
        }
    }
}
