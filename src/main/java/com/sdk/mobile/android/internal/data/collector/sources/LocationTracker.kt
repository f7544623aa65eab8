/*
 * Gathers location fixes from the GPS and network providers into a sample list and summarizes them
 * on request. Collection starts through collect, which takes a Long interval and a Float distance,
 * or through startWithoutArgs, which uses 60000 and 100f. Both record a start time and, if the
 * fine-location check passes, register this object as listener for each provider the manager
 * reports, on the services' looper. Every onLocationChanged appends one sample, and stop removes
 * the listener and records the stop time. compute folds each provider's last-known fix into
 * gpsLocation and networkLocation through selectBetterLocation and returns the times, both fixes
 * and a copy of the samples.
 */
package com.sdk.mobile.android.internal.data.collector.sources

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.AppContext
import com.sdk.core.internal.app.system.common.ServiceLocator
import com.beltetra.mobile.android.internal.data.sensor.DataCollector

class LocationTracker : DataCollector<LocationTracker.LocationDataItem, LocationTracker.LocationData>(), LocationListener {

    data class LocationDataItem(val locationLatitude: Double, val locationLongitude: Double, val locationTime: Long)

    data class LocationData(val locationStartTime: Long,
                            val locationEndTime: Long,
                            val lastGpsLocation: LocationDataItem,
                            val lastNetworkLocation: LocationDataItem,
                            val locationDataItems: List<LocationDataItem>)

    /**
     * 120000 ms, compared against differences of Location.time, which are in milliseconds.
     */
    private val TWO_MINUTES = 1000 * 60 * 2

    /**
     * compute replaces this with selectBetterLocation's pick, so the best GPS fix carries over
     * from one compute call to the next; networkLocation works the same way for the network
     * provider.
     */
    var gpsLocation: Location? = null

    var networkLocation: Location? = null

    /**
     * Resolved once at construction; if getServices() is not an AndroidServices, the cast throws
     * and the tracker cannot be built.
     */
    val locationManager: LocationManager =
            (ServiceLocator.getServices() as AndroidServices)
                    .locationManager

