/*
 * Tests the installed-apps collector and the diff of installed packages against the snapshot the
 * server last acknowledged. install writes a tiny zip as the APK and registers a PackageInfo for
 * it with the shadow PackageManager, and md5 recomputes the hash the code is expected to report.
 * ServerConfigHolder keeps the acknowledged diff version and checksum. acknowledge copies both
 * from a diff and then runs AppDiffRegistry, and the next diff is taken against that state. setUp
 * runs the registry and resets both values to -1 and "", so every test starts without an
 * acknowledged snapshot.
 */
package com.d.a.a.a.b.e.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.beltetra.mobile.android.internal.data.cache.LegacyHashesCache;
import com.beltetra.mobile.android.internal.data.cache.PackageCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sdk.core.internal.app.system.common.ServerConfigHolder;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installed apps with their hashes, and the diff against the stored snapshot. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {
    /**
     * Holds the fake APK files, so each test gets its own paths and hashes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(app);
        // Runs the registry first, then clears the acknowledged version and checksum. The first
        // diff of each test therefore starts at version 0, as the tests assert.
        AppDiffRegistry.INSTANCE.runAll();
        ServerConfigHolder.INSTANCE.setLastDiffVersionHashes(-1);
        ServerConfigHolder.INSTANCE.setLastDiffChecksumHashes("");
    }

    /**
     * Returns the APK path. With null content no file is written, so the package's sourceDir names
     * a missing file, which the collector reports with the hash "unknown". lastUpdateTime is fixed
     * at 1000 so it can be matched in the stored hash cache.
     */
    private String install(String packageName, String apkContent) throws Exception {
        File apk = new File(tmp.getRoot(), packageName + ".apk");
        if (apkContent != null) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                // A single entry is enough to make a valid zip. The entry holds plain text, not a
                // real manifest.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(apkContent.getBytes());
                zip.closeEntry();
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = 1000L;
        // Every package requests CAMERA, so the permission index test can always find it.
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk.getPath();
    }

    private static String md5(String path) throws Exception {
        // Hashes the whole file. BigInteger(1, …) reads the digest as positive, and %032x pads to
        // 32 hex digits, so a digest starting with byte 0x0a keeps its leading "0a".
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static JsonObject diff() {
        return new Gson().toJsonTree(new InstalledAppsDiff().scan().getFirst()).getAsJsonObject();
    }

    /**
     * Keeps the array's order and reads only the package name of each entry. It throws if the
     * field is absent.
     */
    private static List<String> packages(JsonObject diff, String field) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : diff.getAsJsonArray(field)) {
            names.add(item.getAsJsonObject().get("installedAppWithHashesPackageName").getAsString());
        }
        return names;
    }

    /** The server acknowledges the last diff; the next diff is taken against it. */
    private static void acknowledge(JsonObject diff) {
        // The diff's version and checksum become the acknowledged pair, as the server would send
        // them back.
        ServerConfigHolder.INSTANCE.setLastDiffVersionHashes(diff.get("installedAppsWithHashesDiffVersion").getAsInt());
        ServerConfigHolder.INSTANCE.setLastDiffChecksumHashes(diff.get("installedAppsWithHashesDiffChecksum").getAsString());
        // Runs the registry after the pair is set, as setUp does, so the next diff is taken
        // against the acknowledged state.
        AppDiffRegistry.INSTANCE.runAll();
    }

    @Test
    public void diffReportsAddedAndRemovedPackagesAgainstTheAcknowledgedSnapshot() throws Exception {
        String apkA = install("org.example.a", "manifest of a");
        // With nothing acknowledged, the diff starts at version 0 and lists every installed
        // package as added.
        JsonObject first = diff();
        assertEquals(0, first.get("installedAppsWithHashesDiffVersion").getAsInt());
        assertTrue(packages(first, "installedAppsWithHashesAdded").contains("org.example.a"));

        acknowledge(first);
        install("org.example.b", "manifest of b");
        // Acknowledging version 0 makes the next diff version 1, and only the newly installed b
        // counts as added.
        JsonObject second = diff();
        assertEquals(1, second.get("installedAppsWithHashesDiffVersion").getAsInt());
        assertEquals(List.of("org.example.b"), packages(second, "installedAppsWithHashesAdded"));
        assertEquals(List.of(), packages(second, "installedAppsWithHashesRemoved"));

        acknowledge(second);
        shadowOf(app.getPackageManager()).removePackage("org.example.a");
        // After a is uninstalled, the removed entry still carries a's hash and path, so these come
        // from the stored snapshot, not from the PackageManager.
        JsonObject third = diff();
        assertEquals(List.of(), packages(third, "installedAppsWithHashesAdded"));
        JsonObject removed = third.getAsJsonArray("installedAppsWithHashesRemoved").get(0).getAsJsonObject();
        assertEquals("org.example.a", removed.get("installedAppWithHashesPackageName").getAsString());
        // Each element of the hashes list is a two-element array: the hash first, then the file
        // path.
        JsonArray hashAndPath = removed.getAsJsonArray("installedAppWithHashesFileHashesWithNames").get(0).getAsJsonArray();
        assertEquals(md5(apkA), hashAndPath.get(0).getAsString());
        assertEquals(apkA, hashAndPath.get(1).getAsString());
    }

    @Test
    public void unknownSnapshotSendsEveryPackageAsAddedFromVersionZero() throws Exception {
        install("org.example.a", "manifest of a");
        acknowledge(diff());
        // A checksum that differs from the one sent makes the snapshot unknown, so the diff falls
        // back to the full list at version 0.
        ServerConfigHolder.INSTANCE.setLastDiffChecksumHashes("not-what-was-sent");
        JsonObject again = diff();
        assertEquals(0, again.get("installedAppsWithHashesDiffVersion").getAsInt());
        assertTrue(packages(again, "installedAppsWithHashesAdded").contains("org.example.a"));
    }

    @Test
    public void installedAppsListEveryPackageAndAMissingApkHashesAsUnknown() throws Exception {
        install("org.example.a", "manifest of a");
        install("org.example.gone", null);
        // A null second element means the scan reported no errors, even for the package whose file
        // is missing.
        kotlin.Pair<Object, ?> result = new InstalledAppsCollector().scan();
        assertNull(result.getSecond());
        JsonObject data = new Gson().toJsonTree(result.getFirst()).getAsJsonObject();
        String cameraIndex = null;
        // Permissions are listed once with an index, and apps refer to them by that index. If
        // CAMERA has index 0, the app's array is expected to print as [0], so the index must be a
        // JSON number.
        for (JsonElement permission : data.getAsJsonArray("installedAppsPermissions")) {
            if (permission.getAsJsonObject().get("permissionName").getAsString().equals("android.permission.CAMERA")) {
                cameraIndex = permission.getAsJsonObject().get("permissionIndex").getAsString();
            }
        }
        String hashOfGone = null;
        for (JsonElement entry : data.getAsJsonArray("installedApps")) {
            JsonObject app = entry.getAsJsonObject();
            if (app.get("installedAppPackageName").getAsString().equals("org.example.gone")) {
                hashOfGone = app.getAsJsonArray("installedAppFileHashesWithNames").get(0).getAsJsonArray().get(0).getAsString();
                assertEquals("[" + cameraIndex + "]", app.get("installedAppPermissions").toString());
            }
        }
        assertEquals("unknown", hashOfGone);
    }

    @Test
    public void legacyHashesCacheLoadsAndPersistsTheApkHashes() throws Exception {
        String apkA = install("org.example.a", "manifest of a");
        // Starts the load, which getApkHash then waits for.
        LegacyHashesCache.INSTANCE.startHashesLoad();
        ApplicationInfo info = PackageCache.INSTANCE.getApplicationInfo("org.example.a");
        // getApkHash waits until the load has finished
        assertEquals(md5(apkA), LegacyHashesCache.INSTANCE.getApkHash(info));
        // The cache persists entries of the form path|lastUpdateTime|md5, so a's entry reads "<apk
        // path>|1000|<md5 of the apk>". The stored string doubles as the failure message.
        String stored = app.getSharedPreferences("apk_hashes", 0).getString("APK_HASHES", "");
        assertTrue(stored, stored.contains(apkA + "|1000|" + md5(apkA)));
    }
}
