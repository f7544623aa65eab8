/*
 * Collects readings from one Android sensor type into the inherited samples while a listener is
 * registered. Starting takes one Int delay, or SENSOR_DELAY_NORMAL when there are no arguments. A
 * delay up to SENSOR_DELAY_NORMAL goes straight to SensorManager, while a larger one registers at
 * SENSOR_DELAY_FASTEST and is throttled in onSensorChanged. Subclasses supply the sensor type and
 * turn each event into a sample; stop unregisters the listener and records the stop time.
 */
package com.beltetra.mobile.android.internal.data.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.AppContext.AppLog
import com.sdk.core.internal.app.system.common.ServiceLocator

internal abstract class SensorSampler<D, T> : DataCollector<D, T>(), SensorEventListener {

    /**
     * Delay from the last registerSensor call; values above SENSOR_DELAY_NORMAL turn on
     * throttling.
     */
    private var samplingDelay: Int = 0
    /**
     * Divided timestamp of the last kept event; it starts at 0.
     */
    private var lastEventTime: Long = 0L
    private val sensorManager = ServiceLocator.get<AndroidServices>().sensorManager

    override fun expectedArgCount(): Int = 1

    override fun validateArgs(vararg args: Any): Boolean {
        // Only the first argument is checked; collect then casts it to Int.
        return args[0] is Int
    }

    override fun collect(args: Array<Any?>): Boolean {
        return registerSensor(args[0] as Int)
    }

    override fun stop() {
        unregisterSensor()
    }

    override fun startWithoutArgs(): Boolean {
        return registerSensor(SensorManager.SENSOR_DELAY_NORMAL)
    }

    protected abstract val sensorType: Int

    protected abstract fun toData(event: SensorEvent): D

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        if (AppLog.isEnabled()) {
            val tag = AppLog.tagOf(this)
            "Sensor (${sensor?.name ?: "unknown"}) has changed accuracy to $accuracy."
                .chunked(4000)
                .forEach { Log.d(tag, it) }
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {

        // The timestamp divided by 1000; a null event counts as time 0 and is ignored further
        // down.
        val timeSeconds = (event?.timestamp ?: 0) / 1000

        // with a custom delay, skip events arriving too soon after the last sample
        if (samplingDelay > SensorManager.SENSOR_DELAY_NORMAL &&
            timeSeconds + 1000 < lastEventTime + samplingDelay
        ) {
            // Example: with delay 5000 and last kept time 10000, an event at 13000 gives 14000 <
            // 15000 and is dropped, while one at 14500 gives 15500 and is kept.
            return
        }

        val eventType = event?.sensor?.type
        // Events from another sensor type are ignored and leave lastEventTime unchanged.
        if (eventType == sensorType && event != null) {
            samples += toData(event)
            lastEventTime = timeSeconds
        }
    }

    private fun registerSensor(samplingDelay: Int): Boolean {
        if (AppLog.isEnabled()) {
            val tag = AppLog.tagOf(this)
            "Registering listener with delay: $samplingDelay."
                .chunked(4000)
                .forEach { Log.d(tag, it) }
        }
        this.samplingDelay = samplingDelay
        recordStartTime()

        var registered = false

        // Stays false when the device has no default sensor of sensorType.
        findSensor()?.let {
            registered = if (samplingDelay > SensorManager.SENSOR_DELAY_NORMAL) {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_FASTEST)
            } else {
                sensorManager.registerListener(this, it, samplingDelay)
            }
        }

        if (AppLog.isEnabled()) {
            val tag = AppLog.tagOf(this)
            "Listener registered with result: $registered."
                .chunked(4000)
                .forEach { Log.d(tag, it) }
        }
        return registered
    }

    private fun unregisterSensor() {
        sensorManager.unregisterListener(this)
        recordStopTime()
        if (AppLog.isEnabled()) {
            val tag = AppLog.tagOf(this)
            "Listener has been unregistered."
                .chunked(4000)
                .forEach { Log.d(tag, it) }
        }
    }

    private fun findSensor(): Sensor? {
        return sensorManager.getDefaultSensor(sensorType)
    }

}
