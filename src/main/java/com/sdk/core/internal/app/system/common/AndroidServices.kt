/*
 * Wraps one Context. The getters ask the context again on every read, so the only cached value is
 * the host's ApplicationInfo, and only once ensureInitialized has run. getTaskAffinity calls
 * ensureInitialized itself, so callers need no set-up order. The generic service helper casts
 * whatever getSystemService returns to the property's type.
 */
package com.sdk.core.internal.app.system.common

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.storage.StorageManager
import android.telephony.TelephonyManager
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager

/**
 * The Android context and system services that the collectors read, looked up on each use.
 */
class AndroidServices(override val context: Context) : AppContext() {

    /**
     * Volatile, so a value written by one thread is seen by the others. Two threads can both run
     * the lookup before either of them writes.
     */
    @Volatile
    private var hostInfo: ApplicationInfo? = null

    val packageManager: PackageManager get() = context.packageManager
    val packageName: String get() = context.packageName
    val contentResolver: ContentResolver get() = context.contentResolver
    val resources: Resources get() = context.resources
    /** Listeners and gesture detectors run on the main thread. */
    val looper: Looper get() = context.mainLooper
    val activityManager: ActivityManager get() = service(Context.ACTIVITY_SERVICE)
    val connectivityManager: ConnectivityManager get() = service(Context.CONNECTIVITY_SERVICE)
    val inputMethodManager: InputMethodManager get() = service(Context.INPUT_METHOD_SERVICE)
    val telephonyManager: TelephonyManager get() = service(Context.TELEPHONY_SERVICE)
    val storageManager: StorageManager get() = service(Context.STORAGE_SERVICE)
    val locationManager: LocationManager get() = service(Context.LOCATION_SERVICE)
    val sensorManager: SensorManager get() = service(Context.SENSOR_SERVICE)
    val accessibilityManager: AccessibilityManager get() = service(Context.ACCESSIBILITY_SERVICE)

    /** Reads the host app's own ApplicationInfo once. */
    fun ensureInitialized() {
        if (hostInfo == null) hostInfo = packageManager.getApplicationInfo(packageName, 0)
    }

    /** The host app's default task affinity (its package name unless the manifest sets one). */
    fun getTaskAffinity(): String? {
        ensureInitialized()
        return hostInfo?.taskAffinity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <S> service(name: String): S = context.getSystemService(name) as S
}
