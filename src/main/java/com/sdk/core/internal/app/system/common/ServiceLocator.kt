/*
 * Builds one shared set of platform services, a permission guard and a connectivity monitor over a
 * single application context, and hands them to collectors through static getters. The guard is
 * made from the services' context, and the monitor from the guard and the services. The fields are
 * volatile and written under the initialize lock, so getters on other threads see them without
 * locking. getServices throws IllegalStateException before initialize, while the other two getters
 * return null.
 */
package com.sdk.core.internal.app.system.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.d.a.a.a.b.e.accessibility.BatteryInfoCollector
import com.d.a.a.a.task.Checkable
import com.d.a.a.a.task.ConnectivityMonitor
import com.d.a.a.a.task.PermissionCheckable
import com.d.a.a.a.task.PermissionGuard

/**
 * Process-wide holder of the platform services, the permission checks and the connectivity state
 * that the collectors read. [initialize] must run before any collector does.
 */
object ServiceLocator {

    @Volatile
    private var services: AppContext? = null

    @Volatile
    private var permissionChecker: PermissionCheckable? = null

    @Volatile
    private var checkable: Checkable? = null

    /**
     * Builds the services over the application context, the permission guard and the connectivity
     * monitor, which then follows the connectivity broadcasts; power connections go to the battery
     * collector's last charging time. Calling it again with the same application does nothing.
     */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        val appContext = context.applicationContext ?: context
        // The check compares identity with the held services' context, so a different context
        // rebuilds all three objects and registers both receivers once more.
        if (services?.context === appContext) return
        val androidServices = AndroidServices(appContext)
        val guard = PermissionGuard(androidServices.context)
        val monitor = ConnectivityMonitor(guard, androidServices)
        // The fields are set before the receivers are registered, so the getters already return
        // the new objects when a broadcast arrives.
        services = androidServices
        permissionChecker = guard
        checkable = monitor
        @Suppress("DEPRECATION")
        androidServices.context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = monitor.onConnectivityChanged(intent)
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        androidServices.context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.action?.let { BatteryInfoCollector.Companion(null).onPowerAction(it) }
            }
        }, IntentFilter(Intent.ACTION_POWER_CONNECTED).apply { addAction(Intent.ACTION_POWER_DISCONNECTED) })
    }

    @JvmStatic
    fun getServices(): AppContext = services ?: throw IllegalStateException("ServiceLocator is not initialized")

    @JvmStatic
    fun permissionChecker(): PermissionCheckable? = permissionChecker

    @JvmStatic
    fun getCheckable(): Checkable? = checkable

    /**
     * The cast uses the reified type, so asking for a type that the services object is not throws
     * ClassCastException.
     */
    inline fun <reified T : AppContext> get(): T = getServices() as T
}
