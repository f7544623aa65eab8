/*
 * Collects a snapshot of device identifiers and screen metrics for a data provider. compute reads
 * the secure Android ID, picks a device identifier, measures the real display size and density,
 * and packs them into DeviceInfoData. The device identifier comes from getOrCreateDeviceId, which
 * reads DeviceIdStore and stores a new random UUID when nothing is stored yet, so later calls
 * return the same value while the store keeps it. Display size comes from the platform getRealSize
 * on API 17 and above, and through reflection on older versions.
 */
package com.d.a.a.a.b.e.accessibility

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Display
import android.view.WindowManager
import com.sdk.core.internal.app.data.cache.DeviceIdStore
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.AppContext.AppLog.isAtLeastApi29
import com.sdk.core.internal.app.system.common.AppContext.AppLog.isEnabled
import com.sdk.core.internal.app.system.common.AppContext.AppLog.tagOf
import com.sdk.core.internal.app.system.common.AppContext.AppLog.orDefault
import com.sdk.core.internal.app.system.common.ServiceLocator
import com.d.a.a.a.task.Reporter
import java.util.UUID

class DeviceInfoExtractor : AccessibilityDataProvider<DeviceInfoExtractor.DeviceInfoData>(),
    Reporter {

    /**
     * compute never passes numberOfProcessors, so it always takes the runtime's available
     * processor count when the object is built.
     */
    data class DeviceInfoData(
        val androidId: String,
        val deviceId: String,
        val displayHeight: Int,
        val displayWidth: Int,
        val dpi: Float,
        val numberOfProcessors: Int = Runtime.getRuntime().availableProcessors(),
        val isDeviceIdGenerated: Boolean
    )

    /**
     * A null read counts as first use: the new UUID is written back before it is returned, so the
     * next call reads it instead of generating another.
     */
    fun getOrCreateDeviceId(): String {
        var deviceId = DeviceIdStore.read()
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            DeviceIdStore.write(deviceId)
        }
        return deviceId
    }

    override fun compute(): DeviceInfoExtractor.DeviceInfoData {
        // Settings.Secure.getString can return null when the value is not set; "unknown" is passed
        // to orDefault as the fallback for that case.
        val androidId = orDefault(
            Settings.Secure.getString(
                (ServiceLocator.getServices() as AndroidServices).contentResolver,
                Settings.Secure.ANDROID_ID
            ),
            "unknown"
        )
        val deviceId: String
        // Below API 29 a granted phone-state permission gives the telephony id; otherwise the
        // generated identifier is used.
        if (isAtLeastApi29()) {
            deviceId = getOrCreateDeviceId()
        } else {
            // getOrCreateDeviceId runs as an argument before withPhoneState is called, so the
            // identifier is created and stored on this path whatever the checker returns; a null
            // checker also falls back to it.
            deviceId = ServiceLocator.permissionChecker()?.withPhoneState(
                getOrCreateDeviceId(),
                DeviceIdProvider(this),
                false
            ) { getOrCreateDeviceId() } ?: getOrCreateDeviceId()
        }
        // getDisplaySize is evaluated twice here, and each call queries the WindowManager's
        // default display again.
        val height = getDisplaySize().y
        val width = getDisplaySize().x
        // The value stored as dpi is DisplayMetrics.density, a scale relative to 160 dpi, for
        // example 2.0 on a 320 dpi screen.
        val dpi = (ServiceLocator.getServices() as AndroidServices).resources.displayMetrics.density

        // Without a granted check the identifier counts as generated
        val isDeviceIdGenerated =
            if (isAtLeastApi29()) true
            else ServiceLocator.permissionChecker()?.withPhoneState(true, { false }, false) {} ?: true

        return DeviceInfoData(
            androidId = androidId,
            deviceId = deviceId,
            displayHeight = height,
            displayWidth = width,
            dpi = dpi,
            isDeviceIdGenerated = isDeviceIdGenerated
        )
    }

    /**
     * Display.getRealSize exists from API 17 and reports the full panel size including system
     * decorations; older versions go through the reflective helper.
     */
    private fun getDisplaySize() = (if (Build.VERSION.SDK_INT >= 17) {
        Point().also {
            ((ServiceLocator.getServices() as AndroidServices).context.getSystemService(
                Context.WINDOW_SERVICE
            ) as WindowManager).defaultDisplay.getRealSize(it)
        }
    } else {
        getRealSize(
            ((ServiceLocator.getServices() as AndroidServices).context.getSystemService(
                Context.WINDOW_SERVICE
            ) as WindowManager).defaultDisplay
        )
    })

    /**
     * Calls getRawWidth and getRawHeight by reflection. Any failure, such as a missing method or a
     * non-Int result, is caught, logged when logging is enabled, and the method falls back to
     * Display.getSize.
     */
    private fun getRealSize(display: Display): Point {
        return try {
            val rawX = Display::class.java.getMethod("getRawWidth").invoke(display) as Int
            val rawY =
                Display::class.java.getMethod("getRawHeight").invoke(display) as Int
            Point(rawX, rawY)
        } catch (t: Throwable) {
            if (isEnabled()) {
                val tag = tagOf(this)
                "Cannot use reflection to get the real display size.".chunked(4000).forEach {
                    Log.e(tag, it, t)
                }
            }
            Point().also { display.getSize(it) }
        }
    }
}
