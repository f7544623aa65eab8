/*
 * Robolectric tests that run each device collector against shadowed Android services and check the
 * data half of the Pair that scan() returns. setUp hands the Robolectric application to
 * ServiceLocator before every test, so the collectors see the settings, storage volumes and
 * broadcasts that each test prepares. Every test follows the same order: set the platform state,
 * scan, then assert on fields by their Gson names or by their getters.
 */
package com.d.a.a.a.b.e.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import kotlin.Pair;

/** Build, device, storage and battery info. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCollectorsTest {
    /**
     * A fresh directory for each test serves as the root of a fake storage volume, so its total
     * space is a real, known number to compare against.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each collector resolves this test's application through
        // ServiceLocator.
        ServiceLocator.initialize(app);
    }

    /**
     * Only the first element of the Pair holds the collected data, and the second is ignored here.
     * Gson names JSON keys after the data class's fields, so renaming a field breaks the string
     * keys asserted below.
     */
    private static JsonObject json(Pair<?, ?> result) {
        return new Gson().toJsonTree(result.getFirst()).getAsJsonObject();
    }

    @Test
    public void buildAndDeviceInfoComeFromBuildSettingsAndDisplay() {
        JsonObject build = json(new BuildInfoProvider().scan());
        assertEquals(Build.MODEL, build.get("model").getAsString());
        assertEquals(Build.VERSION.SDK_INT, build.get("sdk").getAsInt());

        // The Android id has to be in Settings.Secure before the scan, because the extractor reads
        // it from there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInfoExtractor extractor = new DeviceInfoExtractor();
        DeviceInfoExtractor.DeviceInfoData first = extractor.scan().getFirst();
        assertEquals("a1b2c3", first.getAndroidId());
        // the generated id is stored, so a later run reports the same one
        assertEquals(first.getDeviceId(), new DeviceInfoExtractor().scan().getFirst().getDeviceId());
        // Robolectric's default display has a nonzero size, so this only checks that both
        // dimensions were read.
        assertTrue(first.getDisplayWidth() > 0 && first.getDisplayHeight() > 0);
    }

    @Test
    public void storageInfoListsTheVolumes() throws Exception {
        StorageManager storageManager = app.getSystemService(StorageManager.class);
        // Exactly one primary, mounted volume is added, and the size-1 assertion below relies on
        // the shadow listing no other volume.
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary", tmp.getRoot(), "Internal",
                UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        StorageInfoExtractor.StorageInfoData data = new StorageInfoExtractor().scan().getFirst();
        assertEquals(1, data.getStorages().size());
        StorageInfoExtractor.StorageInfoDataItem item = data.getStorages().get(0);
        assertEquals(Environment.MEDIA_MOUNTED, item.getState());
        // The expected size is File.getTotalSpace of the same root, so the test holds on any host
        // disk.
        assertEquals(tmp.getRoot().getTotalSpace(), item.getSize());
    }

    @Test
    public void batteryInfoReadsTheStickyBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent as sticky, so a later query for ACTION_BATTERY_CHANGED gets this intent back
        // without a live receiver.
        app.sendStickyBroadcast(battery);
        // The power-connected broadcast is delivered only once the main looper idles, and the test
        // expects it to leave a nonzero last charging time.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject data = json(new BatteryInfoCollector().scan());
        assertTrue(data.get("batteryLastChargingTime").getAsLong() > 0);
        // Level 45 out of scale 50 gives 45 / 50 × 100 = 90 percent.
        assertEquals(90f, data.get("batteryPercentage").getAsFloat(), 0.001f);
        // BATTERY_PLUGGED_USB is expected as "usb", and BATTERY_STATUS_CHARGING as
        // isBatteryCharging true.
        assertEquals("usb", data.get("batteryChargeType").getAsString());
        assertTrue(data.get("isBatteryCharging").getAsBoolean());
    }
}
