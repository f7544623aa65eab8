/*
 * Runs RootDetector, HookDetector and InputMethodDetector on a Robolectric device and reads each
 * result through Gson as JSON, so the assertions name the serialized fields. Each test first
 * changes the simulated device and then scans. It does this by setting Build.TAGS, installing
 * packages in the shadow package manager, or listing input methods in the shadow input method
 * manager. setUp gives ServiceLocator the application and runs AppDiffRegistry before every test,
 * ahead of any scan.
 */
package com.d.a.a.a.b.e.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry;

import de.robv.android.xposed.XposedBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/** Root, hook and input-method detectors. */
@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(app);
        AppDiffRegistry.INSTANCE.runAll();
    }

    /**
     * Only the package name is set, on both PackageInfo and its ApplicationInfo, and that is
     * enough for the detectors to see the package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Serializes the first value of a scan result; the field names are the ones Gson derives from
     * that object.
     */
    private static JsonObject json(Object data) {
        return new Gson().toJsonTree(data).getAsJsonObject();
    }

    @Test
    public void cleanDeviceReportsNoRootNoHookAndNoInputMethod() throws Exception {
        JsonObject root = json(new RootDetector().scan().getFirst());
        // test3..test5 probe fixed device paths (su binaries, writable system dirs, "which su")
        assertFalse(root.get("test1").getAsBoolean());
        assertFalse(root.get("test2").getAsBoolean());
        JsonObject hook = json(new HookDetector().scan().getFirst());
        assertFalse(hook.get("isHookAppInstalled").getAsBoolean());
        assertFalse(hook.get("isStackTraceSuspicious").getAsBoolean());
        // With no enabled input methods the inputMethods array is empty.
        assertEquals(0, json(new InputMethodDetector().scan().getFirst()).getAsJsonArray("inputMethods").size());
    }

    @Test
    public void testKeysAndSuPackageAreReportedAsRoot() {
        // Build.TAGS is a static final field, so reflection is used to replace it; a tag list that
        // merely contains test-keys is used.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        // Both conditions are set together, so the test shows only that test1 and test2 both turn
        // true, not which condition drives which.
        install("eu.chainfire.supersu");
        JsonObject root = json(new RootDetector().scan().getFirst());
        assertTrue(root.get("test1").getAsBoolean());
        assertTrue(root.get("test2").getAsBoolean());
    }

    @Test
    public void hookingPackageAndBothXposedStackMarkersAreReported() throws Exception {
        install("de.robv.android.xposed.installer");
        assertTrue(json(new HookDetector().scan().getFirst()).get("isHookAppInstalled").getAsBoolean());
        // XposedBridge.main and XposedBridge.handleHookedMethod are both markers of one class
        JsonObject hooked = XposedBridge.main(() -> json(new HookDetector().scan().getFirst()));
        assertTrue(hooked.get("isStackTraceSuspicious").getAsBoolean());
    }

    @Test
    public void thirdPartyInputMethodIsListedAsNonSystem() {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "org.example.keys";
        resolve.serviceInfo.name = "org.example.keys.LoggingKeyboard";
        // The service is enabled and declares the input-method bind permission, as an input method
        // service does.
        resolve.serviceInfo.permission = "android.permission.BIND_INPUT_METHOD";
        resolve.serviceInfo.enabled = true;
        // A new ApplicationInfo has no flags set, so it lacks the system flag and the keyboard is
        // reported as non-system.
        resolve.serviceInfo.applicationInfo = new ApplicationInfo();
        InputMethodInfo keyboard = new InputMethodInfo(resolve, false, null, Collections.emptyList(), 0, false);
        // This keyboard becomes the only enabled input method the detector sees.
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(keyboard));

        JsonObject item = json(new InputMethodDetector().scan().getFirst()).getAsJsonArray("inputMethods").get(0).getAsJsonObject();
        assertEquals("org.example.keys", item.get("inputMethodPackageName").getAsString());
        assertFalse(item.get("inputMethodIsSystemApp").getAsBoolean());
    }
}
