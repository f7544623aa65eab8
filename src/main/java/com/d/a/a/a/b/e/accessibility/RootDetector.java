/*
 * Gathers five root indicators and packs them into a RootDetectorData value. compute runs its
 * checks in a fixed order: the build tag test, a scan of the shared package cache for listed
 * package names, an existence probe over suPaths, a write probe over writableDirs, and a
 * subprocess probe through canRunSu for each entry of whichPaths. Each list scan stops at its
 * first hit, so a true flag only says that at least one entry matched. No state is kept, so each
 * compute call repeats every probe against the current device.
 */
package com.d.a.a.a.b.e.accessibility;

import android.os.Build;
import android.util.Log;

import com.sdk.device.profile.core.api.SecurityCheck;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class RootDetector extends AccessibilityDataProvider implements SecurityCheck {

    /**
     * Compared by exact, case-sensitive equality with each installed package name from the cache,
     * so a package installed under any other name is not reported.
     */
    private final List<String> knownSuPackages = CollectionsKt.listOf(new String[]{"com.noshufou.android.su",
            "com.thirdparty.superuser", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine", "com.topjohnwu.magisk"});

    /**
     * These paths are only tested with File.exists, so a file here counts even if it cannot be
     * read or executed.
     */
    private final List<String> suPaths = CollectionsKt.listOf(new String[]{"/system/bin/su", "/system/xbin/su",
            "/sbin/su", "/system/su", "/system/bin/.ext/.su", "/system/xbin/mu",
            "/system/usr/we-need-root/su-backup", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/sudo/busybox"});

    /**
     * Probed with File.canWrite from this app's own process; one writable entry, "/" included, is
     * enough to set the fourth flag.
     */
    private final List<String> writableDirs = CollectionsKt.listOf(new String[]{"/data", "/system", "/system/bin",
            "/system/sbin", "/system/xbin", "/vendor/bin", "/sys", "/sbin", "/etc", "/proc", "/dev", "/"});

    /**
     * Each entry is launched as "<entry> su"; the last one is a bare name, so which executable
     * runs is left to how the process launcher resolves it.
     */
    private final List<String> whichPaths = CollectionsKt.listOf(new String[]{"/system/xbin/which",
            "/system/bin/which", "which"});

    @Override
    public Object compute() {
        boolean test1 = isTestKeysBuild();
        // The cast requires the registry's source to be a PackageCache; any other type makes
        // compute throw ClassCastException before any flag is returned.
        PackageCache packageCache = (PackageCache) AppDiffRegistry.INSTANCE.getApkSource();
        boolean test2;
        List<ApkKey> allPackages = packageCache.getAllPackages();

        packageSearch:
        {
            // A List is always a Collection, so this only skips the scan when the cache holds no
            // packages, which leaves test2 false.
            if (!(allPackages instanceof Collection) || !allPackages.isEmpty()) {
                Iterator<ApkKey> packageIterator = allPackages.iterator();

                while (packageIterator.hasNext()) {
                    ApkKey apkKey = packageIterator.next();
                    if (this.knownSuPackages.contains(apkKey.getPackageName())) {
                        test2 = true;
                        // Leaving the labelled block skips the false assignment below, so the
                        // first matching package decides the flag and later packages are not read.
                        break packageSearch;
                    }
                }
            }

            test2 = false;
        }

        boolean test3;
        suPathSearch:
        {

            List<String> suPaths = this.suPaths;
            if (!(suPaths instanceof Collection) || !suPaths.isEmpty()) {
                Iterator<String> pathIterator = suPaths.iterator();

                while (pathIterator.hasNext()) {
                    String path = pathIterator.next();
                    if ((new File(path)).exists()) {
                        test3 = true;
                        break suPathSearch;
                    }
                }
            }

            test3 = false;
        }

        boolean test4;
        writableDirSearch:
        {
            List<String> writableDirs = this.writableDirs;
            if (!(writableDirs instanceof Collection) || !writableDirs.isEmpty()) {
                Iterator<String> dirIterator = writableDirs.iterator();

                while (dirIterator.hasNext()) {
                    String dir = dirIterator.next();
                    // The loop stops at the first writable entry; for example, if "/data" is not
                    // writable but "/system" is, test4 becomes true and the remaining directories
                    // are never probed.
                    if ((new File(dir)).canWrite()) {
                        test4 = true;
                        break writableDirSearch;
                    }
                }
            }

            test4 = false;
        }

        boolean test5;
        whichSearch:
        {
            List<String> whichPaths = this.whichPaths;
            if (!(whichPaths instanceof Collection) || !whichPaths.isEmpty()) {
                Iterator<String> whichIterator = whichPaths.iterator();

                while (whichIterator.hasNext()) {
                    String whichPath = whichIterator.next();
                    // Every entry spawns a process and blocks until its first output line or end
                    // of stream, so this is the slowest of the five checks.
                    if (this.canRunSu(whichPath)) {
                        test5 = true;
                        break whichSearch;
                    }
                }
            }
            test5 = false;
        }
        return new RootDetector.RootDetectorData(test1, test2, test3, test4, test5);
    }

    /**
     * True only when Build.TAGS is non-null, not blank, and contains "test-keys" with case
     * respected; "release-keys" gives false, "test-keys" gives true, and a null tag string returns
     * false without calling contains.
     */
    private final boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        boolean blank;
        if (tags != null && !StringsKt.isBlank(tags)) {
            blank = false;
        } else {
            blank = true;
        }

        if (!blank && StringsKt.contains(tags, "test-keys", false)) {
            return true;
        }
        return false;
    }

    // Runs "<program> su" and reports whether it printed at least one line.
    private final boolean canRunSu(String program) {
        Process process = null;
        boolean errors = false;

        try {
            process = Runtime.getRuntime().exec(new String[]{program, "su"});
            InputStream inputStream = process.getInputStream();
            // Only standard output is read, decoded as UTF-8; a program that writes only to
            // standard error yields false.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            Throwable cause = null;

            boolean lineRead;
            try {
                // readLine returns null at end of stream, so a program that exits silently gives
                // false, while any printed line, whatever it says, gives true.
                lineRead = reader.readLine() != null;
            } catch (Throwable readError) {
                cause = readError;
                throw readError;
            } finally {
                CloseableKt.closeFinally(reader, cause);
            }

            // errors is set only once the reader has closed, so a failure at any earlier point
            // leaves it false and every exception path returns false.
            errors = lineRead;
        } catch (Throwable error) {
            // A failure to start or read the program is logged instead of thrown, so one missing
            // which binary does not stop compute from trying the next entry.
            if (AppLog.isEnabled()) {
                String tag = AppLog.tagOf(this);
                String message = "Cannot run " + program + ".";
                String text;
                if (message != null) {
                    text = message.toString();
                    if (text != null) {
                        // The message is split into pieces of at most 4000 characters, each logged
                        // as its own warning; "Cannot run which." fits in one piece.
                        Iterator<String> partIterator = StringsKt.chunked(text, 4000).iterator();

                        while (partIterator.hasNext()) {
                            String part = partIterator.next();
                            Log.w(tag, part);
                        }

                        // Returning from inside the catch still runs the finally block, so the
                        // child process is destroyed on this path too.
                        return errors;
                    }
                }

                text = "null";
                Iterator<String> partIterator = StringsKt.chunked(text, 4000).iterator();

                while (partIterator.hasNext()) {
                    String part = partIterator.next();
                    Log.w(tag, part);
                }
            }
        } finally {
            // Runs after a successful read as well, because only the first line is needed and the
            // child may still be running.
            if (process != null) {
                process.destroy();
            }

        }

        return errors;
    }

    public static final class RootDetectorData {
        private final boolean test1;
        private final boolean test2;
        private final boolean test3;
        private final boolean test4;
        private final boolean test5;

        public RootDetectorData(boolean test1, boolean test2, boolean test3, boolean test4, boolean test5) {
            this.test1 = test1;
            this.test2 = test2;
            this.test3 = test3;
            this.test4 = test4;
            this.test5 = test5;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof RootDetectorData) {
                    RootDetectorData other = (RootDetectorData) o;
                    if (this.test1 == other.test1 && this.test2 == other.test2 && this.test3 == other.test3 && this.test4 == other.test4 && this.test5 == other.test5) {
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
            // Each flag adds a 0 or 1 digit in base 31, so all five true gives 954305, all false
            // gives 0, and no two flag patterns share a hash.
            int result = this.test1 ? 1 : 0;
            result = result * 31 + (this.test2 ? 1 : 0);
            result = result * 31 + (this.test3 ? 1 : 0);
            result = result * 31 + (this.test4 ? 1 : 0);
            result = result * 31 + (this.test5 ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RootDetectorData(test1=").append(this.test1);
            builder.append(", test2=").append(this.test2);
            builder.append(", test3=").append(this.test3);
            builder.append(", test4=").append(this.test4);
            builder.append(", test5=").append(this.test5).append(")");
            return builder.toString();
        }
    }
}
