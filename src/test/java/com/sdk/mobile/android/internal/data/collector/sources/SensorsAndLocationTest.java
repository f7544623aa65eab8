/*
 * Exercises the SDK's sensor recorders and LocationTracker against Robolectric's shadow
 * SensorManager and LocationManager. Each collector is started, fed events, then stopped. Its
 * record is then taken from scan().getFirst() and read either through Gson as JSON or, for
 * location, through getters. setUp initializes ServiceLocator with the test application before
 * each test, ahead of building any collector.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.beltetra.mobile.android.internal.data.sensor.DataCollector;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Map;

/** Sensor recorders and location. */
@RunWith(RobolectricTestRunner.class)
public class SensorsAndLocationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(app);
    }

    /**
     * Serializes a record with Gson and returns the first field, in the order Gson writes them,
     * whose value is an array. A record with several arrays yields only the first, and a record
     * with none fails with the record in the message.
     */
    private static JsonArray items(Object data) {
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(data).getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonArray()) {
                return field.getValue().getAsJsonArray();
            }
        }
        throw new AssertionError("no items in " + data);
    }

    @Test
    public void everyRecorderRecordsTheEventsOfItsSensor() {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        // Each recorder is paired with the sensor type it is expected to listen to. Map.of has no
        // set iteration order, so no recorder may depend on another having run first.
        Map<Integer, DataCollector<?, ?>> recorders = Map.of(
                Sensor.TYPE_ACCELEROMETER, new AccelerometerRecorder(),
                Sensor.TYPE_AMBIENT_TEMPERATURE, new AmbientTemperatureRecorder(),
                Sensor.TYPE_GRAVITY, new GravityRecorder(),
                Sensor.TYPE_GYROSCOPE, new GyroscopeTracker(),
                Sensor.TYPE_LIGHT, new LightSensor(),
                Sensor.TYPE_MAGNETIC_FIELD, new MagnetometerSensor(),
                Sensor.TYPE_PRESSURE, new PressureSensor(),
                Sensor.TYPE_PROXIMITY, new ProximitySensor(),
                Sensor.TYPE_RELATIVE_HUMIDITY, new RelativeHumiditySensor());
        for (Map.Entry<Integer, DataCollector<?, ?>> entry : recorders.entrySet()) {
            // The sensor is registered with the shadow manager before the recorder starts, so the
            // recorder can find it when it registers its listener.
            Sensor sensor = ShadowSensor.newInstance(entry.getKey());
            shadowOf(sensorManager).addSensor(sensor);
            DataCollector<?, ?> recorder = entry.getValue();
            recorder.start();
            // Two events are sent, with timestamps of 1,000,000 and 2,000,000 ns (1 ms and 2 ms)
            // and the values 1.234, 2 and 3, so each record must hold exactly two items.
            for (long time = 1; time <= 2; time++) {
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{1.234f, 2f, 3f}).setTimestamp(time * 1_000_000L).build());
            }
            // The recorder is stopped before scan, so the record holds only what arrived while it
            // was running.
            recorder.stop();
            Object data = recorder.scan().getFirst();
            JsonArray items = items(data);
            // The message names the recorder and its items, so a failure shows which of the nine
            // failed.
            assertEquals(recorder + ": " + items, 2, items.size());
            // Accelerometer and gyroscope records are only counted here. For the other seven, the
            // first item's JSON must contain 1.23, which the first value 1.234 gives whether it is
            // written in full or rounded to two places.
            if (entry.getKey() != Sensor.TYPE_ACCELEROMETER && entry.getKey() != Sensor.TYPE_GYROSCOPE) {
                assertTrue(recorder + ": " + items, items.get(0).toString().contains("1.23"));
            }
        }
    }

    /**
     * Builds a fix with the given provider, latitude and time, a fixed longitude of 14.42 and an
     * accuracy of 10 m.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(14.42);
        location.setTime(time);
        location.setAccuracy(10f);
        return location;
    }

    @Test
    public void locationUpdatesAndLastKnownFixesComeOutInTheRecord() {
        // Fine location is granted before the tracker starts, so its location requests are
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // The last-known GPS fix, at latitude 49.5 and time 1000, is in place before start. The
        // live fix, at 50.08 and time 2000, arrives only after start.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 49.5, 1000L));
        LocationTracker tracker = new LocationTracker();
        tracker.start();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 50.08, 2000L));
        // Draining the main looper delivers any update posted to it before the tracker is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        tracker.stop();
        LocationTracker.LocationData data = tracker.scan().getFirst();
        // The first location item must be the live 50.08 fix, compared to within 1e-9.
        assertEquals(50.08, data.getLocationDataItems().get(0).getLocationLatitude(), 1e-9);
        // The last GPS fix only has to be above 49, which both the last-known 49.5 and the live
        // 50.08 satisfy.
        assertTrue(data.getLastGpsLocation().getLocationLatitude() > 49);

        // a provider without a last-known fix keeps the one stored before
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // A second scan, made after the last-known fix was cleared, must report the same stored
        // GPS fix as the first.
        assertEquals(data.getLastGpsLocation(), tracker.scan().getFirst().getLastGpsLocation());
    }
}
