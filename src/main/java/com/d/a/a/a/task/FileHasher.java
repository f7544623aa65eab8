/*
 * Produces identifying strings for files on disk. getFastHash opens a path as a zip archive and
 * joins the stored CRC values of its manifest and dex entries, while getMd5Hash streams the whole
 * file through an MD5 digest. Both return "unknown" and log an error for failures of the listed
 * kinds, and rethrow any other throwable.
 */
package com.d.a.a.a.task;

import android.util.Log;

import com.sdk.core.internal.app.system.common.AppContext;

import org.jetbrains.annotations.NotNull;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FileHasher implements Reporter {

    public static final FileHasher instance = new FileHasher();

    private FileHasher() {
    }

    public final String getFastHash(@NotNull String path) throws IOException {
        // Subclasses such as FileNotFoundException also match, so a missing APK gives "unknown".
        final List<Throwable> expected = CollectionsKt.listOf(
                new ZipException(),
                new IOException(),
                new SecurityException(),
                new IllegalStateException()
        );
        var hex = "";
        try {
            var zipFile = new ZipFile(path);

            var crcs = new ArrayList<Long>();
            var manifest = zipFile.getEntry("AndroidManifest.xml");
            // A missing manifest contributes -1, so the result still has an entry in the first
            // position.
            crcs.add(manifest != null ? manifest.getCrc() : -1L);

            // Iterating through DEX files
            for (int i = 0; true; i++) {
                // i = 0 gives classes.dex, i = 1 classes2.dex, i = 2 classes3.dex; the scan stops
                // at the first missing name, so a gap hides any later dex files.
                var name = "classes" + (i > 0 ? String.valueOf(i + 1) : "") + ".dex";
                var dexFile = zipFile.getEntry(name);
                if (dexFile != null) {
                    crcs.add(dexFile.getCrc());
                } else {
                    break;
                }
            }

            for (long crc : crcs) {
                // CRCs are written in decimal with no separator: a manifest CRC of 123 and one dex
                // CRC of 456 give "123456".
                hex += crc;
            }

            if (AppContext.AppLog.isEnabled()) {
                String tag = AppContext.AppLog.tagOf(instance);
                for (String chunk : StringsKt.chunked("File fast hash:\n" + path + "\n" + hex, 4000)) {
                    Log.d(tag, chunk);
                }
            }
            zipFile.close();
        } catch (Throwable throwable) {
            // Throwables that match none of the sample types leave this method unchanged.
            if (expected.stream().anyMatch(it -> it.getClass().isInstance(throwable))) {
                hex = "unknown";
                if (AppContext.AppLog.isEnabled()) {
                    String tag = AppContext.AppLog.tagOf(instance);
                    for (String chunk : StringsKt.chunked("Cannot retrieve fast hash of file " + path + ".", 4000)) {
                        Log.e(tag, chunk, throwable);
                    }
                }
            } else {
                throw throwable;
            }
        }

        return hex;
    }

    /**
     * @return The MD5 hash of the file
     */
    public final String getMd5Hash(@NotNull String path) throws IOException, NoSuchAlgorithmException {
        // Any subclass of a listed type, such as a ZipException, also gives "unknown".
        final List<Class<? extends Throwable>> expected = CollectionsKt.listOf(
                FileNotFoundException.class,
                OutOfMemoryError.class,
                IOException.class,
                SecurityException.class
        );
        String hex;

        try {
            var md = MessageDigest.getInstance("MD5");
            var stream2 = new FileInputStream(path);
            // A read failure closes the stream and rethrows; with kotlin.io's closeFinally, an
            // error from close is attached as suppressed instead of hiding the read error.
            try {
                var bytes = new byte[8192];
                int len;

                do {
                    len = stream2.read(bytes);

                    // read returns -1 only at end of stream; a zero-length read updates nothing
                    // and the loop continues.
                    if (len > -1) {
                        md.update(bytes, 0, len);
                    }
                } while (len != -1);
            } catch (Throwable readError) {
                CloseableKt.closeFinally(stream2, readError);
                throw readError;
            }
            CloseableKt.closeFinally(stream2, null);

            byte[] digest = md.digest();
            // toString(16) drops leading zero digits; the %32s format left-pads with spaces and
            // the replace turns them into zeros, so a 31-digit value "f..." becomes "0f..." and
            // the result is always 32 hex characters.
            String hash = (new BigInteger(1, digest)).toString(16);
            String result = String.format("%32s", Arrays.copyOf(new Object[]{hash}, 1));
            hex = StringsKt.replace(result, ' ', '0', false);
            if (AppContext.AppLog.isEnabled()) {
                String tag = AppContext.AppLog.tagOf(instance);
                for (String chunk : StringsKt.chunked("File MD5 hash:\n" + path + "\n" + hex, 4000)) {
                    Log.d(tag, chunk);
                }
            }
        } catch (Throwable throwable) {
            // OutOfMemoryError is listed, so running out of memory while hashing yields "unknown"
            // instead of an error.
            if (expected.stream().anyMatch(it -> it.isInstance(throwable))) {
                hex = "unknown";
                if (AppContext.AppLog.isEnabled()) {
                    String tag = AppContext.AppLog.tagOf(instance);
                    for (String chunk : StringsKt.chunked("Cannot retrieve MD5 hash of file " + path + ".", 4000)) {
                        Log.e(tag, chunk, throwable);
                    }
                }
            } else {
                throw throwable;
            }
        }

        return hex;
    }
}
