/*
 * Groups the immutable value types that make up the INSTALLED_APPS data. AppEntry describes one
 * app, InstalledAppPermission names one entry of the permission table, and Data holds either the
 * full app list or the added and removed entries of a diff, together with that table. Every
 * constructor stores the lists it is given as they are, so later changes by the caller show
 * through these objects.
 */
package com.d.a.a.a.b.e.accessibility;

import java.util.List;

/**
 * The INSTALLED_APPS data: one entry per app, with permissions as indices into a shared table.
 */
public final class InstalledAppsInfo {

    /**
     * The private constructor means the outer class is never instantiated; it only groups the
     * nested types.
     */
    private InstalledAppsInfo() {
    }

    /**
     * One installed app: its names, installer, source directory, SDK and version numbers, and hash
     * lists.
     */
    public static final class AppEntry {
        private final String installedAppName;
        private final List<List<String>> installedAppFileHashesWithNames;
        private final String installedAppInstaller;
        private final String installedAppPackageName;
        private final List<String> installedAppOther;
        /**
         * Each Integer is an index into the permission table held by Data, not a permission name.
         */
        private final List<Integer> installedAppPermissions;
        private final List<String> installedAppSignatureHashes;
        private final String installedAppSourceDir;
        private final int installedAppTargetSdk;
        private final int installedAppVersionCode;
        private final String installedAppVersionName;

        /**
         * The arguments are assigned field by field in declaration order; the lists are kept by
         * reference.
         */
        public AppEntry(String name, List<List<String>> fileHashesWithNames, String installer, String packageName,
                        List<String> other, List<Integer> permissions, List<String> signatureHashes, String sourceDir,
                        int targetSdk, int versionCode, String versionName) {
            this.installedAppName = name;
            this.installedAppFileHashesWithNames = fileHashesWithNames;
            this.installedAppInstaller = installer;
            this.installedAppPackageName = packageName;
            this.installedAppOther = other;
            this.installedAppPermissions = permissions;
            this.installedAppSignatureHashes = signatureHashes;
            this.installedAppSourceDir = sourceDir;
            this.installedAppTargetSdk = targetSdk;
            this.installedAppVersionCode = versionCode;
            this.installedAppVersionName = versionName;
        }
    }

    /**
     * Gives a permission name its index, which is how an AppEntry's permission numbers get
     * resolved to names.
     */
    public static final class InstalledAppPermission {
        private final String permissionName;
        private final int permissionIndex;

        public InstalledAppPermission(String name, int index) {
            this.permissionName = name;
            this.permissionIndex = index;
        }
    }

    /**
     * A full list, or a diff (version, checksum, added, removed), and the permission table.
     */
    public static final class Data {
        private final List<AppEntry> installedApps;
        /**
         * This is an Integer rather than an int, so it can hold null, unlike the int fields of
         * AppEntry.
         */
        private final Integer installedAppsDiffVersion;
        private final String installedAppsDiffChecksum;
        private final List<AppEntry> installedAppsAdded;
        private final List<AppEntry> installedAppsRemoved;
        private final List<InstalledAppPermission> installedAppsPermissions;

        /**
         * Any list argument can be null here, because nothing checks it.
         */
        public Data(List<AppEntry> installedApps, Integer diffVersion, String diffChecksum, List<AppEntry> added,
                    List<AppEntry> removed, List<InstalledAppPermission> permissions) {
            this.installedApps = installedApps;
            this.installedAppsDiffVersion = diffVersion;
            this.installedAppsDiffChecksum = diffChecksum;
            this.installedAppsAdded = added;
            this.installedAppsRemoved = removed;
            this.installedAppsPermissions = permissions;
        }
    }
}
