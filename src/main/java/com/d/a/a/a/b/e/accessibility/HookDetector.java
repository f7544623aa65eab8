/*
 * Collects three independent hook signals into one HookDetectionResult. The first asks whether any
 * installed package name matches a listed hook-app name. The second captures the current call
 * stack and flags it on a repeated ZygoteInit frame or a listed class and method pair. The third
 * reads this process's memory map and flags any .so or .jar path containing a listed name. compute
 * runs them in that order, with the map read last, inside the return. The package check and the
 * map check each log and record their own failures through addError and then report false rather
 * than throwing.
 */
package com.d.a.a.a.b.e.accessibility;

import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.d.a.a.a.b.message.ErrorCode;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.mobile.android.internal.data.scan.ApkSource;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;
import com.sdk.core.internal.app.system.common.AppContext;
import com.d.a.a.a.task.Reporter;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class HookDetector extends AccessibilityDataProvider implements Reporter {
    /**
     * Compared by exact, case-sensitive equality against each installed package name.
     */
    private final List<String> hookAppPackages = CollectionsKt.listOf("com.saurik.substrate", "de.robv.android.xposed.installer");
    /**
     * Pairs of class name and method name; a frame must match both to count. A list, as one class
     * has two marked methods.
     */
    private final List<Pair<String, String>> hookStackMarkers = CollectionsKt.listOf(TuplesKt.to("com.saurik.substrate.MS$2", "invoked"), TuplesKt.to("de.robv.android.xposed.XposedBridge", "main"), TuplesKt.to("de.robv.android.xposed.XposedBridge", "handleHookedMethod"));
    /**
     * Matched as case-sensitive substrings of mapped file paths, so "XposedBridge.jar" matches any
     * path that contains it.
     */
    private final List<String> suspiciousLibraryNames = CollectionsKt.listOf("com.saurik.substrate", "XposedBridge.jar");

    /**
     * Returns true on the first installed package whose name equals an entry of hookAppPackages;
     * otherwise returns false, including when no packages are reported.
     */
    private final boolean checkHookAppInstalled() {
        try {
            Iterable<ApkSource.ApkKey> allPackages = ((ApkSource) AppDiffRegistry.INSTANCE.getApkSource()).getAllPackages();
            // The Collection and isEmpty test only skips the loop early for an empty collection;
            // any other Iterable is still walked in full.
            if (!(allPackages instanceof Collection) || !((Collection) allPackages).isEmpty()) {
                Iterator<ApkSource.ApkKey> packageIterator = allPackages.iterator();
                while (packageIterator.hasNext()) {
                    ApkSource.ApkKey apkKey = packageIterator.next();
                    Iterable<String> iterable = this.hookAppPackages;
                    boolean found = false;
                    if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                        Iterator<String> hookIterator = iterable.iterator();
                        while (hookIterator.hasNext()) {
                            if (Intrinsics.areEqual((Object) hookIterator.next(), (Object) apkKey.getPackageName())) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            if (AppContext.AppLog.isEnabled()) {
                String tagOf = AppContext.AppLog.tagOf(this);
                String str = "Error while looking for a hook app.";
                // The message is split into pieces of at most 4000 characters, each logged with
                // the throwable; this short message gives exactly one piece.
                for (String chunk : StringsKt.chunked((CharSequence) (str == null ? "null" : str), 4000)) {
                    Log.e(tagOf, chunk, e);
                }
            }
            // Records the failure through the default-argument form with no explicit ErrorCode,
            // unlike the map check, which passes its own code.
            addError$default(this, e, null, 1, null);
            return false;
        }
    }

    // Looks through the .so and .jar files mapped into this process.
    private final boolean checkSuspiciousSharedObjectInMemory() {
        // A failure to open or read the map file lands in the outer catch and yields false.
        try {
            // Builds the path from the process ID, for example "/proc/1234/maps" for pid 1234.
            FileReader fileReader = new FileReader("/proc/" + Process.myPid() + "/maps");
            // A FileReader is never a BufferedReader, so this always wraps it in an 8192-character
            // buffer.
            BufferedReader closeable = (BufferedReader) (!(((Object) fileReader) instanceof BufferedReader) ? new BufferedReader(fileReader, 8192) : (Object) fileReader);
            Throwable cause = null;
            try {
                // Lazily keeps lines containing ".so" or ".jar" and maps each one to its text
                // after the last space; for a line ending "fd:01 123 /data/x/XposedBridge.jar",
                // the path is "/data/x/XposedBridge.jar", which then matches.
                Iterator iterator = SequencesKt.map(SequencesKt.filter(TextStreamsKt.lineSequence(closeable), SharedObjectFilter.INSTANCE), MapLinePathParser.INSTANCE).iterator();
                while (iterator.hasNext()) {
                    String path = (String) iterator.next();
                    Iterable<String> iterable = this.suspiciousLibraryNames;
                    if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                        Iterator<String> nameIterator = iterable.iterator();
                        while (nameIterator.hasNext()) {
                            if (StringsKt.contains((CharSequence) path, (CharSequence) nameIterator.next(), false)) {
                                // Returning here still runs the finally block, so the reader is
                                // closed on an early match too.
                                return true;
                            }
                        }
                    }
                }
                Unit unit = Unit.INSTANCE;
                return false;
            } catch (Throwable e) {
                // The pending exception is kept so that closeFinally can close the reader without
                // a close failure replacing it; it is then rethrown to the outer catch.
                cause = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(closeable, cause);
            }
        } catch (Throwable e) {
            if (AppContext.AppLog.isEnabled()) {
                String tagOf = AppContext.AppLog.tagOf(this);
                String str = "Cannot determine if any suspicious object is present.";
                for (String chunk : StringsKt.chunked((CharSequence) (str == null ? "null" : str), 4000)) {
                    Log.e(tagOf, chunk, e);
                }
            }
            // Unlike the package check, this records the failure with a dedicated ErrorCode.
            addError(e, ErrorCode.IS_SUSPICIOUS_SHARED_OBJECT_IN_MEMORY_ERROR);
            Unit unit = Unit.INSTANCE;
            return false;
        }
    }

    @Override // com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider
    public Object compute() {
        // Runs before the stack is captured; its result is only passed through to the result.
        boolean checkHookAppInstalled = checkHookAppInstalled();
        try {
            // Throwing and catching a fresh exception captures the current thread's stack,
            // including every frame above compute.
            throw new Exception();
        } catch (Throwable e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            boolean suspicious = false;
            if (stackTrace != null) {
                int zygoteCount = 0;
                // A second ZygoteInit frame or a known hook frame marks the stack as hooked.
                search:
                for (StackTraceElement stackTraceElement : stackTrace) {
                    if (stackTraceElement != null) {
                        // Counts frames by exact class name; with frames A, ZygoteInit, B,
                        // ZygoteInit, the count reaches 2 at the fourth frame.
                        if (Intrinsics.areEqual((Object) stackTraceElement.getClassName(), (Object) "com.android.internal.os.ZygoteInit")) {
                            zygoteCount++;
                        }
                        // Checked on every frame, so the scan stops at the second ZygoteInit frame
                        // without testing that frame against the markers.
                        if (zygoteCount > 1) {
                            suspicious = true;
                            break;
                        }
                        Iterator<Pair<String, String>> markerIterator = this.hookStackMarkers.iterator();
                        while (markerIterator.hasNext()) {
                            Pair<String, String> next = markerIterator.next();
                            String key = next.getFirst();
                            String value = next.getSecond();
                            // Both parts must be equal: XposedBridge.main matches, but an
                            // XposedBridge frame with another method name does not.
                            if (Intrinsics.areEqual((Object) stackTraceElement.getClassName(), (Object) key) && Intrinsics.areEqual((Object) stackTraceElement.getMethodName(), (Object) value)) {
                                suspicious = true;
                                // The labeled break leaves both the marker loop and the frame loop
                                // at once.
                                break search;
                            }
                        }
                    }
                }
                // The map check runs only here, after the stack scan; both returns build the same
                // result.
                return new HookDetectionResult(checkHookAppInstalled, suspicious, checkSuspiciousSharedObjectInMemory());
            }
            // Reached only with a null stack trace, where suspicious stays false.
            return new HookDetectionResult(checkHookAppInstalled, suspicious, checkSuspiciousSharedObjectInMemory());
        }
    }

    /**
     * Immutable value holding the three signals; equality and hashing use all three flags.
     */
    public static final class HookDetectionResult {
        private final boolean isHookAppInstalled;
        private final boolean isStackTraceSuspicious;
        private final boolean isSuspiciousSharedObjectInMemory;

        public HookDetectionResult(boolean isHookAppInstalled, boolean isStackTraceSuspicious, boolean isSuspiciousSharedObjectInMemory) {
            this.isHookAppInstalled = isHookAppInstalled;
            this.isStackTraceSuspicious = isStackTraceSuspicious;
            this.isSuspiciousSharedObjectInMemory = isSuspiciousSharedObjectInMemory;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof HookDetectionResult) {
                    HookDetectionResult hookDetectionResult = (HookDetectionResult) obj;
                    if (this.isHookAppInstalled == hookDetectionResult.isHookAppInstalled && this.isStackTraceSuspicious == hookDetectionResult.isStackTraceSuspicious && this.isSuspiciousSharedObjectInMemory == hookDetectionResult.isSuspiciousSharedObjectInMemory) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override // java.lang.Object
        public int hashCode() {
            // Folds the flags as 1 or 0 with multiplier 31: (true, false, true) gives 1*31 = 31,
            // then (31+0)*31 = 961, then 961+1 = 962.
            int hookAppInstalled = this.isHookAppInstalled ? 1 : 0;
            int result = hookAppInstalled * 31;
            int stackTraceSuspicious = this.isStackTraceSuspicious ? 1 : 0;
            result = (result + stackTraceSuspicious) * 31;
            int sharedObjectInMemory = this.isSuspiciousSharedObjectInMemory ? 1 : 0;
            return result + sharedObjectInMemory;
        }

        @Override // java.lang.Object
        public String toString() {
            // Renders with the label HookDetectorData, for example
            // HookDetectorData(isHookAppInstalled=true, isStackTraceSuspicious=false,
            // isSuspiciousSharedObjectInMemory=false).
            StringBuilder sb = new StringBuilder("HookDetectorData(isHookAppInstalled=");
            sb.append(this.isHookAppInstalled);
            sb.append(", isStackTraceSuspicious=");
            sb.append(this.isStackTraceSuspicious);
            sb.append(", isSuspiciousSharedObjectInMemory=");
            sb.append(this.isSuspiciousSharedObjectInMemory);
            sb.append(")");
            return sb.toString();
        }
    }
}
