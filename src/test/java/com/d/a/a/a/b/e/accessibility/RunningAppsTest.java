/*
 * Tests the running-apps, overlay-apps and running-services providers against shadowed
 * PackageManager and ActivityManager state. install registers packages with every requested
 * permission granted, and process builds process entries whose name can differ from their package.
 * Each test sets the shadow state, scans, and mostly asserts on substrings of the Gson output.
 */
package com.d.a.a.a.b.e.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Running apps, services and overlay apps. */
@RunWith(RobolectricTestRunner.class)
public class RunningAppsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(app);
        AppDiffRegistry.INSTANCE.runAll();
    }

    /**
     * requestedPermissionsFlags must be as long as requestedPermissions, with every flag set to
     * granted, so permission checks see each requested permission as granted. The /data/app/
     * sourceDir gives a path the tests can look for in the output.
     */
    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, String packageName) {
        // The pid is fixed at 1. pkgList names the owning package, which may differ from the
        // process name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 1, null);
        process.pkgList = new String[]{packageName};
        return process;
    }

    private static JsonObject json(Object data) {
        return new Gson().toJsonTree(data).getAsJsonObject();
    }

    @Test
    public void runningAppsAreMatchedToInstalledPackagesAndOverlayOnesSingledOut() {
        install("org.example.chat");
        install("org.example.bubble", "android.permission.SYSTEM_ALERT_WINDOW");
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // Three cases: chat's process name equals its package, bubble's process name has a suffix
        // but pkgList names an installed package, and ghost belongs to no installed package.
        shadowOf(activityManager).setProcesses(List.of(process("org.example.chat", "org.example.chat"),
                process("org.example.bubble:float", "org.example.bubble"), process("ghost", "org.example.ghost")));

        JsonObject runningApps = json(new RunningAppsProvider().scan().getFirst());
        String running = runningApps.toString();
        // All three processes are reported, including ghost, which can only appear under its
        // process name.
        assertEquals(3, runningApps.getAsJsonArray("runningApps").size());
        assertTrue(running, running.contains("/data/app/org.example.chat/base.apk"));
        assertTrue(running, running.contains("\"ghost\""));

        // Only bubble holds a granted SYSTEM_ALERT_WINDOW, so it is the one overlay app, and chat
        // must not appear.
        String overlay = json(new RunningOverlayAppsProvider().scan().getFirst()).toString();
        assertTrue(overlay, overlay.contains("org.example.bubble"));
        assertFalse(overlay, overlay.contains("org.example.chat"));
    }

    @Test
    public void runningServicesAreListed() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("org.example.sync", "org.example.sync.SyncService");
        service.process = "org.example.sync:remote";
        service.activeSince = 42L;
        // One service with a remote process and activeSince 42. The check below only looks for
        // both values somewhere in the JSON text.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(service));
        String services = json(new RunningServicesProvider().scan().getFirst()).toString();
        assertTrue(services, services.contains("org.example.sync:remote") && services.contains("42"));
    }
}