    private fun startUpdates(minInterval: Long, minDistance: Float) {
        AppContext.AppLog
                .takeIf { it.isEnabled() }
                ?.apply {
                    val tag = tagOf(this@LocationTracker)
                    val message = "Starting location updates with min interval $minInterval and min distance $minDistance."
                    // Splits the message into pieces of at most 4000 characters, each logged as
                    // its own line; these short messages give a single piece.
                    message.chunked(4000).forEach {
                        Log.d(tag, it)
                    }
                }
        // Runs before the permission check, so a start time is recorded even when no updates end
        // up registered.
        recordStartTime()
        // Permission failures go to addError; if permissionChecker() returns null, nothing is
        // registered and no error is added.
        ServiceLocator.permissionChecker()?.withFineLocation(Unit, {
            val looper = (ServiceLocator.getServices() as AndroidServices)
                    .looper
            // Each provider is checked first because requestLocationUpdates rejects a provider the
            // device does not have.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minInterval, minDistance, this@LocationTracker, looper)
            }
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minInterval, minDistance, this@LocationTracker, looper)
            }
        }, false) { addError(it) } ?: Unit

    }

    private fun stopUpdates() {
        ServiceLocator.permissionChecker()?.withFineLocation(Unit, {
            locationManager.removeUpdates(this@LocationTracker)
        }, false) { addError(it) } ?: Unit
        // Recorded whatever the permission outcome, so getStopTime has a value for compute.
        recordStopTime()
        AppContext.AppLog.takeIf { it.isEnabled() }
                ?.apply {
                    val tag = tagOf(this@LocationTracker)
                    val message = "Location updates have been stopped."
                    message.chunked(4000).forEach {
                        Log.d(tag, it)
                    }
                }
    }

    override fun collect(args: Array<out Any>) {
        // The casts need exact boxed types: an Int such as 60000 instead of 60000L throws
        // ClassCastException, which validateArgs is meant to catch beforehand.
        val minInterval = args[0] as Long
        val minDistance = args[1] as Float
        startUpdates(minInterval, minDistance)
    }

    override fun stop() {
        stopUpdates()
    }

    override fun startWithoutArgs() {
        startUpdates(60000, 100f)
    }

    override fun onLocationChanged(location: Location) {
        // Samples only grow here; compute copies them but does not clear them.
        getSamples().add(location.toLocationDataItem())
    }

    override fun onProviderDisabled(provider: String) {
        AppContext.AppLog.takeIf { it.isEnabled() }
                ?.apply {
                    val tag = tagOf(this@LocationTracker)
                    val message = "Provider $provider has been disabled."
                    message.chunked(4000).forEach {
                        Log.d(tag, it)
                    }
                }
    }

    override fun onProviderEnabled(provider: String) {
        AppContext.AppLog.takeIf { it.isEnabled() }
                ?.apply {
                    val tag = tagOf(this@LocationTracker)
                    val message = "Provider $provider has been enabled."
                    message.chunked(4000).forEach {
                        Log.d(tag, it)
                    }
                }
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
        AppContext.AppLog.takeIf { it.isEnabled() }
                ?.apply {
                    val tag = tagOf(this@LocationTracker)
                    val message = "Status of provider $provider has been changed to $status."
                    message.chunked(4000).forEach {
                        Log.d(tag, it)
                    }
                }
    }

    /**
     * Reads both indexes without a size check, so fewer than the two arguments given by
     * expectedArgCount throws an index error.
     */
    override fun validateArgs(vararg args: Any): Boolean = (args[0] is Long) && (args[1] is Float)

    override fun expectedArgCount(): Int = 2

    override fun compute(): LocationData {

        // Merge the providers' last known fixes into the tracked locations
        ServiceLocator.permissionChecker()?.withFineLocation(Unit, {
            // getLastKnownLocation may return null, in which case the stored fix is kept.
            gpsLocation = selectBetterLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), gpsLocation)
            networkLocation = selectBetterLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), networkLocation)
        }, false) { addError(it) } ?: Unit
        val gpsItem = gpsLocation
                .toLocationDataItem()
        val networkItem = networkLocation
                .toLocationDataItem()
        // toList copies the samples, so later updates do not change the returned list.
        return LocationData(getStartTime(), getStopTime(), gpsItem, networkItem, getSamples().toList())
    }

    /**
     * Returns whichever fix to keep. A missing side loses, so a null last-known fix keeps the
     * stored one.
     */
    fun selectBetterLocation(newLocation: Location?,
                             currentBestLocation: Location?): Location? {
        if ((currentBestLocation == null) || (newLocation == null)) {
            return newLocation ?: currentBestLocation
        }
        // Example: new time 1000000 and current time 850000 give 150000, above 120000, so the new
        // fix wins whatever its accuracy.
        val timeDelta = newLocation.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > TWO_MINUTES
        val isSignificantlyOlder = timeDelta < -TWO_MINUTES
        val isNewer = timeDelta > 0

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return newLocation
        } else if (isSignificantlyOlder) {
            return currentBestLocation
        }
        // Check whether the new location fix is more or less accurate
        val accuracyDelta = (newLocation.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200
        // Check if the old and new location are from the same provider
        val isFromSameProvider = newLocation.provider == currentBestLocation.provider
        // Determine location quality using a combination of timeliness and accuracy
        return if (isMoreAccurate) {
            newLocation
        } else if (isNewer && !isLessAccurate) {
            newLocation
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            newLocation
        } else currentBestLocation
    }

    /**
     * A null fix becomes the marker item with -1.0, -1.0 and time -1, so LocationData never holds
     * null.
     */
    private fun Location?.toLocationDataItem(): LocationDataItem =
            this?.let { LocationDataItem(it.latitude, it.longitude, it.time) }
                    ?: LocationDataItem(-1.0, -1.0, -1)
}
